/*
 * Calls config.startFxDriverExport() on the first finger's touch down and consumes every touch
 * event.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Represents the action/onclick state of a button
 *
 */

public final class PlayButton extends StyledButton {

	public PlayButton(Context context, MenuCallback config) {
		// The typeface comes from config when present, otherwise normal sans-serif; the drawable
		// and label ids are fixed.
		super(
				context,
				config,
				DrawableIds.exportButton,
				StringIds.exportLabel,
				(config!=null ? config.getTypeface() : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)));
	}
	/**
	 * Every event is reported as handled, so this view keeps the whole gesture.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		// Masking pointer bits limits this to the first finger; ACTION_POINTER_DOWN from later
		// fingers does not start another export.
		if( ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN))
			config.startFxDriverExport();
		return true;
	}

}
