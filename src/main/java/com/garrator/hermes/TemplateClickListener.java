/*
 * Opens the postcard picker for a result with PostcardTemplateRequestExtra true and request code
 * 1, so the reply can be told apart from the saved-postcard request, which uses code 2.
 */
package com.garrator.hermes;

import android.content.Intent;
import android.view.View;

final class TemplateClickListener implements View.OnClickListener {
   final PostcardTypeMenu menu;
   final PostcardTypeActivity activity;
   TemplateClickListener(PostcardTypeMenu menu, PostcardTypeActivity activity) {
      this.menu = menu;
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      Intent intent = new Intent(menu.activity, PostcardPickerActivity.class);
      intent.putExtra("PostcardTemplateRequestExtra", true);
      menu.activity.startActivityForResult(intent, 1);
   }
}
