/*
 * ScrollListener that reports every scroll step unhandled; subclass to override onScroll.
 */
package com.garrator.hermes.gesture;

public class SimpleScrollListener implements ScrollListener {
    @Override
    public boolean onScroll(ScrollDetector detector) {
        return false;
    }
}
