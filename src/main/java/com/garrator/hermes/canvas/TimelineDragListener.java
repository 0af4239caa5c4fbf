package com.garrator.hermes.canvas;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garrator.hermes.HermesActivity;

/**
 * A vertical drag in the ruler strip selects a layer through the activity.
 */
final class TimelineDragListener extends GestureDetector.SimpleOnGestureListener {
    final TimelineLayout view;
    private int initialScroll = 0;
    private int touchStartY = 0;

    TimelineDragListener(TimelineLayout view) {
        this.view = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        boolean processed = false;
        // Only touches inside the top strip start a drag; others get default handling.
        if (e.getY() < view.getCardWidth()) {
            processed = true;
            initialScroll = ((HermesActivity) view.getContext())
                            .getPanelOffset();
            // Store the absolute height
            int[] coords = new int[2];
            view.getLocationOnScreen(coords);
            // Screen coordinates, so that a moving view does not skew the drag distance.
            touchStartY = (int) (coords[1] + e.getY());
        } else {
            processed = super.onDown(e);
        }
        return processed;
    }

    @Override
    public final boolean onScroll(
            MotionEvent downEvent, MotionEvent move, float distanceX, float distanceY) {
        // get the last y position when the drag gesture started and get the
        // total distance of all events in the chain

        // get the location of the view
        int[] coords = new int[2];
        view.getLocationOnScreen(coords);

        int deltaY = (int) (coords[1] + move.getY()) - touchStartY;
        // Dragging up raises the value, which is clamped between the card width and the canvas
        // height.
        int newScroll = initialScroll - deltaY;
        if (newScroll < view.getCardWidth()) {
            newScroll = view.getCardWidth();
        } else {
            int maxScroll = ((HermesActivity) view.getContext())
                            .getCanvasHeight();
            if (newScroll > maxScroll) {
                newScroll = maxScroll;
            }
        }
        ((HermesActivity) view.getContext()).setPanelOffset(newScroll);
        return true;
    }
}
