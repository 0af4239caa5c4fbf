/*
 * Draws a drawable resource scaled to the view's width, with a text label on top laid out by
 * TextFitter. The first constructor takes its typeface from the config, or sans serif without one,
 * and keeps the default text and colors. The second loads the text and colors from resources. A
 * positive size set through setTextSize draws at that size; otherwise TextFitter fits the text
 * using its word count.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.StringTokenizer;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.xml.TextFitter;

/**
 * Represents the visible state of a button
 *
 */
public class LabelView extends View {
	
	
	protected int backgroundColor = 0xFF888800;
	protected String text = null;
	protected Typeface typeface = null;
	protected MenuCallback config;
	protected int drawableId;
	protected int textColor = Color.BLACK;
	protected int accentColor = 0xFF44FF44;
	protected int shadowColor = 0xFF000000;
	protected float textSize = -1;
	protected int padding = 2;
	protected int leftInset = 2;
	protected int topInset = 2;
	protected int rightInset = 2;
	
	public LabelView(Context context, MenuCallback config, int drawableId) {
		super(context);
		backgroundColor = 0xFF888800;
		this.config = config;
		this.drawableId = drawableId;
		this.typeface = (config != null ? config.getTypeface() : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
	}
	
	public LabelView(Context context, MenuCallback config, int drawableId, int textId, Typeface tf) {
		super(context);
		backgroundColor = 0xFF888800;
		this.config = config;
		this.drawableId = drawableId;
		Resources r = context.getResources();
		try {
			// Non-positive ids are skipped, and any failure to load leaves text null.
			if(textId > 0) { text = r.getString(textId); }
		} catch(Throwable t) {}
		// Copies the given typeface with its own style; a null typeface stays null.
		typeface = (tf!=null?Typeface.create(tf,tf.getStyle()):null);
		textColor = r.getColor(ColorIds.labelTextColor);
		accentColor = r.getColor(ColorIds.labelAccentColor);
		shadowColor = r.getColor(ColorIds.labelShadowColor);
	}

	/**
	 * After this, drawing passes null text and typeface to TextFitter.
	 */
	public final void clear() {
		this.config = null;
		this.text = null;
		this.typeface = null;
	}
	public final void setTextSize(float size) { this.textSize = size; }
	
	public final void drawText(Canvas canvas) {
		
		// Counts whitespace-separated tokens, or uses 1 when there is no text.
		int wordCount = 1;
		if(text!=null) {
			StringTokenizer st = new StringTokenizer(text);
			wordCount = st.countTokens();
		}
		// A view taller than it is wide adds its width to the left inset: 40 wide by 100 tall
		// gives 2 + 40 = 42.
		int leftOffset = ( getHeight() > getWidth() ? getWidth() : 0 );
		if(textSize > 0) {
			TextFitter.drawTextFixedSize(
					canvas,text,typeface,textSize,Paint.Align.CENTER,getWidth(),getHeight(),
					padding,leftInset + leftOffset,topInset,rightInset,textColor);
		} else {
			TextFitter.drawCenteredText(
					canvas,text,typeface,getWidth(),getHeight(),wordCount,
					padding,leftInset + leftOffset,topInset,rightInset,textColor);
		}
	}
	
	public final float measureText() {
		int wordCount = 1;
		if(text!=null) {
			StringTokenizer st = new StringTokenizer(text);
			wordCount = st.countTokens();
		}
		int leftOffset = ( getHeight() > getWidth() ? getWidth() : 0 );
		// Uses the same word count, padding and insets as the fitted branch of drawText.
		return TextFitter.fitTextSize(
				text,typeface,getWidth(),getHeight(),wordCount,padding,leftInset + leftOffset,topInset,rightInset);
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getWidth();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);
		
		// The bitmap is decoded again on every draw.
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
		
		Matrix matrix = new Matrix();
		// The same factor on both axes keeps the aspect ratio: a 200-pixel-wide bitmap in a
		// 100-pixel-wide view is drawn at half size, whatever the view's height.
		matrix.setScale( ((float)width) / ((float)bitmap.getWidth()), ((float)width) / ((float)bitmap.getWidth()) );
        canvas.drawBitmap(bitmap, matrix, paint);
		drawText(canvas);
	}

}
