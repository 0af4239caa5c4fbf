/*
 * Container view that stacks timeline track views below a ruler strip as tall as the card width.
 * It holds the time window shown (rangeStart to rangeEnd), the vertical zoom and the vertical
 * scroll. Touches go to a scale detector and a pan detector built over listener objects that are
 * handed this view and its package fields. After any consumed gesture the view lays out the tracks
 * again and tells the host HermesActivity, then the center listeners, then the range listeners.
 * Tracks added with addItem also become range listeners. restore, resetView and panTo set the
 * state from outside, and release must be the last call.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.geom.MidpointProvider;
import com.garrator.hermes.gesture.ScrollDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * View that draws a timeline.
 * <p>
 * It contains track views to draw the layers and a ruler to draw the time,
 * and handles gestures.
 */
public final class TimelineLayout extends ContainerView implements MidpointProvider {

    private TimelineDragListener dragListener;

    /**
     * The cached width.
     */
    int cachedWidth = 0;

    /**
     * The text size.
     */
    float textSize = 0f;

    /**
     * The track views.
     */
    List items = new ArrayList();

    /**
     * Laid out over the whole view on every pass, while each track gets only a strip 10 x zoom
     * pixels tall.
     */
    private TimeRulerView ruler;

    /**
     * The offset indicating the start of the visible range.
     */
    double rangeStart = 0;

    /**
     * The offset indicating the end of the visible range.
     */
    double rangeEnd = 10;

    /**
     * List of all the classes that need to be notified when the center of the
     * timeline changes.
     */
    List centerListeners = new ArrayList();

    /**
     * List of all the classes that need to be notified when the range of the
     * timeline changes.
     */
    List rangeListeners = new ArrayList();

    /**
     * The vertical scroll.
     */
    double scrollOffset = 0;

    /**
     * Set by restore, because the height may still be 0; the clamp then waits for the first layout
     * with a positive height.
     */
    private boolean needsRescale = false;

    /**
     * The vertical zoom factor.
     */
    double zoom = 1;

    /**
     * Detects drag gestures on the ruler.
     */
    GestureDetector dragDetector;

    private TimelineScaleListener scaleListener;

    private TimelineRangeZoomListener rangeScaleListener;

    /**
     * Fed every touch by onTouchEvent and by handleScale; release clears the pan and drag
     * detectors but keeps this one.
     */
    private ScrollDetector scaleDetector;

    private TimelinePanListener panListener;

    /**
     * Fed every touch by onTouchEvent; handleScroll bypasses it and calls panListener.onScroll
     * directly.
     */
    private GestureDetector panDetector;

    /**
     * Constructor.
     */
    public TimelineLayout(Context context) {
        super(context);
        // The ruler starts as the only child; addItem and removeItem move it back to the end each
        // time.
        ruler = new TimeRulerView(this, context);
        addView(ruler);

        dragListener = new TimelineDragListener(this);
        dragDetector = new GestureDetector(getContext(), dragListener);

        scaleListener = new TimelineScaleListener(this);

        rangeScaleListener = new TimelineRangeZoomListener(this);

        // Both listeners share one detector, so one stream of touches drives both the range-zoom
        // listener and the scale listener.
        scaleDetector = new ScrollDetector(rangeScaleListener, scaleListener);

        panListener = new TimelinePanListener(this);

        panDetector = new GestureDetector(getContext(), panListener);

        // getColor turns the resource id into a colour value first; setBackgroundColor with the
        // raw id would paint the id number as a colour.
        this.setBackgroundColor(context.getResources().getColor(ColorIds.timelineBackground));
    }

    /**
     * Caps only the upper end: total track height (items x zoom x 10) minus the area below the
     * ruler strip, e.g. 20 tracks, zoom 2, height 600, card width 100 gives 400-500, so the cap
     * is 0.
     */
    private void clampScroll(double scroll, int height) {
        // The requested value is stored first and only the upper cap is applied, so a negative
        // scroll stays as given.
        this.scrollOffset = scroll;
        double maxheight = items.size() * zoom * 10
                - (height - getCardWidth());
        // Larger example: 60 tracks at zoom 1, height 600 and card width 100 give 600 - 500 = 100,
        // so a request of 250 becomes 100.
        maxheight = maxheight < 0 ? 0 : maxheight;
        if (scrollOffset > maxheight) {
            scrollOffset = maxheight;
        }
    }

