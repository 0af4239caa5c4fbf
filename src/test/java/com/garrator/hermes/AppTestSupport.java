/*
 * Lets the tests act on the app's views as a user would. Views are found by a depth-first walk of
 * the view tree, and touches are built as MotionEvents stamped with the current uptime and sent
 * straight to a view. After a gesture the Robolectric main looper is idled, so work the app posted
 * in response runs before the test looks at the result. Waits mix short real sleeps with looper
 * idling, and card files are seeded by copying bundled assets into the app's private files
 * directory.
 */
package com.garrator.hermes;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
    /**
     * Holds only static helpers and is never instantiated.
     */
    private AppTestSupport() {}

    static <T extends View> List<T> find(View root, Class<T> type) {
        // The walk is pre-order: the root comes first if it matches, then each child's subtree in
        // child order, so the outermost, earliest match is at index 0. When nothing matches the
        // list is empty, never null.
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
        // Fails with a message naming the missing type, instead of an IndexOutOfBoundsException
        // from get(0).
        assertTrue("no " + type.getSimpleName() + " on screen", !found.isEmpty());
        return found.get(0);
    }

    static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both now, and the meta state is 0, so each event stands
        // alone as a fresh touch.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** An event of one or two fingers; the second finger's action carries its pointer index. */
    static MotionEvent fingers(int action, float... xy) {
        return fingers(action, null, xy);
    }

    /** The same with the fingers' pointer ids given, as after earlier fingers lifted. */
    static MotionEvent fingers(int action, int[] pointerIds, float... xy) {
        // xy holds x,y pairs, so four floats give two fingers; the integer division drops an odd
        // trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Without pointerIds the fingers get ids 0, 1 and so on in order. With pointerIds,
            // that array must have at least as many entries as there are fingers.
            ids[i].id = pointerIds == null ? i : pointerIds[i];
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // After the coordinates come meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Draws the screen, as the device does before the user can touch what it shows. */
    static void draw(View root) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is thrown away. The draw is done only for what drawing does to the views,
        // such as their drawn positions.
        root.draw(new Canvas(bitmap));
    }

    /** A finger down and up at one point of the view. */
    static void tap(View view, float x, float y) {
        // The coordinates are in the view's own space, as dispatchTouchEvent receives them.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        // Lets click handlers, and anything they post, run before the caller checks state.
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        // 5,5 is just inside the top-left corner, so the view must be more than 5 pixels wide and
        // high to be hit.
        tap(view, 5, 5);
    }

    /** Runs the main looper until the condition holds; the app loads cards on a thread of its own. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 20 ms, about two seconds of real time. The condition is checked
        // before each round, so one that already holds returns at once.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop, so one that became true in the last
        // round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Puts a premade card into the app's files as a saved card of the given name. */
    static void saveCardFromAsset(String premade, String name) throws Exception {
        // Reads assets/premade/postcards/<premade>.videopostcard and writes <name>.videopostcard
        // in the files directory. Mode 0 is MODE_PRIVATE, which replaces any file of that name.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("premade/postcards/" + premade + ".videopostcard");
             FileOutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput(name + ".videopostcard", 0)) {
            // try-with-resources closes both streams even when the copy throws.
            in.transferTo(out);
        }
    }
}
