/*
 * Fills the whole view with the background colour. When the canvas view's parent reports the grid
 * as visible, it then draws horizontal and vertical lines every 50 model units, scaled by the
 * model's zoom and shifted by its origin so the grid pans and zooms with the content. Every value
 * is recomputed from the model on each draw, and the only stored state is the model reference.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.canvas.CanvasView;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Draws a background grid that follows the model's
 * origin and zoom.
 */
public final class GridBackgroundView extends View {

    CanvasView gridModel = null;



    public GridBackgroundView(Context context, CanvasView model) {
        super(context);
        this.gridModel = model;
    }



    @Override
    public final void draw(Canvas canvas) {
    	//drawGrid background 
        PointF gridCoordinate = gridModel.getOrigin();
        double zoomCoefficient = gridModel.getZoom();

        final int gridSize = 50;
        
        Paint gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);

        float w = getWidth();
        float h = getHeight();

        gridPaint.setColor(getContext().getResources().getColor(ColorIds.gridBackground));
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0, 0, w, h, gridPaint);
        // The model's parent must implement MenuCallback or this cast throws; when the grid is
        // hidden, only the background fill is drawn.
        if (!((MenuCallback) gridModel.getParent()).isGridVisible())
            return;
        
        gridPaint.setColor(getContext().getResources().getColor(ColorIds.gridLine));
        gridPaint.setStyle(Paint.Style.STROKE);

        // One more line than fits across the view covers the partial cell created by the offset;
        // for example, width 480 at zoom 2 gives ceil(480 / 100) + 1 = 6 vertical lines.
        int horizontalCount = (int) Math.ceil(w / (zoomCoefficient * gridSize)) + 1;
        int verticalCount = (int) Math.ceil(h / (zoomCoefficient * gridSize)) + 1;
        // Java's remainder keeps the sign of the dividend: with origin x 120 and zoom 2, -120 % 50
        // is -20, so the first vertical line sits at -40 and the next at 60.
        final float xOffset = (float) zoomCoefficient * (-gridCoordinate.x % gridSize);
        // Rows use the same calculation as columns; the different order of multiplication yields
        // the same value.
        final float yOffset = -gridCoordinate.y % gridSize * (float) zoomCoefficient;
        
                
        int i = 0;
        for (i = 0; i < verticalCount; ++i) {
            final float y = (float) (yOffset + (zoomCoefficient * gridSize) * i);
            canvas.drawLine(0, y, w, y, gridPaint);
        }
        for (i = 0; i < horizontalCount; ++i) {
            final float x = (float) (xOffset + (zoomCoefficient * gridSize) * i);
            canvas.drawLine(x, 0, x, h, gridPaint);
        }        
    }




}
