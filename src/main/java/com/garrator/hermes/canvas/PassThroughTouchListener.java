package com.garrator.hermes.canvas;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that never consumes touch events.
 */
final class PassThroughTouchListener implements View.OnTouchListener {
    /**
     * The element that owns the listener.
     */
    final PanelListView owner;


    /**
     * Creates the instance to handle events for the view.
     *
     * @param element The view that owns the listener.
     */
    PassThroughTouchListener(final PanelListView element) {
        owner = element;
    }


    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own handling still receives
        // it.
        return false;
    }
}
// vim: :ts=4:sw=4:expandtab
