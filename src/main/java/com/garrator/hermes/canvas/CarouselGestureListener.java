package com.garrator.hermes.canvas;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * CarouselGestureListener - a listener that you can use to move carousel 
 * one page or the other on swipe.  Also allows you to start scroll at beginning with double tap.
 */
final class CarouselGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	/** The wrapped Carousel Layout for this gesture detector (layout modified on scroll) */
	final CarouselLayout carousel;
	
	/**
	 * Constructor called by CarouselLayout
	 * 
	 * @param layout The CarouselLayout to modify with gestures.
	 */
	CarouselGestureListener(final CarouselLayout layout) {
		super();
		carousel = layout;
	}
	
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent gesture) {
		// Returning true on down lets the detector go on to report scrolls and double taps.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// A double tap goes back to the first page.
		carousel.pageIndex = 0f;
		carousel.onLayout(true, 0, 0, carousel.getWidth(), carousel.getHeight());
		carousel.invalidate();
		return true;
	}
	
	/**
	 * Moves the carousel one page back or forward when the scroll distance exceeds half a page.
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dist_x, float dist_y) {
		int pageSize = 0;
		boolean isLandscape = false;
		int panelWidth = 0;
		if (carousel.getWidth() > carousel.getHeight()) {
			/* For landscape: page width is equal to the height of the screen */
			pageSize = carousel.getHeight();	
			panelWidth = carousel.getWidth();
			isLandscape = true;
		} else {
			pageSize = carousel.getWidth();
			panelWidth = carousel.getHeight();
		}
		// Threshold of half a page in the scroll direction
		float spin_threshold = pageSize * -1 / 2; 
		// In landscape the pages run horizontally, so only the x distance counts. In portrait only
		// the y distance counts. The distance runs from where the finger went down, and a page
		// turns once, as it crosses half a page.
		float spin_direction = ((isLandscape)? e1.getX() - e2.getX() : e1.getY() - e2.getY() );
		float spin_before = spin_direction - ((isLandscape)? dist_x : dist_y );
		if (spin_direction < spin_threshold && spin_before >= spin_threshold) {
			// On swipe to the left or right: go to previous page
			carousel.pageIndex--;
			if (carousel.pageIndex < 0) {
				carousel.pageIndex = 0;
			} 
			
		} else {
			spin_threshold = pageSize / 2;
			spin_direction = ((isLandscape)? e1.getX() - e2.getX() : e1.getY() - e2.getY() );
			if (spin_direction > spin_threshold && spin_before <= spin_threshold) {
				// On swipe to the left or right: go to next page
				int itemsPageCount = panelWidth / pageSize;
				carousel.pageIndex++;
				// With 5 items and 1 page across, pageIndex stops at 3.
				if (carousel.pageIndex + itemsPageCount >= carousel.items.size()) {
					// If advancing by one will leave us on a blank page, don't move to the next
					carousel.pageIndex = carousel.items.size() - 1 - itemsPageCount;
				}
				// With fewer items than the panel holds, the clamp above goes negative, so this
				// falls back to the first page.
				if (carousel.pageIndex < 0) {
					carousel.pageIndex = 0;
				} 
				
			}
		};
		// The layout runs after every scroll callback, even when the page did not change.
		carousel.onLayout(true, 0, 0, carousel.getWidth(), carousel.getHeight());
		carousel.invalidate();
		return true;
	}
};
