/*
 * Callback for ScrollDetector moves; returning true makes that move the new baseline.
 */
package com.garrator.hermes.gesture;

public interface ScrollListener {
    public boolean onScroll(ScrollDetector detector);
}
