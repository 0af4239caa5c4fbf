/*
 * Draws one stacking-order button for each OrderMode and runs that mode's call on config when a
 * touch is released. The public constructor sets the icon and label from the mode. draw scales the
 * icon to the view width, and desaturates it using config's front and locked-bottom flags. For
 * SHOW_IN_ORDER, draw picks the label from the reversed flag again before drawing the text.
 * onTouchEvent claims the down event so that the matching up event is delivered, then dispatches
 * on the mode.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Element ordering button.
 */
public final class OrderModeView extends LabelView {
	private OrderMode mode;

	/**
	 * Passes zero drawable and string ids to the superclass; the public constructor fills in
	 * drawableId and text afterwards.
	 */
	private OrderModeView(Context context, MenuCallback overlay) {
		super(context, overlay, 0, 0, Typeface.create(Typeface.SANS_SERIF,
				Typeface.NORMAL));
	}

	/**
	 * Create a new view.
	 * 
	 * @param context
	 *            the context.
	 * @param overlay
	 *            the overlay containing metrics for helping render items..
	 * @param mode
	 *            the mode.
	 */
	public OrderModeView(Context context, MenuCallback overlay, OrderMode mode) {
		this(context, overlay);

		this.mode = mode;
		// Replaces the typeface given to the superclass with the overlay's typeface, falling back
		// to plain sans serif when the overlay is null.
		this.typeface = overlay != null ? overlay.getTypeface() : Typeface
				.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		// Each OrderMode has a case here, so drawableId and text are set for any non-null mode.
		switch(mode) {
		case PULL_TO_TOP:
			drawableId = DrawableIds.pullToTopIcon;
			text = context.getResources().getString(StringIds.pullToTopLabel);
			break;

		case PULL_UP:
			drawableId = DrawableIds.pullUpIcon;
			text = context.getResources().getString(StringIds.pullUpLabel);
			break;

		case PUSH_DOWN:
			drawableId = DrawableIds.pushDownIcon;
			text = context.getResources().getString(StringIds.pushDownLabel);
			break;

		case PUSH_TO_BOTTOM:
			drawableId = DrawableIds.pushToBottomIcon;
			text = context.getResources().getString(StringIds.pushToBottomLabel);
			break;

		case SHOW_IN_ORDER:
			drawableId = DrawableIds.showInOrderIcon;
			text = context.getResources().getString(StringIds.showInOrderLabel);
			break;
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		int w = getWidth();
		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);

		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
		Matrix matrix = new Matrix();
		// For example, a view width of 96 and a bitmap width of 48 give 2.0; the same factor is
		// used for both axes, so the aspect ratio is kept.
		float scaleW = (float) w / bitmap.getWidth();

		matrix.setScale(scaleW, scaleW);

		// Pull buttons gray out while the selection is at the front, and push buttons gray out while the
		// bottom is locked. Graying is visual only; a release still runs the mode's call.
		boolean grayOut = config.isSelectedAtFront() && (mode == OrderMode.PULL_TO_TOP || mode == OrderMode.PULL_UP);

		if (config.hasLockedBottom() && (mode == OrderMode.PUSH_TO_BOTTOM || mode == OrderMode.PUSH_DOWN)) {
			grayOut = true;
		}

		ColorFilter cf = paint.getColorFilter();
		if (grayOut) {
			ColorMatrix cm = new ColorMatrix();

			cm.setSaturation(0);

			paint.setColorFilter(new ColorMatrixColorFilter(cm));
		}

		canvas.drawBitmap(bitmap, matrix, paint);
		paint.setColorFilter(cf);

		// Chosen on each draw so the label follows the reversed state.
		if (mode == OrderMode.SHOW_IN_ORDER) {
			// When reversed, the label is showInOrderLabel; otherwise it is the alternate label.
			if (config.isReversed()) {
				text = getContext().getResources().getString(StringIds.showInOrderLabel);
			} else {
				text = getContext().getResources().getString(StringIds.showInOrderAltLabel);
			}
		}

		drawText(canvas);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		// Masking removes the pointer-index bits, so multi-touch down and up actions still match
		// the cases below.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			handled = true;
			break;

		// PULL_UP calls moveSelectedBackward and PUSH_DOWN calls moveSelectedForward.
		case MotionEvent.ACTION_UP:
			switch(mode) {
			case PULL_TO_TOP:
				config.bringSelectedToFront();
				break;

			case PULL_UP:
				config.moveSelectedBackward();
				break;

			case PUSH_DOWN:
				config.moveSelectedForward();
				break;

			case PUSH_TO_BOTTOM:
				config.sendSelectedToBack();
				break;

			case SHOW_IN_ORDER:
				config.toggleReversed();
				break;
			}

			handled = true;
			break;
		}

		// Only down and up actions return true; moves and cancels return false.
		return handled;
	}
}
