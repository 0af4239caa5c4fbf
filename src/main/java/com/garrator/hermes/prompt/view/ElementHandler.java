package com.garrator.hermes.prompt.view;

import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.MediaResource;

/**
 * Implemented by classes that view Elements.
 */
public interface ElementHandler {
	/**
	 * Get the label.
	 * @return the label.
	 */
	String getLabel();
	/**
	 * Apply the element.
	 * @param r the media resource.
	 */
	void applyElement(MediaResource r);
	/**
	 * Get the element that this handler can view.
	 * @return the element.
	 */
	Element getElement();
}
