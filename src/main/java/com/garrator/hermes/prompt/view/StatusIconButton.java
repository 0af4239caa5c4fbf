/*
 * A label view whose text follows a frozen state. Each draw scales the status icon to the view's
 * width, then chooses the active or normal status label from config.isFrozen() before drawing the
 * text. Pressing the button toggles that state through config, and the matching label appears on
 * the next draw.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.garrator.hermes.DrawableIds;
import com.garrator.hermes.StringIds;
import com.garrator.hermes.canvas.MenuCallback;

/**
 * Icon button whose label follows the overlay's status.
 */
public final class StatusIconButton extends LabelView
{
  public StatusIconButton(Context context, MenuCallback gridModel)
  {
    super(
      context,
      gridModel,
      DrawableIds.statusIcon,
      StringIds.statusLabel,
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
    
    // The icon bitmap is decoded from resources on every draw rather than kept between draws.
    final Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), this.drawableId);
    Matrix m = new Matrix();
   
    // The scale is uniform and based on width only: a 96 px view with a 48 px icon gives 2.0, and
    // the height scales by the same factor, so the icon's height depends on its aspect ratio.
    final float scale = ((float) w) / icon.getWidth();
    m.setScale(scale, scale);
    
    canvas.drawBitmap(icon, m, p);
        
    // The text is set before drawText so that the label always matches the frozen state at the
    // moment of this draw.
    this.text 
    = config.isFrozen()
    ?getContext().getResources().getString( StringIds.statusActiveLabel )
    :getContext().getResources().getString( StringIds.statusLabel );
    
    drawText( canvas );
    
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    final int action = event.getAction();
    // The state toggles only on the press; returning true keeps the rest of the gesture here, so
    // one touch flips the state exactly once.
    if( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
        config.toggleFrozen();
    }
    return true;
  }
}
