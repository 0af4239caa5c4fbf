package com.garrator.hermes.gesture;

/**
 * The listener for receiving notifications when rotation gestures occur.
 *
 * @see SimpleRotateListener
 */
public interface RotateListener {
    /**
     * Reponds to rotation gestures that are currently in progress.
     * @param detector The rotate gesture that triggered the callback
     * @return true if the event is handled, false otherwise.
     */
    public boolean onRotate(RotationGesture detector);
    
    /**
     * Responds to the beginning of a rotation gesture.
     * 
     * @param detector The rotate gesture that triggered the callback
     * @return whether the gesture should continue.
     */
    public boolean onRotateBegin(RotationGesture detector);
}
