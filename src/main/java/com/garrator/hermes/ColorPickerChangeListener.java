/*
 * Forwards each color reported by the color picker widget to the activity's static showColor,
 * passing this listener's activity.
 */
package com.garrator.hermes;

final class ColorPickerChangeListener implements com.garrator.colorpicker.ColorChangeListener {
   final ColorPickerActivity activity;
   ColorPickerChangeListener(ColorPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onColorChanged(int color) {
      ColorPickerActivity.showColor(activity, color);
   }
}
