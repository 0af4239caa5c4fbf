/*
 * Calls config.showTools() on ACTION_UP and consumes every touch event; the typeface falls back to
 * sans-serif when state is null.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Button that opens the tools menu level when released.
 */
public final class ToolsButton extends StyledButton {
	public ToolsButton(Context context, MenuCallback state) {
		super(context, state, DrawableIds.TOUCH_BUTTON, StringIds.TOUCH_BUTTON, state != null ? state
				.getTypeface() : Typeface.create(Typeface.SANS_SERIF,
				Typeface.NORMAL));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP carries no pointer index bits, so the unmasked comparison still matches it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			config.showTools();
			break;
		}
		// Returning true for ACTION_DOWN is what lets this view receive the later ACTION_UP.
		return true;
	}

}
