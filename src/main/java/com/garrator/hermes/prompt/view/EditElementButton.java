/*
 * Labels itself from the current element and opens that element's editor on release. Both draw and
 * onTouchEvent pick the element the same way through config: the strip selection first, the active
 * page second. The label therefore names the element that a release at that moment would edit.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.Element;

/**
 * Button whose label is taken from the current element.
 */
public final class EditElementButton extends LabelView {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public EditElementButton(Context context, MenuCallback overlay) {
		super(
				context,
				overlay,
				DrawableIds.labelTouchIcon,
				StringIds.labelTouchLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF, Typeface.NORMAL));
	}

	/**
	 * The label is re-read on every draw from the element's getLabelId() value, used as a string
	 * resource id. The strip's selection is preferred over the active page.
	 */
	@Override
	public final void draw(Canvas canvas) {
		Element element = config.getStripSelection();

		if (element == null) {
			element = config.getActivePage();
		}

		// Starts at zero, so with no element the id stays at zero and the existing text is kept.
		int id = 0;

		if (element != null) {
			id = element.getLabelId();
		}

		if (element != null) {
			id = element.getLabelId();
		}

		// A zero or negative value leaves the previous label text in place.
		if (id > 0) {
			text = getContext().getResources().getString(id);
		}

		// The base draw runs after text is updated, so the new label shows in this same frame.
		super.draw(canvas);
	}

	/**
	 * On release the strip's selection is edited, or the active page when there is none. With
	 * neither, the release is reported unhandled.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only a down, or an up that found an element, returns true; every other action returns
		// false.
		boolean handled = false;

		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			handled = true;
			break;

		case MotionEvent.ACTION_UP:
			Element element = config.getStripSelection();

			if (element == null) {
				element = config.getActivePage();
			}

			if (element != null) {
				// edit() is called on the element itself; unlike the delete button, this view does
				// not save afterwards.
				element.edit();
				handled = true;
			}

			break;
		}

		return handled;
	}
}
