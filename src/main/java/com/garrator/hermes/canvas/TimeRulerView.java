/*
 * Draws a ruler strip for the timeline: a background band as tall as the card width, an optional
 * vertical line through the middle, and optional labels for the range start, midpoint and end,
 * controlled by the parent MenuCallback's visibility flags. Touches go first to the timeline's
 * drag detector.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;

final class TimeRulerView extends View {
    final TimelineLayout timeline;

    Typeface typeface = null;

    /**
     * Constructor.
     */
    public TimeRulerView(TimelineLayout timeline, Context context) {
        super(context);
        this.timeline = timeline;
        // A null context falls back to a plain sans-serif face; otherwise the context must be a
        // HermesActivity.
        typeface = context != null ? ((HermesActivity) context).getIconTypeface() : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    /**
     * Draw the ruler.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width: the x of the centre line and the left edge of the centre label.
        int w = this.getWidth() / 2;
        int h = this.getHeight();

        Paint p = new Paint();
        Resources res = this.getContext().getResources();
        int backgroundColor = res.getColor(ColorIds.rulerBackground);
        int lineColor = res.getColor(ColorIds.rulerLine);

        p.setStyle(Paint.Style.FILL);
        p.setColor(backgroundColor);
        // The background strip is only as tall as the card width, while the line runs the full
        // height.
        canvas.drawRect(new Rect(0, 0, getWidth(), timeline.getCardWidth()), p);

        // First draw the line
        p.setColor(lineColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setTypeface(typeface);

        // The timeline's parent must implement MenuCallback; with labels hidden, drawing stops
        // after the line.
        MenuCallback menu = (MenuCallback) timeline.getParent();
        if (menu.isRulerVisible())
            canvas.drawLine(w, 0, w, h, p);
        if (!menu.isLabelsVisible())
            return;

        // Draw the text
        p.setTextSize(timeline.textSize);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setAntiAlias(true);

        String seconds = getContext().getResources().getString(StringIds.timeUnit);
        String end = ((int) timeline.rangeEnd) + " " + seconds;
        // Labels are truncated to whole numbers, so a range of 10.0 to 25.0 shows 10, 17 and 25.
        String center = ((int) ((timeline.rangeStart + timeline.rangeEnd) / 2d)) + " " + seconds;
        String start = ((int) timeline.rangeStart) + " " + seconds;

        // The end label's bounds give the height used to centre all labels in a band of
        // cachedWidth (cachedWidth 60 and height 20 put the baseline at 40), and its right edge
        // places the end label 2 pixels from the view's edge.
        Rect bounds = new Rect();
        p.getTextBounds(end, 0, end.length(), bounds);

        int height = bounds.height();

        // First draw the start value
        canvas.drawText(start, 2, (timeline.cachedWidth + height) / 2, p);

        // Second, draw the center value, that is slightly horizontally offset
        canvas.drawText(center, w + 2, (timeline.cachedWidth + height) / 2, p);

        // Thirdly, draw the end value
        canvas.drawText(end, getWidth() - bounds.right - 2, (timeline.cachedWidth + height) / 2, p);

    } // draw

    /**
     * Handle touch events.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Events the drag detector does not consume fall through to the default View handling.
        if (timeline.dragDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
