package com.garrator.hermes.gesture;

/**
 * The listener for receiving notifications when scaling gestures occur.
 * 
 * @see SimpleScaleListener
 */
public interface ScaleListener {
    /**
     * Reponds to scaling gestures that are currently in progress.
     * @param detector The scale gesture that triggered the callback
     * @return true if the event is handled, false otherwise.
     */
    public boolean onScale(ScaleGesture detector);
    
    /**
     * Responds to the beginning of a scaling gesture.
     * 
     * @param detector The scale gesture that triggered the callback
     * @return whether the gesture should continue.
     */
    public boolean onScaleBegin(ScaleGesture detector);
}
