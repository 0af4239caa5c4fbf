package com.garrator.hermes;

final class ColorChangeListener implements com.garrator.colorpicker.ColorChangeListener {
   final ColorPickerActivity activity;
   ColorChangeListener(ColorPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onColorChanged(int color) {
      // Forwards every colour change from the picker widget straight to the activity.
      ColorPickerActivity.showColor(activity, color);
   }
}
