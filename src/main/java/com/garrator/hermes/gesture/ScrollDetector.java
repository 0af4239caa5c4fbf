package com.garrator.hermes.gesture;

import android.view.MotionEvent;

/**
 * Two-finger scroll detector. It picks an axis at POINTER_DOWN and sends moves only to that axis's
 * listener. As a ScaleGesture, it lets listeners read the focus and the spread ratio along that
 * axis.
 */
public final class ScrollDetector implements ScaleGesture {
    private Direction direction;
    private final ScrollListener horizontalListener, verticalListener;
    private boolean inProgress;
    private MotionEvent currentEvent, previousEvent;

    public ScrollDetector(ScrollListener horizontalListener, ScrollListener verticalListener) {
        // UNKNOWN only until the first gesture starts, because reset keeps the last direction.
        direction = Direction.UNKNOWN;
        
        this.horizontalListener = horizontalListener;
        this.verticalListener = verticalListener;
    }

    /**
     * Accepts MotionEvents and dispatches events to the scroll listeners when appropriate.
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
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        
        if (!inProgress) {
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    reset();
                    
                    // Start both the previous and the current event from this one
                    setPreviousEvent(event);
                    setCurrentEvent(event);
                    
                    // With fewer than two pointers the events are still stored, but no gesture
                    // starts.
                    if (event.getPointerCount() >= 2) {
                        // Pick the axis along which the pointers are spread
                        if (horizontalDistance(event) >= 2.0 * verticalDistance(event)) {
                            direction = Direction.HORIZONTAL;
                        } else {
                            direction = Direction.VERTICAL;
                        }
                        inProgress = true;
                        return true;
                    }
                }
            }
            
            return false;
        } else { // In progress
            switch (action) {
                // Any lifted finger ends the scroll. A new POINTER_DOWN is needed to start again.
                case MotionEvent.ACTION_POINTER_UP:
                    setCurrentEvent(event);
                    reset();
                    break;
                    
                case MotionEvent.ACTION_CANCEL:
                    reset();
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    setCurrentEvent(event);
                    
                    // Moves whose average pressure drops below a tenth of the previous event's are
                    // skipped, and NaN fails too.
                    float pressureRatio = averagePressure(currentEvent)/averagePressure(previousEvent);
                    if (pressureRatio > 0.1f) {
                        boolean didScroll = false;
                        if (direction == Direction.HORIZONTAL) {
                            didScroll = horizontalListener.onScroll(this);
                        } else if (direction == Direction.VERTICAL) {
                            didScroll = verticalListener.onScroll(this);
                        }
                        // The baseline advances only when the move is handled. A declined move
                        // keeps it and returns false at once.
                        if (didScroll) {
                            setPreviousEvent(event);
                            return true;
                        } else {
                            return false;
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
    
    private void reset() {
        setCurrentEvent(null);
        setPreviousEvent(null);
        inProgress = false;
    }

    /**
     * Spread along the chosen axis, or 0 while the direction is UNKNOWN.
     */
    private double totalDistance(MotionEvent event) {
        double distance = 0.0;
        switch (direction) {
            case HORIZONTAL:
                distance = horizontalDistance(event);
                break;
            case VERTICAL:
                distance = verticalDistance(event);
                break;
        }
        return distance;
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
     * Sum of absolute x offsets from the mean x. One pointer or null gives 0.
     */
    private static double horizontalDistance(MotionEvent event) {
        double distance = 0;
        if (event != null && event.getPointerCount() != 1) { // A single pointer has no spread
            // Get the average point's position
            final double averageX = averageX(event);
            for (int i=0; i < event.getPointerCount(); i++) {
                double deltaX = event.getX(i) - averageX;
                if (deltaX < 0) deltaX *= -1.0;
                distance += deltaX;
            }
        }
        return distance;
    }

    /**
     * Sum of absolute y offsets from the mean y. One pointer or null gives 0.
     */
    private static double verticalDistance(MotionEvent event) {
        double distance = 0;
        if (event != null && event.getPointerCount() != 1) { // A single pointer has no spread
            // Get the average point's position
            final double averageY = averageY(event);
            for (int i=0; i < event.getPointerCount(); i++) {
                double deltaY = event.getY(i) - averageY;
                if (deltaY < 0) deltaY *= -1.0;
                distance += deltaY;
            }
        }
        return distance;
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
        // Current over previous spread: 120 over 100 gives 1.2. A zero previous spread gives
        // infinity or NaN.
        return (float) (totalDistance(currentEvent)/totalDistance(previousEvent));
    }
}
