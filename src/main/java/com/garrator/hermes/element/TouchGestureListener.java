/*
 * Maps drags, double taps and single taps on a BaseElement to timeline moves, zoom-to-fit and
 * selection changes in the hosting HermesActivity.
 */
package com.garrator.hermes.element;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garrator.hermes.HermesActivity;

final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final BaseElement view;
	
	double offsetX = 0d, offsetY = 0d;
	double startX = 0d, startY = 0d;
	
	TouchGestureListener(BaseElement view)
	{
		this.view = view;
	}

	
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		boolean handled = false;
		
		if (view.isTouchInside(e1) || view.isTouchInside(e2))
		{
			HermesActivity host = (HermesActivity) view.getContext();
			double now = host.getPanel().midpoint();
			double time = view.resolveTime(now);
			
			// Remember the point at the current time.
			this.offsetX = view.getTimeline().getPointAtTime(time).x;
			this.offsetY = view.getTimeline().getPointAtTime(time).y;

			this.startX = e1.getX(0) + view.getLeft();
			this.startY = e1.getY(0) + view.getTop();
			
			// Positions are shifted into parent coordinates, and e1 is the first event of the
			// gesture, so dx covers the whole drag minus view.dragX. For e1.x 100, e2.x 160, dragX
			// 20 and zoom 2, dx is 40 and the move is 20.
			double ex = e2.getX(0) + view.getLeft() - view.dragX;
			double ey = e2.getY(0) + view.getTop() - view.dragY;
			double dx = (ex - startX);
			double dy = (ey - startY);
			
			double zoom = host.getZoom();
			
			// Current logical position
			double startedX = view.getTimeline().getPointAtTime(time).x;
			double startedY = view.getTimeline().getPointAtTime(time).y;
			double endedX = (dx / zoom) + this.offsetX;
			double endedY = (dy / zoom) + this.offsetY; 
			
			double offX = endedX - startedX;
			double offY = endedY - startedY;
			
			// As with rotation, canUndo chooses moveBy without a time over moveAt at the resolved
			// time.
			if (host.canUndo())
			{
				view.getTimeline().moveBy((float) offX, (float) offY);
			}
			else
			{
				view.getTimeline().moveAt(time, (float) offX, (float) offY);
			}
			handled = true;
			
			view.notifyListeners();
			view.refreshTransform();
		}

		return handled;
	}
	
	
	@Override
	public final boolean onDoubleTap(MotionEvent e)
	{
		HermesActivity host = (HermesActivity) view.getContext();
		
		// Offset a copy of the event into the parent's coordinates.
		final MotionEvent copy = MotionEvent.obtain(e);
		copy.offsetLocation(view.getLeft(), view.getTop());
	
		return host.zoomToFit();
	}
	
	
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e)
	{
		HermesActivity host = (HermesActivity) view.getContext();
		double x = (double) e.getX(0) + view.getLeft();
		double y = (double) e.getY(0) + view.getTop();

		// The tap hits when the host finds this element under the tap in parent coordinates, or
		// when this element is selected and the host is reversed.
		boolean handled = (
				view == host.getElementAt((int) x, y) || 
				(view == host.getSelectedElement() &&
				host.isReversed()));
				
		if (handled)
		{
			// A tap with one pointer deselects a highlighted or child element; any other element
			// is selected together with its linked elements. The tap counts as handled even when
			// the pointer check skips both branches.
			if (view.highlighted || view.isChild())
			{
				if (e.getPointerCount() == 1)
				{
					host.applyElement(null, null);
					view.invalidate();
				}
			}
			else if (e.getPointerCount() < 2)
			{
				host.applyElement(view, view.getLinkedElements());
				view.invalidate();
			}
			handled = true;
		}

		return handled;
	}
}
