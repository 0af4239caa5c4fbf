package com.garrator.colorpicker;

/**
 * Adds an event to the ColorPickerView for changes in the currently
 * chosen color through the SeekBars
 */
public interface ColorChangeListener
{  public void onColorChanged(int color); }
