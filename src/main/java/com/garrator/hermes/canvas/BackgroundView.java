package com.garrator.hermes.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.garrator.hermes.ColorIds;

/**
 * The background view that is drawn behind the selected item.
 */
final class BackgroundView extends View {
	
	/** The color to draw the background pane of the selected item */
	private int color = ColorIds.selectionBackground;
	
	/** The carousel this background view belongs to */
	final CarouselLayout owner;
	
	/** Constructor takes the layout and context as arguments */
	public BackgroundView(final CarouselLayout layout, final Context context) {
		super(context);
		owner = layout;
	}

	/* (non-Javadoc)
	 * @see android.view.View#draw(android.graphics.Canvas)
	 */
	@Override
	public final void draw (Canvas canvas) {
		// This fills the view's whole bounds with one color. When the carousel collapses it to
		// zero size, nothing is visible.
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), paint);
	}
	
}
