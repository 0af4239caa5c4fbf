package com.garrator.hermes.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.garrator.hermes.ColorIds;

/**
 * A simple view that fills itself with a single color.
 */
final class CanvasBackgroundView extends View {
    /**
     * The CanvasView this view belongs to.
     */
    final CanvasView canvas;

    /**
     * The color to fill the view with.
     */
    private int backgroundColor = ColorIds.canvasBackdrop;


    /**
     * Creates the backdrop view for canvas rendering.
     *
     * @param view The canvas this view belongs to.
     * @param context The Context to use in this view.
     */
    public CanvasBackgroundView(final CanvasView view, final Context context) {
        super(context);
        canvas = view;
    }


    /**
     * Overriding draw without calling super skips the normal background and onDraw, so only this
     * fill is drawn. The canvas gives this view zero size while nothing is selected.
     */
    @Override
    public final void draw(final Canvas clip) {
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        clip.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
// vim: :ts=4:sw=4:expandtab
