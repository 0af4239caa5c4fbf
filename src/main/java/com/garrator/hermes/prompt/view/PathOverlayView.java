/*
 * Draws the selected canvas item's timeline path over the canvas as a soft white glow. The path is
 * shifted by the canvas origin and scaled by the canvas zoom into screen space. It is then stroked
 * nine times, the widest stroke with the shortest dashes and the narrowest with the longest.
 * Nothing is drawn when no item is selected or its timeline has no path.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import com.garrator.hermes.canvas.CanvasView;
import com.garrator.hermes.element.TransformableElement;

public final class PathOverlayView extends View {

    private CanvasView template = null;

    public PathOverlayView(Context context, CanvasView theTemplate) {
        super(context);
        template = theTemplate;
    }

    @Override
    public final void draw(Canvas canvas) {
        final TransformableElement item = template.getSelectedItem();
        if (item != null) {
            final Path path = item.getTimeline().getPath();
            if (path != null) {
                final PointF origin = template.getOrigin();
                final double zoom = template.getZoom();
                final Paint paint = new Paint();
                final Matrix translation = new Matrix();
                // Translate first, then scale: a point at origin plus (10, 5) with zoom 2 lands at
                // (20, 10).
                translation.postTranslate(-origin.x, -origin.y);
                translation.postScale((float) zoom, (float) zoom);
                path.transform(translation);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                // Pass i=9 uses width 17 with dashes 1 on and 11 off. Pass i=1 uses width 1 with 9
                // on and 3 off. Every period is 12, so the inner strokes are nearly solid and the
                // outer ones are sparse.
                for (int i = 9; i > 0; i--) {
                    final float phases[] = new float[2];
                    phases[0] = (10-i);
                    phases[1] = (i+2);
                    DashPathEffect dashpath = new DashPathEffect(phases, 0);
                    paint.setStrokeWidth(i*2-1);
                    paint.setPathEffect(dashpath);
                    canvas.drawPath(path, paint);
                }
            }
        }
    }
}
