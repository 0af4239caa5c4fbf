/*
 * Draws a grid on/off button and flips the grid on release. The constructor, draw and the label
 * text all read config.isGridVisible() to choose between the shown and hidden drawables and
 * labels. Each of them treats a null config as grid shown. onTouchEvent calls config.toggleGrid(),
 * and the new state appears the next time draw runs.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Represents the visible state of a button
 *
 */
public final class GridToggleButton extends LabelView {
	
	/**
	 * The drawable follows the grid state, and a null config is treated as grid shown.
	 */
	public GridToggleButton(Context context, MenuCallback config) {
		super(
				context,
				config,
				(config == null) ? DrawableIds.gridShownButton : (config.isGridVisible() ? DrawableIds.gridShownButton : DrawableIds.gridHiddenButton),
				StringIds.gridShownLabel,
				(config!=null ? config.getTypeface() : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL))
				);
		if(config!=null) { config.isGridVisible(); }
	}

	/**
	 * The bitmap and label are chosen again on every draw, so a toggle shows up at the next redraw
	 * without rebuilding the view.
	 */
	@Override
	public final void draw(Canvas canvas) {
		int width = getWidth();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);
		
		// The bitmap is decoded from resources on every draw, using the same null and visibility
		// test as the constructor.
		Bitmap bitmap =
			BitmapFactory.decodeResource(
				getContext().getResources(),
				(config==null) ? DrawableIds.gridShownButton : (config.isGridVisible() ? DrawableIds.gridShownButton : DrawableIds.gridHiddenButton)
			);
		Matrix matrix = new Matrix();
		// Both axes use the same width ratio, so the bitmap keeps its aspect ratio: a 120 px wide
		// view with a 60 px bitmap scales it by 2 in each direction.
		matrix.setScale( ((float)width) / ((float)bitmap.getWidth()), ((float)width) / ((float)bitmap.getWidth()) );

		
        canvas.drawBitmap(bitmap,matrix,paint);
		
		// The label follows the same test: gridShownLabel when config is null or the grid is
		// visible, gridHiddenLabel otherwise.
		text = getContext().getResources().getString((config==null) ? StringIds.gridShownLabel : (config.isGridVisible() ? StringIds.gridShownLabel : StringIds.gridHiddenLabel));
		// The base class draw is not called here; the scaled bitmap and drawText are all that this
		// method paints.
		drawText(canvas);
		
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		boolean r = false;
		// ACTION_MASK removes the pointer index bits, so secondary-pointer actions reach the
		// default branch.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on ACTION_DOWN is what keeps the later ACTION_UP coming to this view,
			// and the toggle fires only on that up.
			r = true;
			break;
		case MotionEvent.ACTION_UP:
			// With a null config the release is still reported as handled, but nothing toggles.
			if (config != null) config.toggleGrid();
			r = true;
			break;
		default:
			break;
		}
		return r;
	}

}
