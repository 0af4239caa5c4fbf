package com.garrator.hermes.canvas;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.TransformableElement;

/**
 * Handles gesture events that occurred on our canvas.
 */
final class CanvasGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The canvas that contains the user interface.
     */
    final CanvasView canvas;

    /**
     * Creates a new gesture listener for our canvas.
     *
     * @param view The canvas to handle gestures for.
     */
    CanvasGestureListener(final CanvasView view) {
        canvas = view;
    }


    /**
     * Zooms the canvas to fit.
     *
     * @param event The double tap event.
     *
     * @return {@code true}
     */
    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        // Double tap is always consumed.
        return canvas.zoomToFit();
    }


    /**
     * Accepts every gesture start.
     *
     * @return {@code true}
     */
    @Override
    public final boolean onDown(final MotionEvent event) {
        // Returning true on down lets GestureDetector deliver the scroll and tap callbacks that
        // follow.
        return true;
    }


    /**
     * Scrolls the view.
     *
     * @param e1 The first down event.
     * @param e2 The current move event.
     * @param distanceX The distance scrolled along x.
     * @param distanceY The distance scrolled along y.
     *
     * @return {@code true}
     */
    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                                  final float distanceX, final float distanceY) {
        canvas.lastInteractionTime = System.currentTimeMillis();

        // Android gives the scroll distance as previous minus current, in screen pixels. Dividing
        // by zoom gives scene units, so at zoom 2 a finger moving 10 px right moves origin.x by -5
        // and the content follows the finger.
        canvas.origin.x = (float) (canvas.origin.x + distanceX / canvas.zoom);
        canvas.origin.y = (float) (canvas.origin.y + distanceY / canvas.zoom);

        canvas.onLayout(true, 0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.publishViewState();
        canvas.invalidate();
        return true;
    }


    /**
     * Selects the item under the finger.
     *
     * @param event The event to process.
     *
     * @return {@code true} if an item was selected.
     */
    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent event) {
        // Find what was tapped
        HermesActivity hermes = (HermesActivity) canvas.getContext();
        // The hit test goes through the activity, using the first pointer's position.
        TransformableElement hit = hermes.getElementAt((int) event.getX(0), event.getY(0));

        // Select the element
        if (hit != null) {
            // Tapping an item that is already selected, or a locked one, falls through to the
            // default result.
            if (!hit.isSelected() && !hit.isChild()) {
                hermes.applyElement(hit, hit.getLinkedElements());
                canvas.relayout();
                return true;
            }
        } else {
            // A tap on empty space clears the selection through the activity.
            hermes.applyElement((Element) null, (Element[]) null);
        }

        return super.onSingleTapConfirmed(event);
    }
}
// vim: :ts=4:sw=4:expandtab
