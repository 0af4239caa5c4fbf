package com.garrator.hermes.prompt.view;

import android.graphics.Bitmap;

import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.MediaResource;

/**
 * Implemented by classes that render a Bitmap for an element.
 */
public interface BitmapSource {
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
	/**
	 * Get the element that this handler can view.
	 * @return the element.
	 */
	Element getElement();
}
