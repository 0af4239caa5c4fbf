/*
 * Draws the ruler toggle and flips the ruler on release. Each draw decodes the inherited
 * drawableId and scales it by view width over icon width. While the activity has no active
 * selection, the icon is painted through a zero-saturation filter and the alternate inactive label
 * is shown. Otherwise the icon is drawn in color with the alternate label. onTouchEvent claims
 * ACTION_DOWN and calls config.toggleRuler() on ACTION_UP.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.HermesActivity;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Toggle button whose icon is drawn in grayscale,
 * with its alternate label, while the activity's
 * selection is not active.
 */
public final class RulerToggleButton extends LabelView
{
  public RulerToggleButton(Context context, MenuCallback gridModel)
  {
    super(
      context,
      gridModel,
      DrawableIds.grayscaleToggleAltIcon,
      StringIds.grayscaleToggleAltLabel,
      (gridModel != null) ? gridModel.getTypeface() : Typeface.create( Typeface.SANS_SERIF, Typeface.NORMAL )
    );
  }

  @Override
  public final void draw(Canvas canvas)
  {
    int w = getWidth();
    
    Paint p = new Paint();
    p.setStyle(Paint.Style.FILL);
    p.setAntiAlias(true);
    
    p.setColor(this.backgroundColor);
    
    final Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), this.drawableId);
    Matrix m = new Matrix();
   
    // One factor for both axes keeps the aspect ratio; a 120 px view with a 40 px icon scales by
    // 3.
    final float scale = ((float) w) / icon.getWidth();
    m.setScale(scale, scale);
    
    // Draw the icon in grayscale while the selection is not active
    final boolean selectionInactive = !((HermesActivity) getContext()).isSelectionActive();
    
    // Saved so the filter can be restored right after the icon is drawn.
    ColorFilter savedFilter = p.getColorFilter();
    
    if(selectionInactive) {
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 turns each pixel into its gray luminance value.
        cm.setSaturation(0f);
        p.setColorFilter(new ColorMatrixColorFilter(cm));        
    }
    
    canvas.drawBitmap(icon, m, p);
    p.setColorFilter(savedFilter);
    
    this.text 
    = selectionInactive
    ?getContext().getResources().getString( StringIds.grayscaleToggleAltInactiveLabel )
    :getContext().getResources().getString( StringIds.grayscaleToggleAltLabel );
    
    drawText( canvas );
    
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    // Stays false for moves and other actions, which this view reports unhandled.
    boolean rc = false;
    int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
        // nop
        rc = true;
        break;
    
      case MotionEvent.ACTION_UP:
        config.toggleRuler();
        rc = true;
        break;
    }
    return rc;
  }
}
