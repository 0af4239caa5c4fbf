/*
 * Flips the font picker's italic flag on each click, then takes the activity's currentTypeface()
 * and applies it to the preview only when it is not null.
 */
package com.garrator.hermes;

import android.view.View;

// toggle item: font style selection
final class ItalicToggleListener implements View.OnClickListener {
   final FontPickerActivity activity;
   ItalicToggleListener(FontPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      if (activity.italic)
         activity.italic = false;
      else
         activity.italic = true;
      activity.typeface = activity.currentTypeface();
      if (activity.typeface != null) {
         activity.preview.setTypeface(activity.typeface);
      }
   }
}