    /**
     * Notify the activity that this view's properties have changed.
     */
    private void notifyHost() {
        // The context must be the HermesActivity; any other Context makes this cast throw.
        HermesActivity p = (HermesActivity) getContext();
        p.setOffset(rangeStart, rangeEnd);
        p.setZoom(zoom);
        p.setVerticalOrigin(scrollOffset);
    }

    /**
     * Notify all listeners that the center value has been changed.
     */
    private void notifyCenter() {
        // Midpoint of the visible range, e.g. 0..10 gives 5.
        double c = (rangeStart + rangeEnd) / 2d;
        // Listeners run in the order they were added, all with the same midpoint.
        for (Iterator i = centerListeners.iterator(); i.hasNext();) {
            CenterChangeListener l = (CenterChangeListener) i.next();
            l.onCenterChanged(c);
        }
    }

    /**
     * Notify all listeners that the range has been changed.
     */
    private void notifyRange() {
        // Tracks added by addItem are in this list, so they get the new bounds here along with any
        // other range listener.
        for (Iterator i = rangeListeners.iterator(); i.hasNext();) {
            RangeChangeListener l = (RangeChangeListener) i.next();
            l.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * The value notifyCenter sends, e.g. a range 4..8 gives 6.
     */
    @Override
    public final double midpoint() {
        return (rangeEnd + rangeStart) / 2d;
    }

    /**
     * Pan the view so the given timepoint becomes the new center.
     * 
     * @param offset
     *            The time offset to center on.
     */
    public final void panTo(double offset) {
        // Both ends move by the same distance, so the span is kept, e.g. 0..10 panned to 20
        // becomes 15..25.
        double oldOffset = midpoint();
        double dist = offset - oldOffset;
        rangeEnd += dist;
        rangeStart += dist;
        invalidate();
        // Laid out directly so the tracks move at once.
        onLayout(true, 0, 0, getWidth(), getHeight());
        // Host first, then center listeners, then range listeners: every gesture path uses the
        // same order.
        notifyHost();
        notifyCenter();
        notifyRange();
    }

    /**
     * Restore a previously saved view.
     */
    public final void restore(double start, double end, double zoom, double offset) {
        this.rangeStart = start;
        this.rangeEnd = end;
        this.zoom = zoom;
        this.clampScroll(offset, getHeight());
        // onLayout clamps again once the height is positive. With 10 tracks, zoom 1, card width
        // 100 and offset 150, a height-0 pass allows up to 100 - (0 - 100) = 200 and keeps 150,
        // and a 300-pixel layout then caps it at 0.
        needsRescale = true;
        // Unlike panTo, restore neither tells the host activity nor forces a layout itself.
        invalidate();
        notifyCenter();
        notifyRange();
    }

    /**
     * Add an item
     */
    public final void addItem(com.garrator.hermes.prompt.view.TimelineView v) {
        items.add(v);
        // Each track is also a range listener and is told the current range immediately.
        rangeListeners.add(v);
        // Every range listener is told, not only the new track.
        notifyRange();
        addView(v);
        // Re-adding the ruler keeps it the last child, so it is drawn above the tracks.
        removeView(ruler);
        addView(ruler);
        // layout
        onLayout(true, 0, 0, getWidth(), getHeight());
    }

    /**
     * Add a listener that will be notified when the center changes.
     */
    public final void addCenterListener(CenterChangeListener listener) {
        // Null listeners are ignored.
        if (listener != null) {
            // The list does not check for duplicates, so a listener added twice is called twice
            // per change.
            centerListeners.add(listener);
        }
    }

    /**
     * Handles the scale gesture results.
     */
    public final boolean handleScale(MotionEvent event) {
        boolean processed = false;
        // Only the scale detector sees this event; unlike in onTouchEvent, the pan detector is not
        // fed.
        processed = scaleDetector.onTouchEvent(event);
        if (processed) {
            invalidate();
            onLayout(true, 0, 0, getWidth(), getHeight());
            notifyHost();
            notifyCenter();
            notifyRange();
        }
        // On false, range, zoom, layout and listeners are all left untouched.
        return processed;
    }

    /**
     * Handles scrolling including the y-scroll.
     * 
     * @return <code>true</code> if the gesture was consumed.
     */
    public final boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Relayout and notifications run even when the scroll was not consumed.
        boolean consumed = false;
        // The pan listener is called directly with the distances the caller already has, without
        // going through panDetector.
        consumed = panListener.onScroll(e1, e2, distanceX, distanceY);
        invalidate();
        onLayout(true, 0, 0, getWidth(), getHeight());
        notifyHost();
        notifyCenter();
        notifyRange();
        return consumed;
    }

    @Override
    public final double getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Remove an item
     */

    public final void removeItem(com.garrator.hermes.prompt.view.TimelineView v) {
        // remove drops the first equal entry. A view not in the list changes nothing here, but the
        // range is still sent and the layout still rerun.
        items.remove(v);
        rangeListeners.remove(v);
        notifyRange();
        removeView(v);
        removeView(ruler);
        addView(ruler);
        // layout
        onLayout(true, 0, 0, getWidth(), getHeight());
    }

    @Override
    public final double getRangeStart() {
        return rangeStart;
    }

    /**
     * Get the cached width of the card bounds.
     */
    public final int getCardWidth() {
        // 0 means not yet known, so the width is read once from the card bounds; textSize is two
        // thirds of it, e.g. 100 gives 66 because the division is integer.
        if (cachedWidth == 0) {
            // If the card bounds are 0 wide, the cache stays 0 and the bounds are read again on
            // the next call.
            cachedWidth = ((HermesActivity) this.getContext()).getCardBounds().width();
            textSize = cachedWidth * 2 / 3;
        }
        return cachedWidth;
    }

    /**
     * Reset the range, zoom and scroll of the timeline to their defaults.
     */
    public final void resetView() {
        rangeStart = 0;
        rangeEnd = 10;
        zoom = 1.0;
        // Set without clampScroll; 0 always lies within the cap, which is never negative.
        scrollOffset = 0;
        // The host activity is not notified here.
        layout(0, 0, getWidth(), getHeight());
        notifyCenter();
        notifyRange();
    }

    /**
     * Free the resources of this view.
     */
    public final void release() {
        // Touch events must not arrive after this, since onTouchEvent uses panDetector.
        for (Iterator i = items.iterator(); i.hasNext();) {
            com.garrator.hermes.prompt.view.TimelineView tl = (com.garrator.hermes.prompt.view.TimelineView) i
                            .next();
            tl.clearListeners();
        }
        // The tracks leave the list but stay as child views.
        items.clear();
        rangeScaleListener = null;
        scaleListener = null;
        centerListeners.clear();
        rangeListeners.clear();
        panDetector = null;
        dragDetector = null;
    }

    /**
     * Perform layout of this and all child markers.
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        double current;
        // Tracks start below the ruler strip, shifted up by the scroll, each 10 x zoom px tall,
        // e.g. card width 100, scroll 30, zoom 2 puts the first track at 70..90.
        int w = r - l;
        // Runs at most once after each restore, on the first pass with a positive height, and uses
        // that height for the cap.
        if (needsRescale && (b - t) > 0) {
            needsRescale = false;
            this.clampScroll(scrollOffset, b - t);
        }
        if (scrollOffset == 0) {
            current = 0;
        } else {
            current = -scrollOffset;
        }
        current += getCardWidth();
        double step = 10 * zoom;
        for (Iterator i = items.iterator(); i.hasNext();) {
            com.garrator.hermes.prompt.view.TimelineView tlv = (com.garrator.hermes.prompt.view.TimelineView) i
                            .next();
            // Tops are truncated to int while current keeps the fraction, e.g. zoom 1.25 and card
            // width 100 give tops 100, 112 and 125.
            tlv.layout(0, (int) current, w, (int) (current + step));
            current += step;
        }
        // The ruler covers the whole view.
        ruler.layout(0, 0, getWidth(), getHeight());
    }

    /**
     * Handle and propagate touch events.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;
        processed = scaleDetector.onTouchEvent(event);
        // The pan detector is called first, so both detectors see every event even when scaling
        // consumed it.
        if (panDetector.onTouchEvent(event) || processed) {
            // A consumed event relays out the tracks and notifies in the same way as panTo.
            processed = true;
            invalidate();
            onLayout(true, 0, 0, getWidth(), getHeight());
            notifyHost();
            notifyCenter();
            notifyRange();
        } else {
            // Reached only when neither detector consumed the event.
            processed = super.onTouchEvent(event);
        }
        return processed;
    }
}
