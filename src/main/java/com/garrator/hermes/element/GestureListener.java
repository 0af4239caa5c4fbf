/*
 * Handles long presses on a BitmapElementView: with one pointer down it asks the HermesActivity to
 * apply that element, with any other count it applies null, and the owner is redrawn either way.
 */
package com.garrator.hermes.element;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garrator.hermes.HermesActivity;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final BitmapElementView owner;
    MotionEvent lastEvent = null;
    double startX = 0.0;
    double startY = 0.0;
    double lastX = 0.0;
    double lastY = 0.0;


    GestureListener(BitmapElementView owner) {
        this.owner = owner;
    }


    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        motionEvent.getAction();
        // Throws ClassCastException if the owner's context is not a HermesActivity.
        HermesActivity activity = (HermesActivity)owner.getContext();
        if (motionEvent.getPointerCount() == 1) {
            activity.applyElement(owner, null);
            owner.invalidate();
        } else {
            activity.applyElement(null, null);
            owner.invalidate();
        }
    }
}
