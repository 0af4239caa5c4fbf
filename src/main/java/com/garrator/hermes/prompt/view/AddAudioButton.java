/*
 * Creates an audio element when a touch is released on this button: a two-point timeline joined by
 * one linear interpolation is built, the element gets activity.nextColor(), and it is selected and
 * saved. While the activity is editing, the release shows a throttled toast instead.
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
import com.garrator.hermes.element.AudioElement;
import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.ElementTimeline;
import com.garrator.hermes.element.LinearInterpolation;
import com.garrator.hermes.geom.CoordinateSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Element creation button.
 */
public final class AddAudioButton extends GrayscaleView {

	/**
	 * Create a new view.
	 * @param context the context.
	 * @param overlay the overlay containing metrics for helping render items..
	 */
	public AddAudioButton(Context context, MenuCallback overlay) {
		// With a null overlay the button falls back to a plain sans-serif typeface.
		super(
				context,
				overlay,
				DrawableIds.tapActionIcon,
				StringIds.tapActionLabel,
				overlay != null ? overlay.getTypeface() : Typeface.create(
						Typeface.SANS_SERIF,
						Typeface.NORMAL));
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		// Only the release matters here; no press state is tracked.
		case MotionEvent.ACTION_UP:
			HermesActivity activity = (HermesActivity) getContext();

			// Creation is refused while editing, the same state in which GrayscaleView draws this
			// icon gray.
			if (!activity.isEditing()) {
				CoordinateSource coordsource = activity.getTimeline();
				// Unlike the image and video buttons, both control points sit at the origin rather than
				// at the touch position.
				PointF point = new PointF(0, 0);
				PointF end = new PointF(0, 0);
				// The start point takes coordsource.getX() and the end point getY() as their first
				// numeric values, both read from the activity's timeline at the moment of release.
				ControlPoint pointA = new ControlPoint(
						"start",
						coordsource.getX(),
						point,
						1,
						0.0,
						true,
						false);
				// The fourth argument is 1 here and 3 in AddImageButton; the remaining arguments
				// match.
				ControlPoint pointB = new ControlPoint(
						"end",
						coordsource.getY(),
						end,
						1,
						0.0,
						true,
						false);
				List<ControlPoint> points = new ArrayList<ControlPoint>();

				points.add(pointA);
				points.add(pointB);

				List<LinearInterpolation> ips = new ArrayList<LinearInterpolation>();

				// The interpolation refers to the same two ControlPoint objects held in the points
				// list.
				ips.add(new LinearInterpolation(
						pointA,
						pointB,
						false));

				ElementTimeline timeline = new ElementTimeline(
						points,
						ips);
				// Created with a null media resource; no image source is attached.
				AudioElement element = new AudioElement(
						activity,
						activity.nextColor(),
						timeline,
						null);

				// The element is selected before it is saved, the same order AddImageButton uses.
				activity.selectElement(element);
				activity.saveCurrent(true);
			} else {
				activity.showThrottledToast();
			}

			break;
		}

		// Returning true for every action, including ACTION_DOWN, is what lets the ACTION_UP reach
		// this view.
		return true;
	}
}
