/*
 * Opens the postcard type picker through config as soon as a first finger touches the button,
 * without waiting for a release. A null overlay only changes the typeface to the sans-serif
 * default.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Cards button.
 */
public final class CardsButton extends StyledButton {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public CardsButton(Context context, final MenuCallback overlay) {
		super(
				context,
				overlay,
				DrawableIds.resetAllIcon,
				StringIds.resetAllLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF, Typeface.NORMAL));
	}

	/**
	 * The card type picker is opened through config, not through the activity.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Masking off pointer bits means only the primary ACTION_DOWN matches; a second finger
		// gives ACTION_POINTER_DOWN and is ignored.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			config.openPostcardTypePicker();
		}

		// Every event is consumed, so the whole gesture stays with this button.
		return true;
	}
}
