package com.garrator.hermes.prompt.view;

import android.graphics.Bitmap;

import com.garrator.hermes.element.MediaResource;

/**
 * Implemented by Viewers that render a Bitmap.
 */
public interface BitmapSink {
	/**
	 * Get the label.
	 * @return the label.
	 */
	String getLabel();
	/**
	 * Render the bitmap.
	 * @param bitmap the bitmap.
	 * @param r the media resource.
	 * @param ts the values.
	 */
	void renderBitmap(Bitmap bitmap, MediaResource r, double[] ts);
}
