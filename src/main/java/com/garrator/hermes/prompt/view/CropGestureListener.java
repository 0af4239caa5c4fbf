/*
 * Turns one-finger drags on the crop overlay's handle band into changes to the overlay's crop
 * bounds. onDown asks the overlay which handle was hit and saves the edges that handle moves, plus
 * the touch point. Each onScroll turns the finger's displacement into canvas units, moves those
 * edges and keeps them at least minSize from the opposite edges. It then redraws and reports the
 * new bounds to the activity, so it depends on a preceding onDown.
 */
package com.garrator.hermes.prompt.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garrator.hermes.HermesActivity;

final class CropGestureListener extends GestureDetector.SimpleOnGestureListener {
	final CropOverlayView overlay;
	final int minSize; // minimum crop size, in pixels
	MotionEvent downEvent = null;
	/**
	 * Starts as OUTSIDE, so onScroll rejects drags until onDown has picked a handle.
	 */
	CropHandle activeHandle = CropHandle.OUTSIDE;
	/**
	 * Crop edge values captured at touch-down; an edge handle sets only the axis it moves, and its
	 * onScroll case never reads the other.
	 */
	double anchorX = 0, anchorY = 0;
	/**
	 * Touch-down point in the parent's coordinates, in screen pixels rather than canvas units.
	 */
	double downX = 0, downY = 0;
	
	CropGestureListener(CropOverlayView overlay) {
		this.overlay = overlay;
		this.minSize = 10;
	}
	@Override
	public final boolean onDown(MotionEvent e) {
		if(overlay.isTouchingHandle(e)) {
			boolean handled = true;
			// INSIDE and OUTSIDE fall to the default case and return false, so the gesture is not
			// taken.
			activeHandle = overlay.handleAt(e);
			switch(activeHandle) {
			case TOP_LEFT:
				anchorX = overlay.cropLeft;
				anchorY = overlay.cropTop;
				break;
			case TOP_RIGHT:
				anchorX = overlay.cropRight;
				anchorY = overlay.cropTop;
				break;
			case BOTTOM_RIGHT:
				anchorX = overlay.cropRight;
				anchorY = overlay.cropBottom;
				break;
			case BOTTOM_LEFT:
				anchorX = overlay.cropLeft;
				anchorY = overlay.cropBottom;
				break;
			case LEFT:
				anchorX = overlay.cropLeft;
				break;
			case TOP:
				anchorY = overlay.cropTop;
				break;
			case RIGHT:
				anchorX = overlay.cropRight;
				break;
			case BOTTOM:
				anchorY = overlay.cropBottom;
				break;
			default:
				anchorX = 0;
				anchorY = 0;
				handled = false;
				break;
			}
			// Adding the view offset puts the point in parent coordinates, the same way onScroll
			// converts the current point.
			downX = e.getX(0) + overlay.getLeft();
			downY = e.getY(0) + overlay.getTop();
			return handled;
		} else {
			return false;
		}
	}
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		HermesActivity activity = (HermesActivity)overlay.getContext();
		
		double eventX = e2.getX(0) + overlay.getLeft();
		double eventY = e2.getY(0) + overlay.getTop();
		double distX = eventX - downX;
		double distY = eventY - downY;
		
		double zoom = activity.getZoom();
		
		// Converts screen distance to canvas units: with downX 100, eventX 160 and zoom 2, finalX
		// is 30, so a RIGHT drag from cropRight 400 sets it to 430.
		double finalX = distX / zoom;
		double finalY = distY / zoom;

		switch(activeHandle) {
		case TOP_LEFT:
			overlay.cropLeft = (int)(finalX + anchorX);
			overlay.cropTop = (int)(finalY + anchorY);
			// Keeps the rectangle at least minSize wide: with cropRight at 400, dragging the left
			// edge to 395 puts it back at 390.
			if(overlay.cropLeft > overlay.cropRight - minSize)
				overlay.cropLeft = overlay.cropRight - minSize;
			if(overlay.cropTop > overlay.cropBottom - minSize)
				overlay.cropTop = overlay.cropBottom - minSize;
			break;
		case TOP_RIGHT:
			overlay.cropRight = (int)(finalX + anchorX);
			overlay.cropTop = (int)(finalY + anchorY);
			if(overlay.cropRight < overlay.cropLeft + minSize)
				overlay.cropRight = overlay.cropLeft + minSize;
			if(overlay.cropTop > overlay.cropBottom - minSize)
				overlay.cropTop = overlay.cropBottom - minSize;
			break;
		case BOTTOM_RIGHT:
			overlay.cropRight = (int)(finalX + anchorX);
			overlay.cropBottom = (int)(finalY + anchorY);
			if(overlay.cropRight < overlay.cropLeft + minSize)
				overlay.cropRight = overlay.cropLeft + minSize;
			if(overlay.cropBottom < overlay.cropTop + minSize)
				overlay.cropBottom = overlay.cropTop + minSize;
			break;
		case BOTTOM_LEFT:
			overlay.cropLeft = (int)(finalX + anchorX);
			overlay.cropBottom = (int)(finalY + anchorY);
			if(overlay.cropLeft > overlay.cropRight - minSize)
				overlay.cropLeft = overlay.cropRight - minSize;
			if(overlay.cropBottom < overlay.cropTop + minSize)
				overlay.cropBottom = overlay.cropTop + minSize;
			break;
		case LEFT:
			overlay.cropLeft = (int)(finalX + anchorX);
			if(overlay.cropLeft > overlay.cropRight - minSize)
				overlay.cropLeft = overlay.cropRight - minSize;
			break;
		case TOP:
			overlay.cropTop = (int)(finalY + anchorY);
			if(overlay.cropTop > overlay.cropBottom - minSize)
				overlay.cropTop = overlay.cropBottom - minSize;
			break;
		case RIGHT:
			overlay.cropRight = (int)(finalX + anchorX);
			if(overlay.cropRight < overlay.cropLeft + minSize)
				overlay.cropRight = overlay.cropLeft + minSize;
			break;
		case BOTTOM:
			overlay.cropBottom = (int)(finalY + anchorY);
			if(overlay.cropBottom < overlay.cropTop + minSize)
				overlay.cropBottom = overlay.cropTop + minSize;
			break;
		// INSIDE and OUTSIDE move nothing and report the scroll as unhandled.
		default:
			return false;
		}
		// need to invalidate the overlay view to tell it to redraw
		overlay.invalidate();
		overlay.canvasView.relayout();
		
		((HermesActivity)overlay.getContext()).setBounds(
				overlay.cropLeft,
				overlay.cropTop,
				overlay.cropRight,
				overlay.cropBottom
			);

		return true;
	}
}
