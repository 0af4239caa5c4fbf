/*
 * Pinch gestures rescale the timeline's time span around its midpoint, keeping the span at least
 * 2.
 */
package com.garrator.hermes.canvas;

import com.garrator.hermes.gesture.ScrollDetector;
import com.garrator.hermes.gesture.SimpleScrollListener;

final class TimelineRangeZoomListener extends SimpleScrollListener {
    final TimelineLayout view;

    /**
     * Constructor.
     */
    TimelineRangeZoomListener(TimelineLayout view) {
        this.view = view;
    }

    /**
     * Set the range of the timeline
     */
    @Override
    public final boolean onScroll(ScrollDetector detector) {
        boolean processed = false;
        float factor = detector.getScaleFactor();
        // A zero factor is ignored, since dividing by it would make the span infinite.
        if (factor == 0) {
            processed = false;
        } else {
            double olddiff = (view.rangeEnd - view.rangeStart);
            double center = view.rangeStart + (olddiff / 2d);
            // A factor above 1 narrows the span, so the range 0–100 with factor 2 becomes 25–75.
            double diff = olddiff / factor;
            if (diff < 2) {
                diff = 2;
            }
            view.rangeStart = center - (diff / 2d);
            view.rangeEnd = view.rangeStart + diff;
            processed = true;
        }
        return processed;
    }
}
