/*
 * Contract for overlay views: touch handling writes its outcome into a TouchResult, and overlays
 * also carry text lines, messages and visibility state.
 */
package com.garrator.hermes.canvas;

import android.view.MotionEvent;

import java.util.List;

public interface Overlay {

	void handleTouch(MotionEvent event, TouchResult result);
	void addLines(List lines);
	void setVisible(boolean vis);
	boolean isVisible();
	void clearNext();
	List getMessages();
	boolean isShowing();

}
