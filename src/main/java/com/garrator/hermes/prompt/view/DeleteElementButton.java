/*
 * Removes an element when the button is released. ACTION_DOWN is claimed, then ACTION_UP takes the
 * strip selection from config, or the active page if there is none. That element is passed to
 * removePage and the activity saves. The return value reports whether anything was handled, so a
 * release with nothing to remove returns false.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.Element;

/**
 * Button that removes the current element and saves.
 */
public final class DeleteElementButton extends LabelView {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public DeleteElementButton(Context context, MenuCallback overlay) {
		super(
				context,
				overlay,
				DrawableIds.commitIcon,
				StringIds.commitLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF, Typeface.NORMAL));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Stays false for every action other than a claimed down or a successful removal, for
		// example ACTION_MOVE.
		boolean handled = false;

		// ACTION_MASK strips the pointer index bits, so the cases match whichever pointer acted.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		// Claiming ACTION_DOWN is required for the matching ACTION_UP to be delivered here.
		case MotionEvent.ACTION_DOWN:
			handled = true;
			break;

		case MotionEvent.ACTION_UP:
			// The strip's selection wins; the active page is used only when the strip has none.
			Element element = config.getStripSelection();

			if (element == null) {
				element = config.getActivePage();
			}

			// With neither page present the release is reported unhandled and nothing is saved.
			if (element != null) {
				// Removal comes before saveCurrent, so the save runs after the element has been
				// passed to removePage.
				config.removePage(element);

				HermesActivity activity = (HermesActivity) getContext();

				activity.saveCurrent(true);

				handled = true;
			}

			break;
		}

		return handled;
	}
}
