/*
 * Shows the elements menu level through config on the first finger's touch down; no release is
 * needed.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Elements button.
 */
public final class ElementsButton extends LabelView {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public ElementsButton(Context context, MenuCallback overlay) {
		// A null overlay selects the normal sans-serif typeface instead of the overlay's.
		super(
				context,
				overlay,
				DrawableIds.loadIcon,
				StringIds.loadLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF, Typeface.NORMAL));
	}

	/**
	 * Shows the elements menu level through config. Every event is consumed, so the whole gesture
	 * stays with this button.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// ACTION_MASK removes the pointer index bits, and later fingers report
		// ACTION_POINTER_DOWN, so only the gesture's first touch calls showElements.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			config.showElements();
		}

		return true;
	}
}
