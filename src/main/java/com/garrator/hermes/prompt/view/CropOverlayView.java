/*
 * Draws the handles of a crop rectangle over a CanvasView and passes single touches to a
 * CropGestureListener, which edits the crop bounds held here. The bounds are in canvas units.
 * isTouchingHandle, handleAt and draw each map them to screen pixels as (value - origin) * zoom,
 * using the canvas view's current origin and zoom. The touch band is handleSize screen pixels wide
 * outside that rectangle. Touches are ignored while the activity reports that it is editing.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.CanvasView;

/**
 * Special overlay drawn for cropping.
 *
 */
public final class CropOverlayView extends View {
	
	/**
	 * Supplies origin and zoom for every mapping, and the gesture listener lays it out again after
	 * each drag.
	 */
	CanvasView canvasView = null;
	
	// these can be anywhere, including the area outside the crop
	// make sure that left < right and top < bottom
	int cropLeft;
	int cropTop;
	int cropRight;
	int cropBottom;
	
	private boolean colorLoaded = false;
	private int handleColor = 0x00;
	private Bitmap leftHandleBitmap = null;
	private Bitmap rightHandleBitmap = null;
	
	/**
	 * Width in screen pixels of the touch band outside the crop rectangle; it also sets how far
	 * the edge tiles reach above and below.
	 */
	int handleSize = 30;
	
	/**
	 * The listener keeps a reference to this view and writes the crop fields directly.
	 */
	private GestureDetector gestureDetector = new GestureDetector(getContext(), new CropGestureListener(this));
	
	public CropOverlayView(Context context, CanvasView cs) {
		super(context);
		canvasView = cs;
		cropLeft = 0;
		cropTop = 0;
		// Default crop is 400 by 300 canvas units at the canvas origin.
		cropRight = 400;
		cropBottom = 300;
	}
	
