package com.garrator.hermes.gesture;

/**
 * Rotation data handed to RotateListener callbacks, along with its focal point.
 */
public interface RotationGesture extends FocalPointProvider {
    /**
     * Return the rotation delta in degrees
     * 
     * @return delta in degrees
     */
    public double getRotation();
}
