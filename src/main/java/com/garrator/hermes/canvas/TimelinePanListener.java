/*
 * Turns one-finger gestures on the timeline into panning: horizontal scrolls shift the time range,
 * vertical scrolls move scrollOffset within the content height, and a double tap resets the view.
 */
package com.garrator.hermes.canvas;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TimelinePanListener extends GestureDetector.SimpleOnGestureListener {
    final TimelineLayout view;

    TimelinePanListener(TimelineLayout view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        view.resetView();
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onScroll(
            MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        // Pixels are converted to time units in proportion to the visible span: the range 0–100 on
        // a 500-pixel view with distanceX 50 shifts to 10–110.
        double xfactor = (view.rangeEnd - view.rangeStart) * distanceX;
        xfactor = xfactor / view.getWidth();
        view.rangeStart += xfactor;
        view.rangeEnd += xfactor;
        if (distanceY < 0) {
            view.scrollOffset += distanceY;
            if (view.scrollOffset < 0) {
                view.scrollOffset = 0;
            }
        } else {
            view.scrollOffset += distanceY;
            // Content height is items × zoom × 10 minus the area below the card strip; 20 items at
            // zoom 2 in a 300-pixel view with card width 50 allow an offset of up to 150.
            double maxheight = view.items.size() * view.zoom * 10
                    - (view.getHeight() - view.getCardWidth());
            maxheight = maxheight < 0 ? 0 : maxheight;
            if (view.scrollOffset > maxheight) {
                view.scrollOffset = maxheight;
            }
        }
        return true;
    }
}
