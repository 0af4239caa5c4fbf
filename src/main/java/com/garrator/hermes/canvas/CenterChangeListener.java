package com.garrator.hermes.canvas;

/**
 * Listener notified when the center of the timeline changes.
 */
public interface CenterChangeListener {

    /**
     * Notify the listener when the center of the timeline is changed.
     * 
     * @param center
     *            The new center value.
     */
    void onCenterChanged(double center);
}
