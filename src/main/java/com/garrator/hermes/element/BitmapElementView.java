/*
 * Shows a Bitmap centered in the view with a rounded outline in the color held in elementType, and
 * draws nothing while the hidden flag is set. Touches go first to a GestureDetector whose
 * GestureListener keeps a reference back to this view and reports long presses to the activity. A
 * null image marks the view as released. The view's context is cast to HermesActivity, so it must
 * be that activity.
 */
package com.garrator.hermes.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.canvas.CenterChangeListener;

/**
 * Element View that displays a Bitmap (Image) for this Element.
 */
public abstract class BitmapElementView extends AbstractElementView {
    Bitmap image = null;
    boolean hidden = false;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context passed in.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(this));


    public BitmapElementView(Context context, int id, Timeline tl, Bitmap image) {
        super(context, id, tl);
        this.image = image;
    }


    @Override
    public final boolean isTransformable() {
        return false;
    }


    @Override
    public final void setHidden(boolean hidden) {
        // The flag is read back by isHidden and hides the drawing while set.
        this.hidden = hidden;
    }


    @Override
    public final boolean isHiddenInStrip() {
        return hidden;
    }


    @Override
    public final boolean isReleased() {
        // release() drops the image.
        return image == null;
    }


    @Override
    public final CenterChangeListener getController() {
        return null;
    }


    @Override
    public final View getView() {
        return this;
    }


    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn while hidden.
        if (!hidden) {
            double width = getWidth();
            double height = getHeight();
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            double imgH = this.image.getWidth();
            double imgV = this.image.getHeight();

            paint.setStyle(Paint.Style.FILL);
            // In a 200-wide view a 120-wide bitmap starts at x = 40; a bitmap wider than the view
            // gets a negative offset and extends equally past both sides.
            canvas.drawBitmap(this.image, (float)((width - imgH) / 2.0), (float)((height - imgV) / 2.0), paint);

            paint.setStrokeWidth(4.0f);
            paint.setColor(elementType);
            paint.setStyle(Paint.Style.STROKE);

            // The 2-pixel inset is half the 4-pixel stroke, so the outline spans 0 to 4 pixels
            // inside each edge.
            canvas.drawRoundRect(new RectF(2.0f, 2.0f, (float)(width - 2.0), (float)(height - 2.0)), 4.0f, 4.0f, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }


    public final void onClicked() {
        HermesActivity activity = (HermesActivity)getContext();
        activity.updateElement(this);
    }
}
