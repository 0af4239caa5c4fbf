/*
 * View that decodes one drawable resource into a bitmap and draws it stretched to fill the whole
 * view, so the aspect ratio is not kept.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public final class ScaledBitmapView extends View {

	final PosterLayout host;

	Bitmap bitmap = null;

	public ScaledBitmapView(PosterLayout host, Context context, int resource) {

		super(context);

		this.host = host;

		// An id of zero or below leaves bitmap null, so the view draws nothing and reports 0 by 0.
		if (resource > 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
		}

	}

	public int getBitmapWidth() { return (bitmap != null) ? bitmap.getWidth() : 0; }
	public int getBitmapHeight() { return (bitmap != null) ? bitmap.getHeight() : 0; }

	/**
	 * Once recycled, the bitmap is dropped, so later draws and size queries act as if no resource
	 * had been given.
	 */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {

		if (bitmap == null) return;

		final int w = getWidth();
		final int h = getHeight();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		Matrix matrix = new Matrix();
		// The x and y factors are separate: a 100x50 bitmap in a 300x300 view scales by 3 across
		// and 6 down.
		matrix.setScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());

		canvas.drawBitmap(bitmap, matrix, paint);

	}

}
