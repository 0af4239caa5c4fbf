/*
 * Applies a size chosen in a spinner to the font picker: the row's text is parsed as a float,
 * stored on the activity and set on the preview.
 */
package com.garrator.hermes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class FontSizeSelectedListener implements AdapterView.OnItemSelectedListener {
   final FontPickerActivity activity;
   private boolean ignoreNextSelection;
   FontSizeSelectedListener(FontPickerActivity activity) {
      this.activity = activity;
      // Starts true so the first onItemSelected call, such as the one for the spinner's initial
      // selection, leaves textSize untouched.
      ignoreNextSelection = true;
   }
   @Override
   public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
      if (ignoreNextSelection) {
         ignoreNextSelection = false;
      }
      else {
         final CharSequence value = ((TextView)v).getText();
         // Row text must parse as a float, e.g. "14" gives 14.0f.
         activity.textSize = Float.parseFloat(value.toString());
         activity.preview.setTextSize(activity.textSize);
      }
   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