	/**
	 * Returns true if the touch event lies on the handle band around the crop rectangle.
	 * Events with more than one pointer are never treated as handle touches.
	 */
	boolean isTouchingHandle(MotionEvent e) {
		// don't do anything if more than one finger is used
		if(e.getPointerCount() > 1)
			return false;
		
		PointF origin = canvasView.getOrigin();
		double zoom = canvasView.getZoom();
		RectF drawRect = new RectF((float)((cropLeft - origin.x) * zoom), (float)((cropTop - origin.y) * zoom),
				(float)((cropRight - origin.x) * zoom), (float)((cropBottom - origin.y) * zoom));
		// This rectangle is the crop rectangle grown by handleSize on every side. For example,
		// crop 0..400 by 0..300 at origin 0, zoom 1 and handleSize 30 gives -30..430 by -30..330.
		// A touch at (-10, 100) lies in it but not in the crop, so it counts; (200, 100) does not.
		RectF drawRectInset = new RectF(drawRect.left - handleSize, drawRect.top - handleSize,
				                 drawRect.right + handleSize, drawRect.bottom + handleSize);
		
		if( drawRectInset.contains(e.getX(), e.getY()) &&
			!drawRect.contains(e.getX(), e.getY())
		) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the CropHandle touched by the motion event.
	 */
	CropHandle handleAt(MotionEvent e) {
		if(!isTouchingHandle(e))
			return CropHandle.OUTSIDE;
		
		PointF origin = canvasView.getOrigin();
		double zoom = canvasView.getZoom();

		// These are the outer edges of the touch band, not the crop edges.
		float left = (float)((cropLeft - origin.x) * zoom) - handleSize;
		float right = (float)((cropRight - origin.x) * zoom) + handleSize;
		float top = (float)((cropTop - origin.y) * zoom) - handleSize;
		float bottom = (float)((cropBottom - origin.y) * zoom) + handleSize;
		
		// Corners are tested first, as squares 2 * handleSize wide from each outer corner, so they
		// win over the edge strips; in the example above, (-20, 10) falls in the top-left square.
		if( e.getX() >= left && e.getX() < left + handleSize * 2 &&
			e.getY() >= top && e.getY() < top + handleSize * 2
		) {
			return CropHandle.TOP_LEFT;
		} else if(
				e.getX() <= right && e.getX() > right - handleSize * 2 &&
				e.getY() >= top && e.getY() < top + handleSize * 2
			) {
			return CropHandle.TOP_RIGHT;
		} else if(
				e.getX() <= right && e.getX() > right - handleSize * 2 &&
				e.getY() <= bottom && e.getY() > bottom - handleSize * 2
			) {
			return CropHandle.BOTTOM_RIGHT;
		} else if(
				e.getX() >= left && e.getX() < left + handleSize * 2 &&
				e.getY() <= bottom && e.getY() > bottom - handleSize * 2
			) {
			return CropHandle.BOTTOM_LEFT;
		} else if(
				   e.getY() >= top && e.getY() < top + handleSize
			) {
			return CropHandle.TOP;
		} else if(
				e.getY() <= bottom && e.getY() > bottom - handleSize
			) {
			return CropHandle.BOTTOM;
		} else if(
				e.getX() >= left && e.getX() < left + handleSize
			) {
			return CropHandle.LEFT;
		} else if(
				e.getX() <= right && e.getX() > right - handleSize
			) {
			return CropHandle.RIGHT;
		} else if(
				e.getX() >= left + handleSize && e.getX() <= right - handleSize &&
				e.getY() >= top + handleSize && e.getY() <= bottom - handleSize
			) {
			return CropHandle.INSIDE;
		} else {
			return CropHandle.OUTSIDE;
		}
	}
	
	/**
	 * Gets the crop bounds for this crop state.
	 */
	public final Rect getCropRect() {
		// Returns a new Rect on each call, so callers can change it without touching the overlay.
		return new Rect(cropLeft,cropTop,cropRight,cropBottom); 
	}
	
	/**
	 * A null rectangle is ignored; values are copied as given, with no ordering check and no
	 * redraw.
	 */
	public final void setCropRect(Rect r) {
		if(r!=null) {
			cropLeft = r.left;
			cropTop = r.top;
			cropRight = r.right;
			cropBottom = r.bottom;
		}
	}
	
	public final Rect getCropBounds() {
		return new Rect(cropLeft,cropTop,cropRight,cropBottom);
	}
	
	public final int getHandleSize() {
		return handleSize;
	}
	
	@Override
	public final void draw(Canvas canvas) {
		PointF origin = canvasView.getOrigin();
		double zoom = canvasView.getZoom();
		
		Paint paint = new Paint();

		float left = (float)((cropLeft - origin.x) * zoom);
		float right = (float)((cropRight - origin.x) * zoom);
		float top = (float)((cropTop - origin.y) * zoom);
		float bottom = (float)((cropBottom - origin.y) * zoom);
		
		// Handle bitmaps and the handle color are loaded from resources on the first draw and
		// reused afterwards.
		if(leftHandleBitmap == null) {
			leftHandleBitmap =
				BitmapFactory.decodeResource(
					getContext().getResources(),
					DrawableIds.cropHandleLeft
				);
		}
		if(rightHandleBitmap == null) {
			rightHandleBitmap =
				BitmapFactory.decodeResource(
					getContext().getResources(),
					DrawableIds.cropHandleRight
				);
		}
		if(!colorLoaded) {
			handleColor = getContext().getResources().getColor(
				ColorIds.cropHandleColor
			);
			colorLoaded = true;
		}
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1.0f);
        
		// draw major "I" handles
		
        int tileHeight = leftHandleBitmap.getHeight();
        int tileWidth = leftHandleBitmap.getWidth();
        float tLeftLine = left - tileWidth;
        float tRightLine = right + tileWidth;
        float tTopLine = top - handleSize;
        float tBottomLine = bottom + handleSize;
        // Tile count is the band height divided by the tile height, rounded up: a band from -30 to
        // 330 is 361 pixels tall, so 100-pixel tiles need 4.
        int tNumTilesDrawn = (int)(tBottomLine - tTopLine + 1) / leftHandleBitmap.getHeight();
        if( (tBottomLine - tTopLine + 1) % leftHandleBitmap.getHeight() != 0 )
        	tNumTilesDrawn++;
        // Half the overshoot moves the first tile up so the excess is split between top and
        // bottom: 4 * 100 - 361 = 39, halved to 19.
        int tExtra = tNumTilesDrawn * tileHeight - (int)(tBottomLine - tTopLine + 1);
        tExtra = tExtra/2;

        //constrain drawing so the bitmap is not cut off if it extends past a boundary
        Rect tBounds = new Rect();
        canvas.getClipBounds(tBounds);
        canvas.clipRect(tLeftLine, tTopLine, tRightLine, tBottomLine);
        for(int z=0; z<tNumTilesDrawn; z++) {
        	// Left tiles sit just outside the left crop edge and right tiles just outside the
        	// right edge.
        	canvas.drawBitmap(leftHandleBitmap, tLeftLine, tTopLine-tExtra+(z*tileHeight), paint);
        	canvas.drawBitmap(rightHandleBitmap, tRightLine-tileWidth, tTopLine-tExtra+(z*tileHeight), paint);
        }
        canvas.clipRect(tBounds);
        
        // draw minor handles
        paint.setColor(handleColor);
        
        // These equal the screen crop edges.
        float tHLeftLine = tLeftLine + tileWidth;
        float tHRightLine = tRightLine - tileWidth;
        float tHTopLine = tTopLine + handleSize;
        float tHBottomLine = tBottomLine - handleSize;
        
        float tHHalfLineLength = 15.0f;
        
        // Two bars 15 pixels thick span the crop width, one just above the top edge and one just
        // below the bottom edge.
        canvas.drawRect(tHLeftLine, tHTopLine-tHHalfLineLength, tHRightLine, tHTopLine, paint);
        canvas.drawRect(tHLeftLine, tHBottomLine, tHRightLine, tHBottomLine+tHHalfLineLength, paint);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		// Returning false while editing leaves the event unconsumed and skips the gesture
		// detector.
		if( ((HermesActivity)getContext()).isEditing() ) {
			return false;
		}
		return gestureDetector.onTouchEvent(e);
	}
	
}
