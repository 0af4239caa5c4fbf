package com.garrator.hermes;

import com.garrator.ui.colorpicker.OnColorChangedListener;

final class ColorChangeListener implements OnColorChangedListener {
   final ColorPickerActivity activity;
   ColorChangeListener(ColorPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onColorChanged(int color) {
      // Forwards every colour change from the picker widget straight to the activity.
      activity.onColorChange(color);
   }
}
