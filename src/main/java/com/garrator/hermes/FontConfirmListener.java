/*
 * Packs the font picker's choices into a result intent and finishes with RESULT_OK: preview text,
 * family name, a style index built from the bold and italic flags, size and color.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FontConfirmListener implements View.OnClickListener {
   final FontPickerActivity activity;
   FontConfirmListener(FontPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      Intent intent = new Intent();
      intent.putExtra("TextExtra", activity.preview.getText().toString());
      intent.putExtra("TypefaceFamilyExtra", activity.familyName);
      // Bold and italic travel as one combined style value from styleIndex rather than as two
      // booleans.
      intent.putExtra("StyleExtra", FontPickerActivity.styleIndex(activity.bold, activity.italic));
      intent.putExtra("SizeExtra", activity.textSize);
      intent.putExtra("ColorExtra", activity.color);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
   }    
}
