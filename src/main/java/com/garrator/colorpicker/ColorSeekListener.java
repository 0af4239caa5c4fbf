package com.garrator.colorpicker;

import android.widget.SeekBar;

/**
 * Used by the ColorPickerView widget to listen for changes in 
 * the color of the SeekBars that compose the red, green, blue, and 
 * alpha channels.
 */
final class ColorSeekListener implements SeekBar.OnSeekBarChangeListener 
{
  final ColorPickerView owner;
  
  ColorSeekListener(final ColorPickerView cpw) 
  { owner = cpw; }

  /**
   * Runs for user drags and for programmatic setProgress alike. fromUser is ignored, so setColor
   * also notifies the listener.
   */
  @Override
  public final void onProgressChanged(final SeekBar host, final int progress, final boolean fromUser)
  { 
    owner.updatePreview();
    if (owner.listener != null)
      owner.listener.onColorChanged(owner.currentColor());
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) 
  {
    // Nothing to do here
  }

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) 
  {
    // Nothing to do here
  }
}
