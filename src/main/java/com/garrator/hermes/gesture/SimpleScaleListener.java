/*
 * Accepts every scale start but reports each scale step unhandled; override either callback.
 */
package com.garrator.hermes.gesture;

public class SimpleScaleListener implements ScaleListener {
    @Override
    public boolean onScale(ScaleGesture detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGesture detector) {
        return true;
    }
}
