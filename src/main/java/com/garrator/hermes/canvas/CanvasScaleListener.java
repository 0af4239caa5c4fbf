package com.garrator.hermes.canvas;

import android.graphics.PointF;

import com.garrator.hermes.gesture.ScaleDetector;
import com.garrator.hermes.gesture.SimpleScaleDetectorListener;

/**
 * Listens for a pinch and zoom gesture.
 */
final class CanvasScaleListener extends SimpleScaleDetectorListener {
    /**
     * The canvas that should handle the scaling.
     */
    final CanvasView canvas;

    /**
     * Creates the listener for the canvas.
     *
     * @param view The canvas to listen to.
     */
    CanvasScaleListener(final CanvasView view) {
        canvas = view;
    }


    /**
     * Zooms to the scale factor given.
     *
     * @param detector Provides result scale factor.
     *
     * @return {@code true}
     */
    @Override
    public final boolean onScale(final ScaleDetector detector) {
        canvas.lastInteractionTime = System.currentTimeMillis();

        float scale = detector.getScaleFactor();

        // The scene point at the view centre is taken before zoom changes. Example: width 800,
        // zoom 2 and origin.x 100 give centre x 300.
        PointF origin = new PointF((float) (canvas.origin.x + canvas.getWidth() / (2.0 * canvas.zoom)),
            (float) (canvas.origin.y + canvas.getHeight() / (2.0 * canvas.zoom))); 

        canvas.zoom *= scale;

        // Same 0.1 to 20 range as fitToSize. The lower bound is the float 0.1f widened to double.
        if (canvas.zoom > 20.0) {
            canvas.zoom = 20.0;
        } else if (canvas.zoom < 0.1f) {
            canvas.zoom = 0.1f;
        }

        // Center at same focus
        canvas.origin.x = (float) (origin.x - canvas.getWidth() / (2.0 * canvas.zoom));
        canvas.origin.y = (float) (origin.y - canvas.getHeight() / (2.0 * canvas.zoom));

        canvas.publishViewState();
        canvas.onLayout(true, 0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.invalidate();

        return true;
    }
}
// vim: :ts=4:sw=4:expandtab
