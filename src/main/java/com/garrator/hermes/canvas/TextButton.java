/*
 * Custom-drawn button view that paints a normal or pressed background drawable and centres its
 * label in the icon typeface of whichever of two activities hosts it. A PressTouchListener
 * attached at construction sets the pressed flag that onDraw reads. When the shadowText boolean
 * resource is true, it first draws a soft drop shadow cut from the background's silhouette and
 * then draws the background over it. Both buffer bitmaps are created and recycled again on every
 * draw.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.garrator.hermes.BoolIds;
import com.garrator.hermes.ColorIds;
import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.PostcardTypeActivity;
import com.garrator.hermes.xml.TextFitter;

public final class TextButton extends View {

	final PosterLayout host;

	Typeface typeface = null;
	int textColor = Color.BLACK;

	float textSize;
	String label;

	Drawable background = null;
	Drawable pressedBackground = null;

	protected boolean pressed = false;

	public TextButton(PosterLayout host, Context context, String label, float textSize) {

		super(context);

		this.host = host;

		this.label = label;
		this.textSize = textSize;

		Resources resources = context.getResources();

		textColor = resources.getColor(ColorIds.textColor);

		background = resources.getDrawable(DrawableIds.normalBackground);
		pressedBackground = resources.getDrawable(DrawableIds.pressedBackground);

		// Any other context leaves typeface null, and that null is passed on to TextFitter
		// unchanged.
		if (context instanceof HermesActivity) {
			typeface = ((HermesActivity) context).getIconTypeface();
		}
		else if (context instanceof PostcardTypeActivity) {
			typeface = ((PostcardTypeActivity) context).getIconTypeface();
		}

		setOnTouchListener(new PressTouchListener(this, host));

	}

	/**
	 * Drops the typeface and the normal background reference; pressedBackground is kept.
	 */
	public void clearResources() {
		typeface = null;
		if (this.background != null) {
			this.background = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Drawable bg = (!pressed) ? background : pressedBackground;

		Canvas bufcanvas;

		Resources resources = getContext().getResources();
		if (resources.getBoolean(BoolIds.shadowText))
		{
			bufcanvas = new Canvas();
			// The buffers are 4 px smaller than the view so the background and its 2 px offset
			// shadow fit inside it. A view narrower or shorter than 5 px makes createBitmap throw.
			Bitmap buf = Bitmap.createBitmap(getWidth() - 4, getHeight() - 4, Bitmap.Config.ARGB_8888);
			bufcanvas.setBitmap(buf);

			Paint bufpaint = new Paint();
			bufpaint.setStyle(Paint.Style.FILL);
			bufpaint.setColor(Color.BLACK);

			bg.setBounds(0, 0, this.getWidth()- 4, getHeight() - 4);
			bg.draw(bufcanvas);

			// Turn the background into a black silhouette and draw it offset as a drop shadow
			ColorMatrix cma = new ColorMatrix();
			// Scaling RGB by 0 and alpha by 1 turns every painted pixel black while keeping its
			// transparency, which leaves only the shape.
			cma.setSaturation(0);
			cma.setScale(0, 0, 0, 1.0f);
			bufpaint.setColorFilter(new ColorMatrixColorFilter(cma));

			Canvas shadowCanvas = new Canvas();
			Bitmap shadowBmp = Bitmap.createBitmap(getWidth() - 4, getHeight() - 4, Bitmap.Config.ARGB_8888);
			shadowCanvas.setBitmap(shadowBmp);
			shadowCanvas.drawBitmap(buf, 0, 0, bufpaint);

			Paint shadowpaint = new Paint();
			shadowpaint.setShadowLayer(2, 2, 2, 0x22000000);
			// The silhouette is drawn 2 px right and down, with a faint blurred shadow layer
			// around it.
			canvas.drawBitmap(shadowBmp, 2, 2, shadowpaint);

			// The real background covers the view less 2 px, so a 2 px strip of shadow shows along
			// the right and bottom edges.
			bg.setBounds(0, 0, this.getWidth() - 2, getHeight() - 2);
			bg.draw(canvas);

			buf.recycle();
			shadowBmp.recycle();

			TextFitter.drawCenteredText(canvas, label, typeface, getWidth(), getHeight(), Typeface.BOLD, 8, 20, 10, 20, textColor);
		}
		else
		{
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);

			// Without shadows the background fills the whole view.
			bg.setBounds(0, 0, this.getWidth(), getHeight());
			bg.draw(canvas);

			TextFitter.drawCenteredText(canvas, label, typeface, getWidth(), getHeight(), Typeface.BOLD, 8, 20, 8, 20, textColor);
		}

	}

}
