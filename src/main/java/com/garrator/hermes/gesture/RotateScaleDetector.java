/*
 * Turns a multi-pointer MotionEvent stream into combined scale and rotation callbacks. A pointer
 * going down while idle copies the event into both snapshots and asks both listeners to begin, and
 * the gesture runs if either agrees. Each move replaces the current snapshot and, unless pressure
 * has collapsed, calls both listeners, which read focus, scale factor and rotation by comparing
 * current against previous. A move becomes the new baseline only when a listener handles it;
 * pointer-up or cancel recycles both snapshots and ends the gesture.
 */
package com.garrator.hermes.gesture;

import android.view.MotionEvent;

public final class RotateScaleDetector implements RotationGesture, ScaleGesture {
    private final ScaleListener scaleListener;
    private final RotateListener rotateListener;
    private boolean inProgress;
    /**
     * Private copies recycled when replaced or on reset; previous is the baseline that scale and
     * rotation deltas are measured from.
     */
    private MotionEvent currentEvent, previousEvent;

    public RotateScaleDetector(ScaleListener scaleListener, RotateListener rotateListener) {
        this.scaleListener = scaleListener;
        this.rotateListener = rotateListener;
    }

    /**
     * Accepts MotionEvents and dispatches events to the scale and rotate listeners when appropriate.
     * 
     * <p>Applications should pass a complete and consistent event stream to this method.
     * A complete and consistent event stream involves all MotionEvents from the initial
     * ACTION_DOWN to the final ACTION_UP or ACTION_CANCEL.</p>
     * 
     * @param event The event to process
     * @return true if the event was processed and the detector wants to receive the
     *         rest of the MotionEvents in this event stream.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so pointer-down and pointer-up match whichever
        // finger changed.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        
        if (!inProgress) {
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    reset();
                    // Both snapshots start as the same event, so inside the begin callbacks the
                    // rotation is 0 and the scale factor is 1 whenever the span is nonzero.
                    setPreviousEvent(event);
                    setCurrentEvent(event);
                    boolean didScaleBegin = scaleListener.onScaleBegin(this);
                    boolean didRotateBegin = rotateListener.onRotateBegin(this);
                    inProgress = (didScaleBegin || didRotateBegin);
                    return inProgress;
            }
            
            return false;
        } else { // In progress
            switch (action) {
                // Any pointer lifting ends the whole gesture, even if two or more pointers stay
                // down; a later pointer-down starts anew.
                case MotionEvent.ACTION_POINTER_UP:
                    setCurrentEvent(event);
                    reset();
                    break;
                    
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    setCurrentEvent(event);
                    
                    // Compares average pressure across pointers; for example 0.05 now against 0.6
                    // before gives about 0.083, so the move is dropped without callbacks and the
                    // baseline stays.
                    float pressureRatio = averagePressure(currentEvent)/averagePressure(previousEvent);
                    if (pressureRatio > 0.1f) {
                        boolean didScale = scaleListener.onScale(this);
                        boolean didRotate = rotateListener.onRotate(this);
                        if (didScale || didRotate) {
                            // Only a handled move advances the baseline, so deltas over unhandled
                            // moves keep accumulating from the last handled event.
                            setPreviousEvent(event);
                            return true;
                        }
                    }
                    break;
            }
        }
        
        return false;
    }
    
    /* ======== Private Helpers ======== */
    
    private void setCurrentEvent(MotionEvent event) {
        // Recycle the old current event if it exists
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = event == null ? null : MotionEvent.obtain(event);
    }
    
    private void setPreviousEvent(MotionEvent event) {
        // Recycle the old previous event if it exists
        if (previousEvent != null) {
            previousEvent.recycle();
        }
        previousEvent = event == null ? null : MotionEvent.obtain(event);
    }
    
    private static float averagePressure(MotionEvent event) {
        float pressure = 0f;
        for (int i=0; i < event.getPointerCount(); i++) {
            pressure += event.getPressure(i);
        }
        return pressure/event.getPointerCount();
    }
    
    private static float averageX(MotionEvent event) {
        float x = 0f;
        for (int i=0; i < event.getPointerCount(); i++) {
            x += event.getX(i);
        }
        return x/event.getPointerCount();
    }
    
    private static float averageY(MotionEvent event) {
        float y = 0f;
        for (int i=0; i < event.getPointerCount(); i++) {
            y += event.getY(i);
        }
        return y/event.getPointerCount();
    }    

    /**
     * Sums each pointer's distance from the centroid rather than a pairwise distance: pointers at
     * (0,0) and (100,0) give centroid (50,0) and span 50 + 50 = 100. Null or a single pointer
     * gives 0.
     */
    private static double totalSpan(MotionEvent event) {
        double span = 0;
        if (event != null && event.getPointerCount() != 1) { // A single pointer has no span
            // Get the average point's position
            final double averageX = averageX(event);
            final double averageY = averageY(event);
            
            for (int i=0; i < event.getPointerCount(); i++) {
                double deltaX = event.getX(i) - averageX;
                double deltaY = event.getY(i) - averageY;
                span += Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            }
        }
        return span;
    }
    
    /**
     * Angle in degrees, from -180 to 180, of pointer 0 around the centroid: pointers (0,0) and
     * (100,0) put pointer 0 at offset (-50,0), giving 180. Null or a single pointer gives 0.
     */
    private static double angle(MotionEvent event) {
        if (event == null || event.getPointerCount() == 1) {
            return 0.0;
        } else {
            double centerX = averageX(event);
            double centerY = averageY(event);
            double x = event.getX(0);
            float y = event.getY(0);
            return (Math.atan2(y-centerY, x-centerX)/Math.PI)*180.0;
        }
    }

    private void reset() {
        setCurrentEvent(null);
        setPreviousEvent(null);
        inProgress = false;
    }
    
    
    /* ============== FocalPointProvider =================== */
    @Override
    public final float getFocusX() {
        return averageX(currentEvent);
    }
    
    @Override
    public final float getFocusY() {
        return averageY(currentEvent);
    }
    
    /* ================ ScaleGesture ======================== */
    @Override
    public final float getScaleFactor() {
        // Ratio of current to previous span: a span growing from 100 to 150 gives 1.5.
        return (float) ((float) totalSpan(currentEvent)/totalSpan(previousEvent));
    }
    
    /* ================== RotationGesture =================== */
    @Override
    public final double getRotation() {
        double rotateDelta = angle(currentEvent) - angle(previousEvent);
        // Wraps the difference into -180..180 so crossing the atan2 seam reads as a small turn:
        // 170 before and -170 now gives -340, corrected to 20.
        if (rotateDelta < -180.0) {
            rotateDelta += 360.0;
        } else if (rotateDelta > 180.0) {
            rotateDelta -= 360.0;
        }
        return rotateDelta;
    }
}
