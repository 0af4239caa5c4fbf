package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Button that upgrades to the full editor.
 */
public final class ShortcutTouchView extends StyledButton {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public ShortcutTouchView(Context context, MenuCallback overlay) {
		super(
				context,
				overlay,
				DrawableIds.shortcutIcon,
				StringIds.shortcutLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF, Typeface.NORMAL));
	}

	/**
	 * The upgrade is a static call on HermesActivity, so no activity instance or cast is needed.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			HermesActivity.upgradeToFullEditor();
		}

		// Every event is consumed, so the whole gesture stays with this button.
		return true;
	}
}
