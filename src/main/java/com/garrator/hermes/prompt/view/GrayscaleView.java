package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Grayscale renderer for display buttons on the overlay.
 */
public class GrayscaleView extends LabelView {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items.
	 * @param id the drawable resource id.
	 * @param res the resource string id.
	 * @param tf the typeface to use for label drawing.
	 */
	public GrayscaleView(Context context, MenuCallback overlay, int id, int res, Typeface tf) {
		super(
				context,
				overlay,
				id,
				res,
				tf);
	}

	/**
	 * The icon turns gray while the activity is editing, the same state in which the element
	 * creation subclasses refuse to create.
	 */
	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);

		// drawableId must name a decodable bitmap; decodeResource returns null otherwise, and
		// getWidth would throw.
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
		Matrix matrix = new Matrix();
		// Uniform scale to the view width, e.g. 96 / 48 = 2.0. A view of width 0 gives scale 0 and
		// draws nothing visible.
		float scaleW = (float) w / bitmap.getWidth();

		matrix.setScale(scaleW, scaleW);

		// The context must be a HermesActivity or this cast throws.
		boolean grayOut = ((HermesActivity) getContext()).isEditing();
		ColorFilter cf = paint.getColorFilter();

		if (grayOut) {
			ColorMatrix cm = new ColorMatrix();

			cm.setSaturation(0);

			paint.setColorFilter(new ColorMatrixColorFilter(cm));
		}

		canvas.drawBitmap(bitmap, matrix, paint);
		paint.setColorFilter(cf);
		drawText(canvas);
	}
}
