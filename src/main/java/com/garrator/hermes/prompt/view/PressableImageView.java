/*
 * Base image view for the prompt bar's arrows and decorations. It decodes a normal bitmap and, for
 * positive ids, a pressed one, and installs a touch listener that toggles the pressed flag. draw
 * uses the pressed bitmap only while pressed and only if it was decoded, and scales it to the
 * view's height.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garrator.hermes.canvas.MenuCallback;

class PressableImageView extends LabelView {

    final PromptTemplateView owner;

    public PressableImageView(PromptTemplateView owner, Context context, MenuCallback config, int normalResourceId, int pressedResourceId) {
        super(context, config, normalResourceId);
        this.owner = owner;
        this.config = config;
        this.drawableId = normalResourceId;
        this.normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), this.drawableId);
        // A pressed id of 0 means none. A decode failure is swallowed and leaves pressedBitmap
        // null, so draw falls back to the normal image.
        if (pressedResourceId > 0) {
            try {
                this.pressedBitmap = BitmapFactory.decodeResource(getContext().getResources(), pressedResourceId);
            } catch (Throwable ignore) {}
        }
        this.setOnTouchListener(new PressableTouchListener(this, this.owner));
    }


    /**
     * Size of the unscaled normal bitmap. The bar's onLayout uses it to size the arrows and
     * decorations.
     */
    public final Rect getBitmapBounds() {
        int width = this.normalBitmap.getWidth();
        int height = this.normalBitmap.getHeight();
        return new Rect(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        int height = this.getHeight();
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        final Matrix matrix = new Matrix();
        Bitmap bitmap = this.normalBitmap;
        if (this.pressed && this.pressedBitmap != null) {
            bitmap = this.pressedBitmap;
        }
        // Uniform scale to fit the height: a 40-pixel-high bitmap in an 80-pixel-high view gets
        // ratio 2.0, which doubles its width too.
        final float heightRatio = (float) height / bitmap.getHeight();
        matrix.setScale(heightRatio, heightRatio);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    protected Bitmap normalBitmap = null;
    protected Bitmap pressedBitmap = null;
    protected boolean pressed = false;
}
