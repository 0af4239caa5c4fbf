package com.garrator.hermes.canvas;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garrator.hermes.ColorIds;

/**
 * An overlay showing an indeterminate spinner that captures all touches.
 */
public final class LoadingOverlayView extends ViewGroup {
    /**
     * The spinner to display.
     */
    ProgressBar spinner = null;

    /**
     * The overlay listener.
     */
    MenuCallback listener = null;


    /**
     * Creates the loading overlay.
     *
     * @param context The context to use.
     * @param tell The overlay this view belongs to.
     */
    public LoadingOverlayView(final Context context, final MenuCallback tell) {
        super(context);
        setBackgroundColor(getResources().getColor(ColorIds.loadingBackground));

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        addView(spinner);

        listener = tell;
    }

    @Override
    protected final void onLayout(final boolean changed, final int left, final int top,
                                  final int right, final int bottom) {
        // Center spinner
        int max = getWidth();
        if (max < getHeight()) {
            max = getHeight();
        }

        max /= 16;

        int insetX = max;
        int insetY = (int) ((getHeight() - max) / 2.0);
        // max is reused here for the left edge, while insetX keeps the side length.
        max = (int) ((getWidth() - max) / 2.0);

        spinner.layout(max, insetY, max + insetX, insetY + insetX);
    }


    /**
     * Captures all touches.
     *
     * @param event The event to capture.
     *
     * @return {@code true} to capture all.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Consuming every touch keeps them from reaching the views underneath while loading.
        return true;
    }
}
// vim: :ts=4:sw=4:expandtab
