/*
 * Calls the activity's showTutorial() as soon as the first finger touches the button, so a tap
 * opens the tutorial on touch down rather than on release.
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
 * Button whose touch handler opens the tutorial when the first finger goes down; the test below
 * masks the pointer index bits off the raw action value.
 */
public final class TutorialButton extends StyledButton {
	public TutorialButton(Context context, MenuCallback state) {
		// The typeface comes from state when present; otherwise a normal sans-serif one is
		// created.
		super(context, state, DrawableIds.ACTION_BUTTON, StringIds.ACTION_BUTTON, state != null ? state
				.getTypeface() : Typeface.create(Typeface.SANS_SERIF,
				Typeface.NORMAL));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			// The context must be a HermesActivity; the cast fails for any other context.
			HermesActivity parent = (HermesActivity) getContext();
			parent.showTutorial();
		}
		// Consuming every action keeps the rest of the gesture coming to this view.
		return true;
	}
}
