/*
 * Creates an image element at the spot where a touch is released on this button. The release
 * position is turned into screen and then canvas coordinates, a two-point timeline is built there,
 * and a MediaResource with a single default drawable source is attached before the element is
 * selected and saved; while editing, the release shows a throttled toast instead. pressed follows
 * the gesture from down to up or cancel.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;
import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.ElementTimeline;
import com.garrator.hermes.element.ImageElement;
import com.garrator.hermes.element.LinearInterpolation;
import com.garrator.hermes.element.Element;
import com.garrator.hermes.element.MediaResource;
import com.garrator.hermes.element.ResourceImageSource;
import com.garrator.hermes.element.ResourceType;
import com.garrator.hermes.geom.CoordinateSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Element creation button.
 */
public final class AddImageButton extends GrayscaleView {
	/**
	 * Set on press and cleared on release or cancel, so it is never left true once a gesture ends.
	 */
	boolean pressed = false;

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public AddImageButton(Context context, MenuCallback overlay) {
		super(
				context,
				overlay,
				DrawableIds.connectorDragIcon,
				StringIds.connectorDragLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF, Typeface.NORMAL));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change state; every other action is
		// consumed with no effect.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			break;

		case MotionEvent.ACTION_UP:
			HermesActivity activity = (HermesActivity) getContext();
			// While editing no element is created, and the release shows a throttled toast
			// instead.
			boolean ok = !activity.isEditing();

			// Cleared before the editing check, so pressed resets whether or not an element is
			// created.
			pressed = false;

			if (ok) {
				CoordinateSource coordsource = activity.getTimeline();
				// On ACTION_UP only the lifting pointer remains, so this is normally index 0.
				int pointerIndex = event.getPointerCount() - 1;
				int xOffset = 0, yOffset = 0;
				int[] location = new int[2];

				// Adding the view's screen position turns view-relative touch coordinates into
				// screen coordinates, e.g. (40, 900) + (12, 30) = (52, 930).
				getLocationOnScreen(location);

				xOffset = location[0];
				yOffset = location[1];

				// convert the touch position on screen to canvas coordinates
				PointF point = activity.screenToCanvas(xOffset
						+ event.getX(pointerIndex), yOffset + event.getY(pointerIndex));
				// A separate object with the same coordinates, so start and end never share one
				// PointF.
				PointF end = new PointF(point.x, point.y);

				// Both points carry the release position in separate PointF objects; the start
				// takes coordsource.getX() and the end getY() as their first numeric values.
				ControlPoint pointA = new ControlPoint(
						"start",
						coordsource.getX(),
						point,
						3,
						0.0,
						true,
						false);
				// Like the start point this passes 3 as its fourth argument, where AddAudioButton
				// passes 1.
				ControlPoint pointB = new ControlPoint(
						"end",
						coordsource.getY(),
						end,
						3,
						0.0,
						true,
						false);
				List<ControlPoint> points = new ArrayList<ControlPoint>();

				points.add(pointA);
				points.add(pointB);

				List<LinearInterpolation> ips = new ArrayList<LinearInterpolation>();

				// The single interpolation links the same two ControlPoint objects that are in the
				// points list.
				ips.add(new LinearInterpolation(
						pointA,
						pointB,
						false));

				ElementTimeline timeline = new ElementTimeline(
						points,
						ips);
				List<ResourceImageSource> sources = new ArrayList<ResourceImageSource>();
				// The resource is typed IMAGE and is handed the list before the default source
				// goes into it.
				MediaResource mr = new MediaResource(
						ResourceType.IMAGE,
						"",
						sources);

				// The only source is DrawableIds.defaultElementImage wrapped as a
				// ResourceImageSource.
				sources.add(new ResourceImageSource(DrawableIds.defaultElementImage));

				// Same flow as AddVideoButton, but an ImageElement is built instead of a
				// VideoElement.
				Element element = new ImageElement(
						activity,
						activity.nextColor(),
						timeline,
						mr);

				// Selected before saving, matching AddAudioButton; saveCurrent is passed true.
				activity.selectElement(element);
				activity.saveCurrent(true);
			} else {
				activity.showThrottledToast();
			}
			break;

		// A cancelled gesture only clears pressed; no element or toast results.
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			break;
		}

		// Returning true for ACTION_DOWN keeps the later up and cancel events coming to this view.
		return true;
	}
}
