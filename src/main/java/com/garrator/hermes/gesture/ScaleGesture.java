package com.garrator.hermes.gesture;

/**
 * Scale data handed to scale and scroll listeners, along with its focal point.
 */
public interface ScaleGesture extends FocalPointProvider {
    /**
     * Return the scale factor delta
     * 
     * @return scale factor
     */
    public float getScaleFactor();
}
