/*
 * Opens the activity's dialog with id 2 when a first finger touches the button, before any
 * release, and keeps the rest of the gesture.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Dialog button for deleting the card.
 */
public final class DeleteCardButton extends StyledButton {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public DeleteCardButton(Context context, MenuCallback overlay) {
		// When overlay is null the typeface falls back to normal sans-serif; the drawable and
		// label ids are fixed.
		super(
				context,
				overlay,
				DrawableIds.altDialogIcon,
				StringIds.altDialogLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF, Typeface.NORMAL));
	}

	/**
	 * Opens dialog 2 on the activity, so the context must be a HermesActivity.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// The dialog opens on touch down, so it appears even if the finger then slides off or the
		// gesture is cancelled.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			((HermesActivity) getContext()).showDialog(2);
		}

		// Every event is consumed, so the whole gesture stays with this button.
		return true;
	}
}
