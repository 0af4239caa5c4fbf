/*
 * Draws a timeline's control points as circles on a horizontal bar over the visible time range
 * viewStart to viewEnd. The bar is solid between the points with ids "start" and "end" and dashed
 * outside them, with an arrow when the span lies fully off one side. Touches go through a
 * GestureDetector to TimelineGestureListener, which edits controlPoints directly. Listeners
 * receive the point list after edits and any clear, and onRangeChanged sets the visible range.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.ItemsListener;
import com.garrator.hermes.canvas.RangeChangeListener;
import com.garrator.hermes.element.ControlPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TimelineView extends View implements ItemsListener,
		RangeChangeListener {
	/**
	 * Both ends of the visible time range start at 0 and change only through onRangeChanged, which
	 * does not redraw by itself.
	 */
	double viewStart;
	double viewEnd;
	/**
	 * Edited in place by TimelineGestureListener, which keeps it sorted by time after an insert.
	 */
	ArrayList controlPoints;
	List listeners;
	private GestureDetector gestureDetector;
	int color;

	public TimelineView(Context context, ControlPoint[] controlPoints,
			int color) {
		super(context);
		this.viewStart = 0.0;
		this.viewEnd = 0.0;
		this.controlPoints = new ArrayList();
		this.listeners = new ArrayList();
		gestureDetector = new GestureDetector(getContext(),
				new TimelineGestureListener(this));
		if (controlPoints != null) {
			for (ControlPoint point : controlPoints) {
				this.controlPoints.add(point.copy());
			}
		}
		this.color = color;
	}

	final void notifyPointsChanged() {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ItemsListener listener = (ItemsListener) iterator.next();
			// Each listener receives this live list, so it sees later edits made by the view.
			listener.onItemsLoaded(controlPoints);
		}
	}

	@Override
	public final void onRangeChanged(double start, double end) {
		viewStart = start;
		viewEnd = end;
	}

	public final void addListener(ItemsListener listener) {
		// Null listeners are ignored; adding the same listener twice notifies it twice.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public final void onItemsLoaded(List points) {
		// Replaces every point but doesn't notify listeners or redraw.
		controlPoints.clear();
		for (Iterator iterator = points.iterator(); iterator.hasNext();) {
			ControlPoint point = (ControlPoint) iterator.next();
			controlPoints.add(point.copy());
		}
	}

	@Override
	public final void onCleared() {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			ItemsListener listener = (ItemsListener) iterator.next();
			listener.onCleared();
		}
	}

	public final void clearListeners() {
		listeners.clear();
		gestureDetector = null;
	}

	@Override
	public final void draw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Sizes scale with height: a 100 px view gives unit 10, circle radius 40, mark stroke 18
		// and bar centre y 50.
		double unit = height / 10.0;
		int size = (int) (unit * 4.0);
		int y = height / 2;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(size);
		paint.setStrokeCap(Paint.Cap.BUTT);
		// Dashes are 5 px on and 2 px off; that period of 7 is the modulus used to shift the
		// dashes below.
		DashPathEffect pathEffect = new DashPathEffect(new float[] { 5, 2 }, 0);

		Paint markPaint = new Paint();
		int strokeWidth = Math.max(1, (int) Math.round(unit * 1.8));
		markPaint.setStrokeWidth(strokeWidth);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeCap(Paint.Cap.ROUND);
		markPaint.setColor(Color.BLACK);
		markPaint.setAntiAlias(true);

		ArrayList fixedLocations = new ArrayList();
		ArrayList staticLocations = new ArrayList();
		// The "start" and "end" points decide where the bar is solid and where it is dashed.
		ControlPoint start = ControlPoint.findById(controlPoints, "start");
		ControlPoint end = ControlPoint.findById(controlPoints, "end");
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		// Pixels per time unit: width 200 and range 10 to 30 give 10.
		double xConvertor = width / (viewEnd - viewStart);
		for (Iterator it = controlPoints.iterator(); it.hasNext();) {
			ControlPoint cp = (ControlPoint) it.next();
			// Only points inside the visible range are drawn; fixed ones later get a cross and
			// force-sliding ones a ring.
			if (cp.getTime() >= viewStart && cp.getTime() <= viewEnd) {
				double delta = (cp.getTime() - viewStart);
				double x = delta * xConvertor;
				canvas.drawCircle(Math.round(x), y, size, paint);
				if (!cp.isTimeModifiable()) {
					fixedLocations.add(new Point((int) Math.round(x), y));
				}
				if (cp.isForceTimeSliding()) {
					staticLocations.add(new Point((int) Math.round(x), y));
				}
			}
		}
		int arrowWidth = 10;
		paint.setStrokeWidth(size);
		int startX;
		if (start.getTime() < viewStart) {
			// The start lies left of the view, so the solid bar begins at the left edge.
			startX = 0;
		} else {
			// start dashed line
			paint.setPathEffect(pathEffect);
			// compute time per pixel to position correctly
			double timePerPixel = (viewEnd - viewStart) / width;
			// shift the dash pattern along with the visible range
			int padding = (int) (-((viewStart / timePerPixel) % 7) - 7);
			if (start.getTime() <= viewEnd) {
				// draw dashed line
				startX = (int) (width * (start.getTime() - viewStart) / (viewEnd - viewStart));
				canvas.drawLine(padding, y, startX, y, paint);
				paint.setStrokeWidth(1);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawCircle(startX, y, size, paint);
				if (!start.isTimeModifiable()) {
					fixedLocations.add(new Point(startX, y));
				}
				if (start.isForceTimeSliding()) {
					staticLocations.add(new Point(startX, y));
				}
				paint.setStrokeWidth(size);
				paint.setStyle(Paint.Style.STROKE);
				paint.setPathEffect(null);
			} else {
				// draw dashed line
				int endPadding = width - arrowWidth + 0;
				canvas.drawLine(padding, y, endPadding, y, paint);
				// set right most as arrow
				Path path = new Path();
				// A filled triangle 10 px wide and 10 px tall pointing right.
				path.moveTo(endPadding, y);
				path.lineTo(endPadding, y - 5);
				path.lineTo(endPadding + arrowWidth, y);
				path.lineTo(endPadding, y + 5);
				path.lineTo(endPadding, y);
				paint.setStrokeWidth(1);
				paint.setStrokeJoin(Paint.Join.MITER);
				paint.setStyle(Paint.Style.FILL);
				paint.setPathEffect(null);
				canvas.drawPath(path, paint);
				return;
			}
		}
		if (end.getTime() > viewEnd) {
			// The end lies past the view, so the bar stays solid to the right edge.
			canvas.drawLine(startX, y, width, y, paint);
			for (Iterator fixedIterator = fixedLocations.iterator(); fixedIterator
					.hasNext();) {
				Point point = (Point) fixedIterator.next();
				canvas.drawLine(point.x - size + 1, point.y - size + 1,
						point.x + size - 1, point.y + size - 1, markPaint);
				canvas.drawLine(point.x + size - 1, point.y - size + 1,
						point.x - size + 1, point.y + size - 1, markPaint);
			}
			for (Iterator staticIterator = staticLocations.iterator(); staticIterator
					.hasNext();) {
				Point point = (Point) staticIterator.next();
				canvas.drawCircle(point.x, point.y, size, markPaint);
			}
		} else {
			// The end's x position can be negative when the end lies left of the view.
			int px = (int) (width * (end.getTime() - viewStart) / (viewEnd - viewStart));
			canvas.drawLine(startX, y, px, y, paint);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(px, y, size, paint);
			if (!end.isTimeModifiable()) {
				fixedLocations.add(new Point(px, y));
			}
			if (end.isForceTimeSliding()) {
				staticLocations.add(new Point(px, y));
			}
			paint.setStrokeWidth(size);
			paint.setStyle(Paint.Style.STROKE);
			if (end.getTime() < viewStart) {
				// start dashed line
				int remaining = px % 7;
				paint.setPathEffect(pathEffect);
				int startPadding = remaining + arrowWidth + 0;
				canvas.drawLine(startPadding, y, width, y, paint);
				// set left most as arrow
				Path path = new Path();
				path.moveTo(arrowWidth, y);
				path.lineTo(arrowWidth, y - 5);
				path.lineTo(0, y);
				path.lineTo(arrowWidth, y + 5);
				path.lineTo(arrowWidth, y);
				paint.setStrokeWidth(1);
				paint.setStrokeJoin(Paint.Join.MITER);
				paint.setStyle(Paint.Style.FILL);
				paint.setPathEffect(null);
				canvas.drawPath(path, paint);
			} else {
				// start dashed line
				paint.setPathEffect(pathEffect);
				// The end is visible, so only the part after it is dashed, up to the right edge.
				canvas.drawLine(px, y, width, y, paint);
			}
			// Marks are drawn last so the crosses and rings sit on top of the filled circles.
			for (Iterator fixedIterator = fixedLocations.iterator(); fixedIterator
					.hasNext();) {
				Point point = (Point) fixedIterator.next();
				canvas.drawLine(point.x - size + 1, point.y - size + 1,
						point.x + size - 1, point.y + size - 1, markPaint);
				canvas.drawLine(point.x + size - 1, point.y - size + 1,
						point.x - size + 1, point.y + size - 1, markPaint);
			}
			for (Iterator staticIterator = staticLocations.iterator(); staticIterator
					.hasNext();) {
				Point point = (Point) staticIterator.next();
				canvas.drawCircle(point.x, point.y, size, markPaint);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// Only an ACTION_DOWN the detector leaves unhandled gets View's default handling; every
		// other event goes to the activity, then the view redraws, lays out again and sends the
		// current points to its listeners.
		if (!gestureDetector.onTouchEvent(event)
				&& event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			handled = super.onTouchEvent(event);
		} else {
			((HermesActivity) getContext()).onCanvasTouch(event);
			invalidate();
			onLayout(true, 0, 0, getWidth(), getHeight());
			notifyPointsChanged();
		}
		return handled;
	}

	@Override
	public final String toString() {
		// Serializes the points, each through its own toXml, wrapped in Timeline and ControlPoints
		// elements.
		StringBuffer buf = new StringBuffer();
		buf.append("<Timeline>");
		buf.append("<ControlPoints>");
		for (Iterator it = controlPoints.iterator(); it.hasNext();) {
			ControlPoint cp = (ControlPoint) it.next();
			buf.append(cp.toXml());
		}
		buf.append("</ControlPoints>");
		buf.append("</Timeline>");
		return buf.toString();
	}
}
