package com.garrator.hermes.canvas;

/**
 * Listener notified when the range of the timeline changes.
 * 
 */
public interface RangeChangeListener {

    /**
     * Notify the listener of a change of the range of the timeline.
     * 
     * @param start
     *            The time offset of the start of the timeline.
     * @param end
     *            The time offset of the end of the timeline.
     */
    void onRangeChanged(double start, double end);
}
