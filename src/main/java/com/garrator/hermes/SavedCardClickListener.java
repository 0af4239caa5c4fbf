/*
 * Opens the postcard picker for a result with SavedPostcardRequestExtra true, using request code 2
 * so the menu's activity can tell this reply from a template request, which uses code 1.
 */
package com.garrator.hermes;

import android.content.Intent;
import android.view.View;

final class SavedCardClickListener implements View.OnClickListener {
   final PostcardTypeMenu menu;
   final PostcardTypeActivity activity;
   SavedCardClickListener(PostcardTypeMenu menu, PostcardTypeActivity activity) {
      this.menu = menu;
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      Intent intent = new Intent(menu.activity, PostcardPickerActivity.class);
      intent.putExtra("SavedPostcardRequestExtra", true);
      menu.activity.startActivityForResult(intent, 2);
   }
}
