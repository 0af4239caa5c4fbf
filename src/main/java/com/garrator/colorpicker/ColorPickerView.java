package com.garrator.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garrator.hermes.LayoutIds;

/**
 * Provides a composite of 4 seekbars and an image view for showing the 
 * current color chosen.  Also listens to the slider events and sends the
 * color on to a listener if one is set.
 */
public final class ColorPickerView extends LinearLayout
{
  private SeekBar alphaBar;
  private SeekBar redBar;
  private SeekBar greenBar;
  private SeekBar blueBar;
  private ImageView preview;
  ColorChangeListener listener;

  /**
   * Draws the current color into a new 1x1 bitmap and shows it in the preview. Each call allocates
   * a fresh bitmap.
   */
  final void updatePreview()
  {
    Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    b.setPixel(0, 0, currentColor());
    preview.setImageBitmap(b);
  }

  /**
   * Each bar's progress is used directly as a channel value, so the bars are expected to span
   * 0..255.
   */
  final int currentColor()
  { return Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress()); }

  /**
   * Each setProgress that changes a value fires ColorSeekListener, so a set listener can receive
   * in-between colors, such as one where only alpha has changed so far.
   */
  public final void setColor(final int color)
  {
    alphaBar.setProgress(Color.alpha(color));
    redBar.setProgress(Color.red(color));
    greenBar.setProgress(Color.green(color));
    blueBar.setProgress(Color.blue(color));
    updatePreview();
  }

  public final void setColorChangeListener(ColorChangeListener l) 
  { listener = l; }

  //--------------------------------------------------------------------------------------------------
  /**
   * Creates a new ColorPickerView with a preview for a 1 pixel wide, 1 pixel tall bitmap
   * and 4 seekbars for red, green, blue, and alpha intensity.
   */
  public ColorPickerView(final Context context)
  {
    super(context);
    
    // Inflated with no parent, so the fill-parent params given to addView decide its size.
    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = vi.inflate(LayoutIds.colorPicker, null);
    addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
   
    // One listener is shared by all four bars. It rebuilds the color from every bar, not just the
    // one that moved.
    ColorSeekListener csl = new ColorSeekListener(this);
    
    redBar = (SeekBar) v.findViewById(com.garrator.hermes.ViewIds.redSeekBar);
    redBar.setOnSeekBarChangeListener(csl);
    greenBar = (SeekBar) v.findViewById(com.garrator.hermes.ViewIds.greenSeekBar);
    greenBar.setOnSeekBarChangeListener(csl);
    blueBar = (SeekBar) v.findViewById(com.garrator.hermes.ViewIds.blueSeekBar);
    blueBar.setOnSeekBarChangeListener(csl);
    alphaBar = (SeekBar) v.findViewById(com.garrator.hermes.ViewIds.alphaSeekBar);
    alphaBar.setOnSeekBarChangeListener(csl);
    preview = (ImageView) v.findViewById(com.garrator.hermes.ViewIds.colorPreview);
    
    // Starts as opaque black: alpha 255, red, green and blue 0. No listener is set yet, so no
    // change event is sent.
    setColor(Color.BLACK);
  }

//--------------------------------------------------------------------------------------------------
}
