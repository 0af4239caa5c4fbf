/*
 * Touch listener that keeps a TextButton's pressed flag in step with the gesture and then hands
 * the event on to the button itself.
 */
package com.garrator.hermes.canvas;

import android.view.MotionEvent;
import android.view.View;

final class PressTouchListener implements View.OnTouchListener {
	final TextButton button;
	final PosterLayout host;

	PressTouchListener(TextButton button, PosterLayout host) {
		this.button = button;
		this.host = host;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		int maskedAction = motionEvent.getActionMasked();
		if (maskedAction == MotionEvent.ACTION_DOWN) {
			button.pressed = true;
		}
		else if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_POINTER_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
			button.pressed = false;
		}

		// Redrawing on every event lets onDraw switch between the pressed and normal backgrounds,
		// and returning the button's own result keeps its usual click handling.
		button.invalidate();
		return button.onTouchEvent(motionEvent);
	}
}
