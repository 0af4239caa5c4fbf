/*
 * Draws the prompt bar's speech bubble. It paints a nine-patch background, swapped for a pressed
 * version while the view is pressed and inset top and bottom, then centres the current text over
 * it through TextFitter. Its static measureMaxWidth lets the bar size the bubble to the widest of
 * all prompt texts at one shared font size.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.xml.TextFitter;

import java.util.Iterator;
import java.util.List;

final class PromptTextView extends View {

    public PromptTextView(Context context, String text, Typeface typeface) {
        super(context);
        this.text = text;
        this.typeface = typeface;
        textColor = context.getResources().getColor(ColorIds.promptText);
    }

    public static int measureMaxWidth(List texts, Typeface typeface, int maxWidth, int maxHeight) {
        // Starts at 100 and keeps the smallest size TextFitter fits for any text, so every prompt
        // is later measured at one common size. With an empty list it stays 100.
        float maxFontSize = 100;
        for (Iterator iter = texts.iterator(); iter.hasNext();) {
            final String text = (String) iter.next();
            float fontSize = TextFitter.fitTextSize(text, typeface, maxWidth, maxHeight,
                    cornerRadius, paddingLeft, paddingTop,
                    paddingRight, paddingBottom);
            if (fontSize < maxFontSize)
                maxFontSize = fontSize;
        }
        int bestWidth = -1;
        for (Iterator iter = texts.iterator(); iter.hasNext();) {
            final String text = (String)iter.next();
            int width = -1;
            final int left = paddingLeft;
            final int right = paddingRight;
            if (maxWidth > 0 && text != null && typeface != null) {
                // Width left for glyphs once the left and right padding are removed. With a
                // maxWidth of 200 and 8 on each side it is 184.
                final int safeMaxWidth = maxWidth - (left+right);
                Paint paint = new Paint();
                int linesRequired = TextFitter.countLines(text, typeface, maxFontSize, safeMaxWidth);
                // A line count of zero or less marks the text as unmeasurable, giving width -1.
                if (linesRequired <= 0) {
                    width = -1;
                }
                else {
                    width = 0;
                    paint.setTextSize(maxFontSize);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setAntiAlias(true);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTypeface(typeface);
                    final String[] split = TextFitter.wrapText(text, text.length(), typeface, maxFontSize, safeMaxWidth);
                    if (split != null && split.length > 0) {
                        // Only the first linesRequired pieces of the wrap are measured. The widest
                        // glyph bounds plus the padding becomes this text's width.
                        for (int i = 0; i < linesRequired; i++) {
                            final Rect bounds = new Rect();
                            paint.getTextBounds(split[i], 0, split[i].length(), bounds);
                            if (bounds.width() > width) {
                                width = bounds.width();
                            }
                        }
                        width += left + right;
                    }
                    else
                        width = -1;
                }
            }
            // The result is the widest text. It is -1 when none could be measured, as with an
            // empty list, a null typeface or a maxWidth of 0, and the layout then gives the bubble
            // all the space.
            if (width > bestWidth) {
                bestWidth = width;
            }
        }
        return bestWidth;
    }

    /**
     * Only stores the text and does not request a redraw; the bar calls relayout after each call.
     */
    public final void setText(String text) {
        this.text = text;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Resources resources = this.getContext().getResources();
        NinePatchDrawable drawable;
        if (this.isPressed()) {
            drawable = (NinePatchDrawable)resources.getDrawable(DrawableIds.promptBubblePressed);
        } else {
            drawable = (NinePatchDrawable)resources.getDrawable(DrawableIds.promptBubble);
        }
        if (drawable != null) {
            // The bubble spans the full width but leaves topInset and bottomInset pixels clear
            // above and below.
            drawable.setBounds(0, topInset, this.getWidth(), this.getHeight() - bottomInset);
            drawable.draw(canvas);
        }
        // draw the text on top
        TextFitter.drawCenteredText(canvas, this.text, this.typeface,
                this.getWidth(), this.getHeight(),
                cornerRadius, paddingLeft, paddingTop,
                paddingRight, paddingBottom,
                textColor);
    }

    String text;
    Typeface typeface;
    int topInset = 4;
    int bottomInset = 4;

    int textColor = Color.BLACK;
    int pressedTextColor = -16742145;
    int highlightColor = Color.BLACK;

    static int cornerRadius = 3;
    static int paddingLeft = 8;
    static int paddingTop = 8;
    static int paddingRight = 8;
    static int paddingBottom = 8;
}
