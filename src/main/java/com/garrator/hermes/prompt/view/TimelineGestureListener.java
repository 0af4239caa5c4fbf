/*
 * Turns touch gestures on a TimelineView into edits of that view's control point list, reading its
 * visible time range to map pixels to times. onDown records which movable point is under the
 * finger, and onScroll then drags it, keeping a minimum gap to its neighbours. A long press
 * deletes an inner point or inserts one between the outer points, a single tap clears, and a
 * double tap calls the activity. While the activity is editing, edits are refused with a toast.
 */
package com.garrator.hermes.prompt.view;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.element.ControlPoint;
import com.garrator.hermes.element.ControlPointState;

import java.util.Iterator;

final class TimelineGestureListener extends
		GestureDetector.SimpleOnGestureListener {
	// minimal time distance kept between neighbouring control points
	private static final double MIN_TIME_GAP = 0.029999999329447746;

	final TimelineView timeline;
	/**
	 * Set on each onDown to the time-modifiable point under the finger, or null; onScroll drags
	 * only this point.
	 */
	private ControlPoint pressedPoint;

	TimelineGestureListener(TimelineView timeline) {
		this.pressedPoint = null;
		this.timeline = timeline;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		((HermesActivity) timeline.getContext())
				.applyElement(null, null);
		return true;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		pressedPoint = findPointAt(timeline, e);
		// Points whose time can't change are not picked, so a drag starting on one goes to the
		// canvas gesture handler instead.
		if ((pressedPoint != null) && (!pressedPoint.isTimeModifiable())) {
			pressedPoint = null;
		}
		super.onDown(e);
		// Returning true makes the detector report the down as handled, so
		// TimelineView.onTouchEvent passes it to the activity rather than to View's default
		// handling.
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		HermesActivity parent = (HermesActivity) timeline
				.getContext();
		if (!parent.isEditing()) {
			ControlPoint cp = findPointAt(timeline, e);
			if (cp != null) {
				// The first and last points in list order are never deleted; the point is marked,
				// listeners are notified while it is still in the list, and only then is it
				// removed.
				if ((timeline.controlPoints.size() >= 2)
						&& (cp != timeline.controlPoints.get(0))
						&& (cp != timeline.controlPoints
								.get(timeline.controlPoints
										.size() - 1))) {
					// delete point
					cp.setState(ControlPointState.DELETE_EXTEND_RIGHT);
					timeline.notifyPointsChanged();
					timeline.controlPoints.remove(cp);
				}
			} else {
				int width = timeline.getWidth();
				// Maps the press linearly to time: width 200, x 50 and range 10 to 30 give 10 +
				// 0.25 * 20 = 15.
				double delta = (double) e.getX() / width;
				double time = timeline.viewStart
						+ delta
						* (timeline.viewEnd - timeline.viewStart);
				if (timeline.controlPoints.size() >= 2) {
					ControlPoint mostLeft = (ControlPoint) timeline.controlPoints
							.get(0);
					ControlPoint mostRight = (ControlPoint) timeline.controlPoints
							.get(timeline.controlPoints
									.size() - 1);
					// Points are only inserted between the outer points; the id is the string form
					// of a random number.
					if ((mostLeft.getTime() <= time)
							&& (mostRight.getTime() >= time)) {
						cp = new ControlPoint("" + Math.random(),
								time, new PointF(0, 0), 1.0, 0.0, true,
								false, ControlPointState.INSERTED_IN_PLACE);
						timeline.controlPoints.add(cp);
						// Sorting keeps the outer points at both ends of the list, which the
						// delete rule and the drag code rely on.
						ControlPoint.sortByTime(timeline.controlPoints);
						timeline.notifyPointsChanged();
					}
				}
			}
			super.onLongPress(e);
			timeline.invalidate();
			parent.refreshSelected();
		} else {
			parent.showThrottledToast();
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		boolean handled = false;
		HermesActivity parent = (HermesActivity) timeline
				.getContext();
		if (pressedPoint != null) {
			if (!parent.isEditing()) {
				// The next point is found by scanning for the smallest time greater than the
				// pressed point's.
				ControlPoint previousControlPoint = ControlPoint.findPreviousPoint(
						timeline.controlPoints, pressedPoint);
				ControlPoint nextControlPoint = null;
				Iterator pointIterator = timeline.controlPoints.iterator();
				while (pointIterator.hasNext()) {
					ControlPoint iterated = (ControlPoint) pointIterator.next();
					if ((iterated.getTime() > pressedPoint.getTime())
							&& ((nextControlPoint == null) || (nextControlPoint
									.getTime() > iterated.getTime()))) {
						nextControlPoint = iterated;
					}
				}

				double time = (timeline.viewEnd - timeline.viewStart)
						* e2.getX()
						/ timeline.getWidth()
						+ timeline.viewStart;
				double pointTime = pressedPoint.getTime();
				if (previousControlPoint != null) {
					// Clamped against both neighbours: previous 1.0 and target 0.99 give 1.03;
					// next 2.0 and target 1.99 give 1.97. When the neighbours are closer than two
					// gaps, the next-point clamp wins.
					if ((time - previousControlPoint.getTime()) < MIN_TIME_GAP) {
						time = (previousControlPoint.getTime() + MIN_TIME_GAP);
					}
				}
				if (nextControlPoint != null) {
					if ((nextControlPoint.getTime() - time) < MIN_TIME_GAP) {
						time = (nextControlPoint.getTime() - MIN_TIME_GAP);
					}
				}
				// From here time is the offset from the point's old time, not an absolute time.
				time -= pointTime;

				ControlPoint cp = (ControlPoint) timeline.controlPoints
						.get(0);
				// For force-sliding points the offset is cut so the first point stays at or above
				// zero: first at 0.5 with offset -0.8 gives -0.3, so the offset becomes -0.5.
				if (pressedPoint.isForceTimeSliding()
						&& (cp.getTime() + time < 0)) {
					time -= (cp.getTime() + time) - 0;
				}

				pointTime += time;
				pressedPoint.setTime(pointTime);
				// Dragging a force-sliding end point shifts every other point by the same offset,
				// so the whole set slides together.
				if (pressedPoint.isForceTimeSliding()
						&& ((pressedPoint == timeline.controlPoints
								.get(0)) || (pressedPoint == timeline.controlPoints
								.get(timeline.controlPoints.size() - 1)))) {
					Iterator shiftIterator = timeline.controlPoints
							.iterator();
					while (shiftIterator.hasNext()) {
						ControlPoint next = (ControlPoint) shiftIterator
								.next();
						if (next != pressedPoint) {
							next.offsetTime(time);
						}
					}
				}

				handled = true;
			} else {
				parent.showThrottledToast();
			}
		} else {
			// Drags that didn't start on a movable point go to the activity's canvas gesture
			// handler, whose result is returned.
			handled = parent.onCanvasGesture(e1, e2,
					distanceX, distanceY);
		}
		return handled;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		boolean handled = false;
		HermesActivity parent = (HermesActivity) timeline
				.getContext();
		if (!parent.isEditing()) {
			timeline.onCleared();
			handled = super.onSingleTapConfirmed(e);
		} else {
			parent.showThrottledToast();
			handled = false;
		}
		return handled;
	}

	private static ControlPoint findPointAt(TimelineView view,
			MotionEvent event) {
		int width = view.getWidth();
		int height = view.getHeight();
		// The hit radius is four tenths of the height, the drawn circle size, turned into a time
		// window: height 100, width 200 and range 0 to 10 give 40 px times 0.05 = plus or minus
		// 2.0.
		double unit = height / 10.0;
		double viewWidth = width;
		double radius = 4.0 * unit;
		double timePerPixel = (view.viewEnd - view.viewStart) / viewWidth;
		double fromTime = event.getX() - radius;
		double toTime = radius + event.getX();
		fromTime *= timePerPixel;
		fromTime += view.viewStart;
		toTime *= timePerPixel;
		toTime += view.viewStart;
		for (Iterator iterator = view.controlPoints.iterator(); iterator
				.hasNext();) {
			ControlPoint cp = (ControlPoint) iterator.next();
			// Returns the first point in list order that falls in the window, not the nearest one.
			if ((cp.getTime() >= fromTime)
					&& (cp.getTime() <= toTime)) {
				return cp;
			}
		}
		return null;
	}
}
