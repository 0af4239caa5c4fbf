package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Button whose touch handler may open the tutorial; the test below works on bits of the raw action
 * value.
 */
public final class ActionButtonView extends StyledButton {
	public ActionButtonView(Context context, MenuCallback state) {
		super(context, state, DrawableIds.ACTION_BUTTON, StringIds.ACTION_BUTTON, state != null ? state
				.getTypeface() : Typeface.create(Typeface.SANS_SERIF,
				Typeface.NORMAL));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int maskedEvent = event.getAction();
		if (((maskedEvent & MotionEvent.ACTION_DOWN) != 0)
				|| ((maskedEvent & MotionEvent.ACTION_POINTER_DOWN) != 0)) {
			HermesActivity parent = (HermesActivity) getContext();
			parent.showTutorial();
		}
		// Consuming every action keeps the rest of the gesture coming to this view.
		return true;
	}
}
