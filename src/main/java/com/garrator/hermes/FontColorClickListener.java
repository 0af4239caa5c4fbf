/*
 * Opens the color picker for a result, seeded with the font picker's current color under
 * ColorExtra; request code 1 marks the reply in the activity's result callback.
 */
package com.garrator.hermes;

import android.content.Intent;
import android.view.View;

final class FontColorClickListener implements View.OnClickListener {
   final FontPickerActivity activity;
   FontColorClickListener(FontPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View view) {
      Intent intent = new Intent(activity, ColorPickerActivity.class);
      intent.putExtra("ColorExtra", activity.color);
      activity.startActivityForResult(intent, 1);
   }
}
