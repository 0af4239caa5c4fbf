package com.garrator.hermes.gesture;

import android.util.FloatMath;
import android.view.MotionEvent;

/**
 * Two-pointer pinch detector. It recomputes span, focus and pressure on every event and reports to
 * a single listener.
 */
public final class ScaleDetector implements ScaleGesture {
    private final ScaleDetectorListener listener;
    
    private boolean inProgress;
    
    private MotionEvent previousEvent, currentEvent;
    
    private float focusX, focusY;
    private float spanX, spanY;
    private float prevSpanX, prevSpanY;
    private float spanLength, prevSpanLength;
    private float scaleFactor;
    
    private float pressureSum;
    private float prevPressureSum;

    /**
     * Creates a ScaleDetector, which will report any scale gestures to the
     * specified listener.
     * 
     * @param listener ScaleDetectorListener to report gestures to
     */
    public ScaleDetector(ScaleDetectorListener listener) {
        this.listener = listener;
    }
    
    /**
     * Generates the stored state from the last pair of MotionEvents.
     */
    private void updateState(MotionEvent event) {
        // Recycle the old current event if it exists
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        // Save a copy of the current MotionEvent
        currentEvent = MotionEvent.obtain(event);
        // Invalidate the old computed values
        spanLength = prevSpanLength = scaleFactor = -1;
        
        // Point 0
        float prevPointer0X = previousEvent.getX(0);
        float prevPointer0Y = previousEvent.getY(0);
        
        // Point 1
        float prevPointer1X = previousEvent.getX(1);
        float prevPointer1Y = previousEvent.getY(1);
        
        // Point 0
        float pointer0X = event.getX(0);
        float pointer0Y = event.getY(0);
        
        // Point 1
        float pointer1X = event.getX(1);
        float pointer1Y = event.getY(1);
        
        // Compute the delta's
        float previousDeltaX = prevPointer1X - prevPointer0X;
        float previousDeltaY = prevPointer1Y - prevPointer0Y;
        float deltaX = pointer1X - pointer0X;
        float deltaY = pointer1Y - pointer0Y;
        
        // Save to state variables
        prevSpanX = previousDeltaX; prevSpanY = previousDeltaY;
        spanX = deltaX; spanY = deltaY;
        // Focus is the midpoint of pointers 0 and 1. (0,0) and (100,40) give (50,20).
        focusX = pointer0X + deltaX*0.5f;
        focusY = pointer0Y + deltaY*0.5f;
        
        // Only the first two pointers count toward pressure.
        pressureSum = event.getPressure(0) + event.getPressure(1);
        prevPressureSum = previousEvent.getPressure(0) + previousEvent.getPressure(1);
    }
    
    /**
     * Recycles resources and resets the state.
     */
    private void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
    }

    /**
     * Returns the X focal point of the scale gesture
     * 
     * @return focusX
     */
    @Override
    public final float getFocusX() {
        return focusX;
    }
    
    /**
     * Returns the Y focal point of the scale gesture
     * 
     * @return focusY
     */
    @Override
    public final float getFocusY() {
        return focusY;
    }
    
    @Override
    public final float getScaleFactor() {
        // -1 marks a value not yet computed since updateState. Lengths and their ratio are never
        // negative, so -1 is never a real result. Spans of 150 over 100 give 1.5.
        if (scaleFactor == -1) {
            if (spanLength == -1) {
                spanLength = FloatMath.sqrt(spanX*spanX + spanY*spanY);
            }
            if (prevSpanLength == -1) {
                prevSpanLength = FloatMath.sqrt(prevSpanX*prevSpanX + prevSpanY*prevSpanY);
            }
            // A zero previous span yields infinity or NaN.
            scaleFactor = spanLength/prevSpanLength;
        }
        return scaleFactor;
    }

    /**
     * Accepts MotionEvents and dispatches events to the ScaleDetectorListener when appropriate.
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
        // Kept unmasked because POINTER_UP needs its pointer-index bits.
        final int action = event.getAction();
        
        if (!inProgress) {
            
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Cleanup any leftover state
                    reset();
                    
                    previousEvent = MotionEvent.obtain(event);
                    // updateState reads previousEvent and pointers 0 and 1, so previousEvent must
                    // be set first. Both are the same event here, so the first scale factor is 1.
                    updateState(event);

                    // Begin scaling
                    inProgress = true;
                    return true;
            }
            
            return false;
        } else { // In progress
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_UP:
                    updateState(event);
                    
                    // Pick a new focal point
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    
                    // Focus moves to the other of the first two pointers. It is index 0 whenever a
                    // finger at index 2 or higher lifts.
                    int actIndex = pointerIndex == 0 ? 1 : 0;
                    focusX = event.getX(actIndex);
                    focusY = event.getY(actIndex);
                    
                    // reset keeps the focus set above, and the listener is not called for the
                    // lift.
                    reset();
                    break;
                    
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    updateState(event);
                    
                    // Moves below a tenth of the previous pressure are skipped. The baseline
                    // advances only when onScale returns true.
                    float pressureRatio = pressureSum/prevPressureSum;
                    if (pressureRatio > 0.1f && listener.onScale(this)) {
                        // Make the current MotionEvent the new previous one
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                        return true;
                    }
                    break;
            }
        }
        
        return false;
    }
}
