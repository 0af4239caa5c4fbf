/*
 * Creates a text element when the button is released. On ACTION_UP, unless the activity is
 * editing, the lifting pointer's position is converted to canvas space. Two control points named
 * start and end are placed there, at the timeline range's X and Y times, and joined by one linear
 * interpolation into an ElementTimeline. That timeline goes into a TextElement, which the activity
 * selects and then saves. The view's context must be a HermesActivity, since the release handler
 * casts it.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.ElementTimeline;
import com.garrator.hermes.element.LinearInterpolation;
import com.garrator.hermes.element.TextElement;
import com.garrator.hermes.geom.CoordinateSource;

import java.util.ArrayList;

/**
 * Button that, on release, adds a new text layer spanning the activity's current timeline range.
 */
public final class AddTextButton extends GrayscaleView {
	/**
	 * True between ACTION_DOWN and the ACTION_UP or ACTION_CANCEL that ends the gesture.
	 */
	boolean pressed = false;

	public AddTextButton(Context context, MenuCallback state) {
		// Uses the sans-serif default when there is no overlay state.
		super(context, state, DrawableIds.CREATE_SEGMENT, StringIds.CREATE_SEGMENT, state != null ? state
				.getTypeface() : Typeface
				.create(Typeface.SANS_SERIF, Typeface.NORMAL));

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The raw action is switched on without masking, so pointer-down and pointer-up actions
		// from other fingers match no case and change nothing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			break;
		case MotionEvent.ACTION_UP:
			// The cast throws ClassCastException if the view was built with any other kind of
			// context.
			HermesActivity parent = (HermesActivity) getContext();
			// While the activity is editing, a release shows a throttled toast instead of creating
			// a layer.
			boolean canEdit = !parent.isEditing();
			pressed = false;
			if (canEdit) {
				CoordinateSource range = parent.getTimeline();
				// Uses the last pointer. Event coordinates are view relative, so the view's screen
				// offset is added before the conversion to canvas space.
				int pointerIndex = event.getPointerCount() - 1;
				int[] location = new int[2];
				getLocationOnScreen(location);
				PointF startPosition = parent.screenToCanvas(event.getX(pointerIndex) + location[0],
						event.getY(pointerIndex) + location[1]);
				// The end point gets its own PointF, so moving one point's position does not move
				// the other.
				PointF endPosition = new PointF(startPosition.x, startPosition.y);
				// TimelineView looks points up by the ids "start" and "end". Their times are the
				// range's X and Y.
				ControlPoint start = new ControlPoint("start",
						range.getX(), startPosition, 3.0, 0.0d, true, false);
				ControlPoint end = new ControlPoint("end", range.getY(),
						endPosition, 3.0, 0.0, true, false);
				// Both points begin at the same canvas position and are stored in start, end
				// order, with a single interpolation between them.
				ArrayList controlPoints = new ArrayList();
				controlPoints.add(start);
				controlPoints.add(end);
				ArrayList interpolations = new ArrayList();
				LinearInterpolation interpolation = new LinearInterpolation(
						start, end, false);
				interpolations.add(interpolation);
				ElementTimeline timeline = new ElementTimeline(controlPoints,
						interpolations);
				// The new layer gets the activity's next color, the text Hello in black, font
				// family Android Serif, style 0 and size 20.
				TextElement child = new TextElement(parent,
						parent.nextColor(), timeline, "Hello", Color.BLACK,
						"Android Serif", 0, 20.0f);
				parent.selectElement(child);
				// Saves right after the layer is added.
				parent.saveCurrent(true);
			} else {
				parent.showThrottledToast();
			}
			break;
		}
		// Consumes every action, so the view keeps receiving the gesture through to ACTION_UP.
		return true;
	}
}
