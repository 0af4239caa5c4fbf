/*
 * Returns the text field's current contents under TextExtra with RESULT_OK and closes the
 * plain-text picker.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class PlainTextOkListener implements View.OnClickListener {
   final PlainTextPickerActivity activity;
   PlainTextOkListener(PlainTextPickerActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      Intent intent = new Intent();
      intent.putExtra("TextExtra", activity.textField.getText().toString());
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
   }
}
