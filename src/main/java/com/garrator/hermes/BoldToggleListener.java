/*
 * Flips the font picker's bold flag on each click, then asks the activity for its current typeface
 * and shows it in the preview.
 */
package com.garrator.hermes;

import android.view.View;

final class BoldToggleListener implements View.OnClickListener {
   final FontPickerActivity activity;
   BoldToggleListener(FontPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      if (activity.bold)
         activity.bold = false;
      else
         activity.bold = true;
      activity.typeface = activity.currentTypeface();
      // A null typeface leaves the preview showing its previous face.
      if (activity.typeface != null) {
         activity.preview.setTypeface(activity.typeface);
      }
   }
}
