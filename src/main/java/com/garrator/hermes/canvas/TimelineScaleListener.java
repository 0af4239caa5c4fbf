/*
 * Pinch gestures multiply the timeline's vertical zoom, clamped to the range 1–5, then
 * scrollOffset is re-clamped to the new content height.
 */
package com.garrator.hermes.canvas;

import com.garrator.hermes.gesture.ScrollDetector;
import com.garrator.hermes.gesture.SimpleScrollListener;

final class TimelineScaleListener extends SimpleScrollListener {
    final TimelineLayout view;

    /**
     * Constructor.
     */
    TimelineScaleListener(TimelineLayout view) {
        this.view = view;
    }

    /**
     * Set the zoom and vertical scroll.
     */
    @Override
    public final boolean onScroll(ScrollDetector detector) {
        boolean processed = false;
        float factor = detector.getScaleFactor();
        if (factor == 0) {
            processed = false;
        } else {
            view.zoom *= factor;
            if (view.zoom < 1) {
                view.zoom = 1;
            } else if (view.zoom > 5) {
                view.zoom = 5;
            }
            // Clamp scroll
            double maxheight = view.items.size() * view.zoom * 10
                    - (view.getHeight() - view.getCardWidth());
            maxheight = maxheight < 0 ? 0 : maxheight;
            if (view.scrollOffset > maxheight) {
                view.scrollOffset = maxheight;
            }
            // Also lifts any negative offset to 0.
            if (view.scrollOffset < 0) {
                view.scrollOffset = 0;
            }
            processed = true;
        }
        return processed;
    }
}
