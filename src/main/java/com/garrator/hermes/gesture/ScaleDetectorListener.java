package com.garrator.hermes.gesture;

/**
 * The listener for receiving notifications when scaling gestures occur.
 *
 * @see SimpleScaleDetectorListener
 */
public interface ScaleDetectorListener {
    /**
     * Reponds to scaling gestures that are currently in progress.
     * @param detector The scale detector that triggered the callback
     * @return true if the event is handled, false otherwise.
     */
    public boolean onScale(ScaleDetector detector);
}
