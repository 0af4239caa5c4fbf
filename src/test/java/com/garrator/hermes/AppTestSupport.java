package com.garrator.hermes;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app in its host as a user would: views by type, touches, files, waits. */
final class AppTestSupport {
    private AppTestSupport() {}

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    static <T extends View> T first(View root, Class<T> type) {
        List<T> found = find(root, type);
        assertTrue("no " + type.getSimpleName() + " on screen", !found.isEmpty());
        return found.get(0);
    }

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger down and up at one point of the view. */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        tap(view, 5, 5);
    }

    /** Runs the main looper until the condition holds; the app loads cards on a thread of its own. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Puts a premade card into the app's files as a saved card of the given name. */
    static void saveCardFromAsset(String premade, String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("premade/postcards/" + premade + ".videopostcard");
             FileOutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput(name + ".videopostcard", 0)) {
            in.transferTo(out);
        }
    }
}
