/*
 * Contract for elements that can be rotated, selected, outlined and hit-tested, and that receive
 * center changes; AbstractElementView casts to it to get the linked elements when it applies
 * itself.
 */
package com.garrator.hermes.element;

import com.garrator.hermes.canvas.CenterChangeListener;

public interface TransformableElement extends Element, CenterChangeListener
{
	public abstract double setRotation(double rotation);
	
	public abstract boolean isChild();
	public abstract boolean isSelected();
	public abstract boolean containsPoint(int x, int y);
	
	public abstract double getDiagonal();
	public abstract double resolveTime(double time);
	public abstract void setSelected(boolean selected);
	public abstract void setOutlined(boolean outlined);
	
	public abstract TransformableElement[] getLinkedElements();
}
