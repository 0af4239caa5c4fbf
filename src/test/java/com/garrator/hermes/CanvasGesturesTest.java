/*
 * Drives the editor's canvas and timeline panel only through touch events sent to the window's
 * decor view, with native graphics so drawing and on-screen positions are real. Each test starts
 * from the full editor with the Greetings template loaded and drawn. Helpers find screen centres
 * and build drags, long presses and two-finger spreads, then idle the main looper so the gesture
 * handlers finish. The assertions read back the element's timeline (position, scale and angle at
 * given times), the canvas zoom and origin, the panel's midpoint and offset, and the card bounds,
 * both in memory and as saved.
 */
package com.garrator.hermes;

import static com.garrator.hermes.AppTestSupport.draw;
import static com.garrator.hermes.AppTestSupport.fingers;
import static com.garrator.hermes.AppTestSupport.first;
import static com.garrator.hermes.AppTestSupport.tap;
import static com.garrator.hermes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.element.ImageElement;
import com.garrator.hermes.prompt.view.StatusIconButton;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The editor's touch jobs, on a screen large enough to leave the canvas free of the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CanvasGesturesTest {

    static HermesActivity greetings() throws Exception {
        // Starts from the purchased editor, so no limits of a free user apply.
        HermesActivity activity = CardsTest.fullEditor();
        activity.onPostcardTypePicked(new Intent().putExtra("TemplateNameExtra", "Greetings"));
        // The template is chosen by its name extra and loads asynchronously, so the test waits for
        // its text element. The draw that follows gives every view a size and a screen position
        // before any touch.
        waitFor(() -> activity.postcardView.findPageByName("greetingText") != null);
        draw(activity.getWindow().getDecorView());
        return activity;
    }

    static void send(View root, int action, float... xy) {
        // All fingers get ids 0..n-1. Gestures where lifted ids leave gaps call fingers with
        // pointerIds instead.
        root.dispatchTouchEvent(fingers(action, xy));
    }

    static float[] centre(View view) {
        int[] at = new int[2];
        // Screen coordinates of the view's middle, used as-is for events sent to the decor view.
        // For example, a 100×60 view at (40, 200) gives (90, 230).
        view.getLocationOnScreen(at);
        return new float[] { at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f };
    }

    /** Drags the element from its drawn centre, as a finger does. */
    static void dragElement(View root, View element, float dx, float dy) {
        // Drawn first so the centre reflects any earlier move of the element.
        draw(root);
        float[] c = centre(element);
        drag(root, c[0], c[1], dx, dy);
    }

    @Test
    public void anElementIsSelectedMovedScaledAndTurned() throws Exception {
        // The template's image has a track from 0 s to 10 s. The steps below depend on each
        // other's state: the playhead left at 7 s by the second scrub is the time used for the
        // pinch.
        HermesActivity activity = greetings();
        activity.saveCurrent(false);
        activity.saveCurrent(true);
        // The saveCurrent(true) call must leave at least one .undo file among the app's files.
        assertTrue(activity.getFilesDir().list((dir, name) -> name.endsWith(".undo")).length > 0);
        ImageElement image = (ImageElement) activity.postcardView.findPageByName("greetingImage");
        View root = activity.getWindow().getDecorView();
        float[] c = centre(image);
        // A plain tap at the image's centre selects it.
        send(root, MotionEvent.ACTION_DOWN, c[0], c[1]);
        send(root, MotionEvent.ACTION_UP, c[0], c[1]);
        // 500 ms of looper time lets callbacks the tap posted with a delay run before selection is
        // checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(image.isSelected());

        // The parent of the image's timeline view is the track panel, and its screen top anchors
        // the drags that follow.
        View tracks = (View) image.getTimelineView().getParent();
        int[] panel = new int[2];
        tracks.getLocationOnScreen(panel);
        // Drags 160 px straight up, starting 40 px below the panel's top edge. The panel is then
        // drawn and measured again because its screen position has changed.
        drag(root, 200, panel[1] + 40, 0, -160);
        draw(root);
        tracks.getLocationOnScreen(panel);
        // 8 px above the panel's bottom edge, where horizontal drags move the panel's midpoint.
        // Dragging 96 px right takes the midpoint to 3, and dragging 192 px left then takes it to
        // 7. That works out to 48 px per second, moving backwards in time when dragging right,
        // from a start of 5.
        float scrub = panel[1] + tracks.getHeight() - 8;
        drag(root, 200, scrub, 96, 0);
        assertEquals(3.0, activity.getPanel().midpoint(), 1e-6);
        PointF start = image.getTimeline().getPointAtTime(0), end = image.getTimeline().getPointAtTime(10);
        // With the playhead at 3 s, a drag of the image must change the position at 0 s and leave
        // the position at 10 s exactly equal.
        dragElement(root, image, 40, 20);
        assertEquals(end, image.getTimeline().getPointAtTime(10));
        assertTrue(image.getTimeline().getPointAtTime(0).x > start.x);

        // At 7 s the roles swap: the 0 s position must stay put, and the 10 s position must move
        // down with the drag's +40 in y.
        drag(root, 200, scrub, -192, 0);
        assertEquals(7.0, activity.getPanel().midpoint(), 1e-6);
        start = image.getTimeline().getPointAtTime(0);
        dragElement(root, image, -30, 40);
        assertEquals(start, image.getTimeline().getPointAtTime(0));
        assertTrue(image.getTimeline().getPointAtTime(10).y > end.y);
        // Between the two keys, position is expected to be linear in time, so the value at 5 s is
        // the mean of the values at 3 s and 7 s, within 0.01.
        PointF at3 = image.getTimeline().getPointAtTime(3), at5 = image.getTimeline().getPointAtTime(5);
        PointF at7 = image.getTimeline().getPointAtTime(7);
        assertEquals((at3.x + at7.x) / 2, at5.x, 0.01);
        assertEquals((at3.y + at7.y) / 2, at5.y, 0.01);

        // With the status icon button on, one drag must shift the 0 s and 10 s positions by the
        // same amount in x and in y. The second tap below turns the mode off again before the
        // pinch.
        tap(first(activity.postcardView, StatusIconButton.class));
        // Read again because the drag at 7 s changed the end position.
        end = image.getTimeline().getPointAtTime(10);
        dragElement(root, image, 20, 10);
        PointF frozenStart = image.getTimeline().getPointAtTime(0), frozenEnd = image.getTimeline().getPointAtTime(10);
        assertTrue(frozenStart.x > start.x && frozenStart.y > start.y);
        assertEquals(frozenStart.x - start.x, frozenEnd.x - end.x, 0.01);
        assertEquals(frozenStart.y - start.y, frozenEnd.y - end.y, 0.01);
        tap(first(activity.postcardView, StatusIconButton.class));

        // The playhead time, still 7 s from the last scrub, where scale and angle are compared.
        double now = activity.getPanel().midpoint();
        draw(root);
        c = centre(image);
        double scale = image.getTimeline().getScaleAtTime(now);
        // ACTION_POINTER_DOWN is 5 and the index shift is 8, so this is 5 | 256 = 261: a second
        // finger landing at pointer index 1.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The fingers start 40 px apart on a level line. Each step moves them 5 px further apart
        // in x and 4 px apart in y, so after four steps they are 80 px apart in x and 32 px apart
        // in y. That is about 86 px apart with a turn of about 22°, so the scale and the angle at
        // the playhead must both change.
        send(root, MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        send(root, second, c[0] - 20, c[1], c[0] + 20, c[1]);
        for (int i = 1; i <= 4; i++)
            send(root, MotionEvent.ACTION_MOVE, c[0] - 20 - 5 * i, c[1] - 4 * i, c[0] + 20 + 5 * i, c[1] + 4 * i);
        send(root, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                c[0] - 40, c[1] - 16, c[0] + 40, c[1] + 16);
        // The final UP carries only the first finger, the one still down.
        send(root, MotionEvent.ACTION_UP, c[0] - 40, c[1] - 16);
        ShadowLooper.idleMainLooper();
        assertNotEquals(scale, image.getTimeline().getScaleAtTime(now), 1e-6);
        assertNotEquals(0.0, image.getTimeline().getAngleAtTime(now), 1e-6);

        // Drawn and centred again because the pinch changed the image.
        draw(root);
        c = centre(image);
        scale = image.getTimeline().getScaleAtTime(now);
        spreadAfterTwoLift(root, c[0] - 20, c[0] + 20, c[1], 5);
        assertNotEquals(scale, image.getTimeline().getScaleAtTime(now), 1e-6);
    }

    /**
     * Three fingers land on a line, the first two lift, and a new finger (id 0 again) lands where
     * the first was, beside the third (id 2); the two then spread apart.
     */
    static void spreadAfterTwoLift(View root, float x0, float x2, float y, float step) {
        // x1 is the middle finger's spot halfway between the outer two. end is the outward travel
        // after four steps, so a step of 5 gives 20.
        float x1 = (x0 + x2) / 2, end = 4 * step;
        int[] pair = { 0, 2 };
        send(root, MotionEvent.ACTION_DOWN, x0, y);
        // Second finger, pointer index 1.
        send(root, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y, x1, y);
        // Third finger, pointer index 2, with all three listed.
        send(root, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y, x1, y, x2, y);
        // No index bits means pointer index 0, so the id 0 finger lifts while the event still
        // lists all three.
        send(root, MotionEvent.ACTION_POINTER_UP, x0, y, x1, y, x2, y);
        // Only ids 1 and 2 are left, at indices 0 and 1. POINTER_UP at index 0 lifts id 1.
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, new int[] { 1, 2 }, x1, y, x2, y));
        // No index bits again, so index 0 is the one landing: the id 0 finger at x0, while id 2
        // stays down at index 1.
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, pair, x0, y, x2, y));
        // Each step widens the pair by 2 × step. After four steps they are x2 - x0 + 8 × step
        // apart, for example 40 + 40 = 80 with step 5.
        for (int i = 1; i <= 4; i++)
            root.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, pair, x0 - step * i, y, x2 + step * i, y));
        // Index 1, the id 2 finger, lifts first. The id 0 finger then ends the gesture alone.
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                pair, x0 - end, y, x2 + end, y));
        root.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, new int[] { 0 }, x0 - end, y));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCanvasPansZoomsAndFitsOnDoubleTap() throws Exception {
        // The starting zoom, which fits the card to the screen, and a copy of the view origin are
        // kept for comparison. The copy matters because the same origin object may change as the
        // canvas pans.
        HermesActivity activity = greetings();
        View root = activity.getWindow().getDecorView();
        double fitted = activity.postcardView.getZoom();
        PointF origin = new PointF(activity.postcardView.getViewOrigin().x, activity.postcardView.getViewOrigin().y);

        // A one-finger drag from (20, 600) to (80, 560) in four steps pans the canvas, so the
        // origin's x must change.
        send(root, MotionEvent.ACTION_DOWN, 20, 600);
        for (int i = 1; i <= 4; i++)
            send(root, MotionEvent.ACTION_MOVE, 20 + 15 * i, 600 - 10 * i);
        send(root, MotionEvent.ACTION_UP, 80, 560);
        ShadowLooper.idleMainLooper();
        assertNotEquals(origin.x, activity.postcardView.getViewOrigin().x, 0.01);

        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Two fingers 40 px apart, at x 20 and 60, spread by 6 px each way per step to 88 px
        // apart, at x -4 and 84. The first finger ends just off the left edge, and the zoom must
        // still rise above the fitted value.
        send(root, MotionEvent.ACTION_DOWN, 20, 620);
        send(root, second, 20, 620, 60, 620);
        for (int i = 1; i <= 4; i++)
            send(root, MotionEvent.ACTION_MOVE, 20 - 6 * i, 620, 60 + 6 * i, 620);
        send(root, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -4, 620, 84, 620);
        send(root, MotionEvent.ACTION_UP, -4, 620);
        ShadowLooper.idleMainLooper();
        double zoomed = activity.postcardView.getZoom();
        assertTrue(zoomed > fitted);

        // Two down/up pairs 50 ms of looper time apart act as a double tap.
        for (int tap = 0; tap < 2; tap++) {
            send(root, MotionEvent.ACTION_DOWN, 30, 620);
            send(root, MotionEvent.ACTION_UP, 30, 620);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A further 500 ms lets any delayed work from the double tap finish before the zoom is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        double zoom = activity.postcardView.getZoom();
        // The zoom must drop below the pinched zoom, and a card 400 units wide must fit the root's
        // width. On this 480-pixel-wide screen that means zoom × 400 ≤ 480, so the zoom can be at
        // most 1.2.
        assertTrue(zoom < zoomed && zoom * 400 <= root.getWidth());
    }

    static void drag(View root, float x, float y, float dx, float dy) {
        // Five equal MOVE steps, then UP at the exact end. For example, dx = -60 passes x-12, x-24
        // and so on to x-60.
        send(root, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++)
            send(root, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        send(root, MotionEvent.ACTION_UP, x + dx, y + dy);
        ShadowLooper.idleMainLooper();
    }

    static void longPress(View root, float[] at) {
        send(root, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // 800 ms of looper time between down and up, so work the press posted with a delay runs
        // while the finger is still down.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        send(root, MotionEvent.ACTION_UP, at[0], at[1]);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTimelineResizesEditsControlPointsZoomsAndScrubs() throws Exception {
        HermesActivity activity = greetings();
        ImageElement image = (ImageElement) activity.postcardView.findPageByName("greetingImage");
        // Selects the image before its track is measured.
        activity.applyElement(image, null);
        View root = activity.getWindow().getDecorView();
        View track = image.getTimelineView();
        int[] panel = new int[2];
        ((View) track.getParent()).getLocationOnScreen(panel);
        drag(root, 200, panel[1] + 40, 0, -160);
        // The same upward drag as in the first test must leave the panel offset above 196.
        assertTrue(activity.getPanelOffset() > 96 + 100);

        // Drawn and measured again because raising the panel moved the track on screen.
        draw(root);
        ((View) track.getParent()).getLocationOnScreen(panel);
        float[] middle = centre(track);
        // A long press at the middle of the 10 s track must add a third control point at 5 s.
        longPress(root, middle);
        assertEquals(3, image.getTimeline().getControlPoints().length);
        assertEquals(5.0, image.getTimeline().getControlPoints()[1].getTime(), 0.1);
        // Dragging that point 48 px right moves it to 6 s, which matches the 48 px per second
        // scale seen when scrubbing.
        drag(root, middle[0], middle[1], 48, 0);
        assertEquals(6.0, image.getTimeline().getControlPoints()[1].getTime(), 0.1);
        // A long press on the point at its new place removes it again, leaving two.
        longPress(root, new float[] { middle[0] + 48, middle[1] });
        assertEquals(2, image.getTimeline().getControlPoints().length);

        // The same scrub strip as in the first test, 8 px above the panel's bottom.
        float below = panel[1] + ((View) track.getParent()).getHeight() - 8;
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Two fingers 80 px apart, at x 200 and 280, spread by 20 px each way per step to x 120
        // and 360. The visible span must then differ from 10 s.
        send(root, MotionEvent.ACTION_DOWN, 200, below);
        send(root, second, 200, below, 280, below);
        for (int i = 1; i <= 4; i++)
            send(root, MotionEvent.ACTION_MOVE, 200 - 20 * i, below, 280 + 20 * i, below);
        send(root, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, below, 360, below);
        send(root, MotionEvent.ACTION_UP, 120, below);
        ShadowLooper.idleMainLooper();
        double span = activity.postcardState.timelineEnd - activity.postcardState.timelineStart;
        assertNotEquals(10.0, span, 0.01);
        // The lifted-finger variant, with a step of 20, again takes a 80 px pair to 240 px apart,
        // and the span must change once more.
        spreadAfterTwoLift(root, 200, 280, below, 20);
        assertNotEquals(span, activity.postcardState.timelineEnd - activity.postcardState.timelineStart, 0.01);

        // Up to five drags of 350 px to the left, stopping early once the midpoint is past 10 s.
        for (int i = 0; i < 5 && activity.getPanel().midpoint() <= 10; i++)
            drag(root, 400, below, -350, 0);
        assertTrue(activity.getPanel().midpoint() > 10);
        draw(root);
        // Past 10 s, no element may be hit at (200, 110).
        assertEquals(null, activity.getElementAt(200, 110));
    }

    @Test
    public void draggingACropHandleChangesTheCardBounds() throws Exception {
        HermesActivity activity = greetings();
        View root = activity.getWindow().getDecorView();
        // Card x and y map to the screen as (value - origin) × zoom. The touch lands 10 px to the
        // right of card x 400 at card y 150; with an origin of 0 and a zoom of 1 that is (410,
        // 150).
        PointF origin = activity.postcardView.getViewOrigin();
        double zoom = activity.postcardView.getZoom();
        float right = (float) ((400 - origin.x) * zoom) + 10;
        float middle = (float) ((150 - origin.y) * zoom);
        // A 60 px drag to the left must bring the right bound down to between 311 and 359, which
        // leaves room for the zoom scaling the 60 screen pixels into card units.
        drag(root, right, middle, -60, 0);
        int cropped = activity.postcardState.getPostcardBounds().right;
        assertTrue(cropped < 400 - 40 && cropped > 400 - 90);
        // Saving writes Greetings.videopostcard, and reading that file back must give the same
        // right bound.
        activity.saveCurrent(false);
        assertTrue(activity.readPostcard("Greetings.videopostcard").getPostcardBounds().right == cropped);
    }
}
