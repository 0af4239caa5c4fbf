/*
 * Message box overlay drawn centred over a PanelListView as a rounded translucent panel holding
 * the message and an italic prompt. The first finger-down hides it and queues its follow-up
 * overlay on the owner as a pending row, so overlays can chain one after another. Every other
 * touch action is reported as unhandled and leaves the box showing. The panel size is worked out
 * from the view's dimensions on every draw.
 */
package com.garrator.hermes.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.xml.TextFitter;

import java.util.ArrayList;
import java.util.List;

public final class TapMessageView extends OverlayView {

	final PanelListView owner;

	private boolean visible = true;

	private OverlayView next = null;
	private String message = "Hello from Acme!!!";
	private String prompt = "Tap to continue...";
	private int left = 2;
	private int top = 2;
	private int right = 2;
	private int bottom = 2;

	private int borderColor = Color.BLACK;
	private int offsetX = 0;
	private int offsetY = 0;

	private ArrayList lines = null;

	public TapMessageView(PanelListView screen, Context context, String msg, OverlayView next) {

		super(screen, context);

		this.owner = screen;
		this.lines = new ArrayList();

		borderColor = context.getResources().getColor(ColorIds.borderColor);

		this.message = msg;
		this.next = next;

	}

	/**
	 * Only ACTION_DOWN dismisses the box; calling clearNext beforehand stops it from queueing a
	 * follow-up.
	 */
	public void handleTouch(MotionEvent event, TouchResult result) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			visible = false;

			if (this.next != null) {
				owner.addPendingRow(this.next);
			}

			result.setHandled(true);
		}
		else {
			result.setHandled(false);
		}
	}

	public void addLines(List msgLines) {
		if (msgLines == null) return;

		for (Object msgLine : msgLines) {
			this.lines.add(msgLine);
		}
	}

	public void setVisible(boolean vis) {
		visible = vis;
	}

	public boolean isVisible() {
		return visible;
	}

	public void clearNext() {
		this.next = null;
	}

	public List getMessages() {
		ArrayList msgs = new ArrayList();
		msgs.add(message);
		return msgs;
	}

	public boolean isShowing() {

		return visible;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (!visible) return;

		// Background rectangle

		super.onDraw(canvas);

		int cw = getWidth();
		int ch = getHeight();
		// w and h are the long and short sides, so the box keeps the same size whether the view is
		// in portrait or landscape.
		int w = (cw > ch) ? cw : ch;
		int h = (cw < ch) ? cw : ch;

		// A long side of 800 px or less gets a half-width box and a longer one gets a third,
		// capped at the short side. For example, 1280x720 gives boxWidth 426 and boxHeight 360.
		int boxWidth = w / ((w <= 800) ? 2 : 3);
		if (boxWidth > h) boxWidth = h;
		int boxHeight = h / ((h <= 720) ? 2 : 3);

		// These become margins from each view edge, with any odd pixel going to right or bottom,
		// and are then passed below as insets.
		left = (cw - boxWidth) / 2;
		right = cw - boxWidth - left;
		top = (ch - boxHeight) / 2;
		bottom = ch - boxHeight - top;

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(0xddbbbbbb);
		paint.setStyle(Paint.Style.FILL);

		RectF rectangle = new RectF(left, top, left + boxWidth, top + boxHeight);
		canvas.drawRoundRect(rectangle, 10, 10, paint);

		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		canvas.drawRoundRect(rectangle, 10, 10, paint);

		// After the inset maths, the message band runs from one fifth to three fifths of the box
		// height, which keeps it above the prompt.
		int msgTop = boxHeight / 5;
		int msgHeight = 2 * boxHeight / 5;

		Typeface typeface = owner.listener.getTypeface();

		// The text size is measured from the lines given to addLines, but the text actually drawn
		// is the message string.
		float textSize = PanelListView.measureTextSize(lines, typeface, getWidth(), getHeight(), left + 10, top + msgTop, right + 10, bottom + msgHeight);

		TextFitter.drawTextFixedSize(canvas, message, typeface, textSize, Paint.Align.LEFT, getWidth(), getHeight(), left + 10, top + msgTop, right + 10, bottom + msgHeight, borderColor);

		// The prompt sits 10 px into the bottom fifth of the box, with a 10 px bottom inset.
		int pmTop = 4 * boxHeight / 5 + 10;
		TextFitter.drawCenteredText(canvas, prompt, Typeface.create(typeface, Typeface.ITALIC), getWidth(), getHeight(), Typeface.ITALIC, left + 10, top + pmTop, right + 10, bottom + 10, borderColor);

	}

	public String toString() {
		return message;
	}
}
