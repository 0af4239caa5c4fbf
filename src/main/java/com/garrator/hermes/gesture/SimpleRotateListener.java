/*
 * Accepts every rotation start but handles no rotate step; subclass to override either callback.
 */
package com.garrator.hermes.gesture;

public class SimpleRotateListener implements RotateListener {
    @Override
    public boolean onRotate(RotationGesture detector) {
        return false;
    }

    @Override
    public boolean onRotateBegin(RotationGesture detector) {
        return true;
    }
}
