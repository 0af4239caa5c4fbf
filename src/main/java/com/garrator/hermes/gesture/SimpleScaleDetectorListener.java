/*
 * ScaleDetectorListener that reports every scale step as unhandled; subclass to override onScale.
 */
package com.garrator.hermes.gesture;

public class SimpleScaleDetectorListener implements ScaleDetectorListener {
    @Override
    public boolean onScale(ScaleDetector detector) {
        return false;
    }
}
