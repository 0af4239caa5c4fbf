/*
 * Maps the tapped row's text to one of three built-in Android typefaces, records the matching
 * family name, then refreshes the preview with the typeface the activity computes.
 */
package com.garrator.hermes;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class FontFamilyClickListener implements AdapterView.OnItemClickListener {
   final FontPickerActivity activity;
   FontFamilyClickListener(FontPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onItemClick(AdapterView parent, View v, int position, long id) {
      String fontChoice = ((TextView)v).getText().toString();
      if (fontChoice == null)
         activity.typeface = null;
      else {
         // Text matching none of the three names changes neither field, so the previous family
         // stays selected.
         if (fontChoice.equals("Android Monospace")) {
            activity.typeface = Typeface.MONOSPACE;
            activity.familyName = "Android Monospace";
         }
         else if (fontChoice.equals("Android Sans Serif")) {
            activity.typeface = Typeface.SANS_SERIF;
            activity.familyName = "Android Sans Serif";
         }
         else if (fontChoice.equals("Android Serif")) {
            activity.typeface = Typeface.SERIF;
            activity.familyName = "Android Serif";
         }
      }
      // The plain family face set above is replaced at once by whatever currentTypeface() returns;
      // unlike the bold and italic toggles, the result is applied even when it is null.
      activity.typeface = activity.currentTypeface();
      activity.preview.setTypeface(activity.typeface);
   }
}
