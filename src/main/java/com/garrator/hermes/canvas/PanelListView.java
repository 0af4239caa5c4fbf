package com.garrator.hermes.canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garrator.hermes.xml.TextFitter;

import java.util.ArrayList;
import java.util.List;

/**
 * A view group that stacks overlay views and forwards touches to them.
 */
public final class PanelListView extends ViewGroup {
    /**
     * The list that links back to the overlay.
     */
    MenuCallback listener = null;

    /**
     * All of the rows that have been added here.
     */
    private ArrayList rows = new ArrayList();

    /**
     * Rows to be shown after the next touch event.
     */
    private ArrayList pendingRows = new ArrayList();


    /**
     * Creates the list view.
     *
     * @param context The context to use.
     * @param listener The overlay to notify when the rows are set.
     */
    public PanelListView(final Context context, final MenuCallback listener) {
        super(context);

        // This listener never consumes events, so this view's own touch handling still runs.
        this.listener = listener;

        // No taps caught by us
        setOnTouchListener(new PassThroughTouchListener(this));
    }


    /**
     * Returns the smallest of the text sizes that fit each of the given texts into
     * the given space, at most 100.
     *
     * @param text The texts to measure.
     * @param font The font to measure.
     * @param width The width available.
     * @param height The height available.
     * @param marginLeft The first margin.
     * @param marginTop The second margin.
     * @param marginRight The third margin.
     * @param marginBottom The fourth margin.
     */
    public static float measureTextSize(final List text, final Typeface font, final int width,
                                               final int height, final int marginLeft, final int marginTop,
                                               final int marginRight, final int marginBottom) {
        // Results are capped at 100. An empty list returns 100.
        float max = 100.0f;
        for (String it : (List<String>) text) {
            float next = TextFitter.fitTextSize(it, font, width, height, 3,
                marginLeft, marginTop, marginRight, marginBottom);

            if (next < max) {
                max = next;
            }
        }

        return max;
    }


    /**
     * Gives the event to the visible rows, then shows the pending rows.
     *
     * @param event The event to dispatch.
     * @param result The result of the touch.
     */
    public final void dispatchTouch(final MotionEvent event, final TouchResult result) {
        // Notify visible rows, in index order, of the touch
        TouchResult passed = new TouchResult();
        // Invisible rows are skipped, and delivery stops after the first row that consumes the
        // touch. The result reports handled if any row handled it.
        boolean handled = false;

        for (OverlayView it : (ArrayList<OverlayView>) rows) {
            if (!it.isVisible()) {
                continue;
            }

            it.handleTouch(event, passed);
            if (passed.isHandled()) {
                handled = true;
            }

            if (passed.isConsumed()) {
                // Only handle the top one
                break;
            }
        }

        // The result may be null when the caller doesn't need the outcome.
        if (result != null) {
            result.setHandled(handled);
        }

        // Show pending rows
        for (OverlayView it : (ArrayList<OverlayView>) pendingRows) {
            it.setVisible(true);
        }

        pendingRows.clear();

        onLayout(true, 0, 0, getWidth(), getHeight());

        invalidate();
    }


    /**
     * Adds the given row to be shown after the next touch event.
     */
    public final void addPendingRow(final OverlayView it) {
        pendingRows.add(it);
    }


    /**
     * Used to add a new collection of row views to this element's list.  Previous views
     * are removed.
     *
     * @param rows The rows to add.
     */
    public final void setRows(final List rows) {
        removeAllViews();

        // Old rows are reset before being dropped.
        for (OverlayView itV : (ArrayList<OverlayView>) this.rows) {
            itV.clearNext();
        }

        this.rows.clear();

        // Get all rows and incorporate them
        ArrayList allLines = new ArrayList();
        for (OverlayView itV : (List<OverlayView>) rows) {
            this.rows.add(itV);
            allLines.addAll(itV.getMessages());
        }

        // Lines are handed out only after all rows are collected, so every row receives the lines
        // of all rows, its own included.
        for (OverlayView itV : (ArrayList<OverlayView>) this.rows) {
            itV.addLines(allLines);
            addView(itV);
        }
        onLayout(true, 0, 0, getWidth(), getHeight());

        // The listener must be non-null here.
        this.listener.enableMenu();
    }


    @Override
    protected final void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        // Fill every view with our size
        boolean any = false;
        for (OverlayView it : (ArrayList<OverlayView>) rows) {
            if (it.isVisible()) {
                // Visible rows fill the whole group, and invisible ones get zero size.
                it.layout(0, 0, right - left, bottom - top);
            } else {
                it.layout(0, 0, 0, 0);
            }

            any = any || it.isShowing();
        }

        // A translucent black shade covers the group while any row is showing.
        if (any) {
            setBackgroundColor(0x88000000);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
// vim: :ts=4:sw=4:expandtab
