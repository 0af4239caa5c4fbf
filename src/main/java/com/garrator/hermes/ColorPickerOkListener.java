/*
 * On OK, returns the activity's current color to the caller under the ColorExtra key with
 * RESULT_OK, then closes the color picker.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ColorPickerOkListener implements View.OnClickListener {
   final ColorPickerActivity activity;
   ColorPickerOkListener(ColorPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View view) {
      Intent intent = new Intent();
      // FontColorClickListener sends the starting color under this same key.
      intent.putExtra("ColorExtra", activity.currentColor);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
   }
}
