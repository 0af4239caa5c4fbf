package com.garrator.hermes.canvas;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.DrawableIds;

/**
 * A button showing a centered icon that notifies its callback when pressed.
 */
public final class OverlayButton extends ViewGroup {

	/**
	 * Icon used to represent this view button
	 */
	ImageView icon = null;
	
	/**
	 * Callback notified when the button is pressed
	 */
	MenuCallback listener = null;

	/**
	 * Constructor to build this view
	 */
	public OverlayButton(Context context, final MenuCallback callback) {
		super(context);
		setBackgroundColor(getResources().getColor(ColorIds.overlayBackground));
		icon = new ImageView(context);
		icon.setImageResource(DrawableIds.overlayIcon);
		addView(icon);
		listener = callback;
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// The icon is a square whose side is one sixteenth of the longer side, centered. For
		// example, 800x480 gives a 50-pixel icon at 375,215.
		int iconwidth = getWidth() > getHeight()? getWidth() / 16 : getHeight() / 16;
		int iconheight = iconwidth; 
		int iconleft = (getWidth() - iconwidth) / 2;
		int icontop = (getHeight() - iconheight) / 2;
		icon.layout(iconleft, icontop, iconleft + iconwidth, icontop + iconheight);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// The callback fires once per touch, on the first finger down.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			listener.onButtonPressed();
		}
		// Consuming every event keeps the whole gesture on this button.
		return true;
	}

}
