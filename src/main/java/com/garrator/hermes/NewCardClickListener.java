/*
 * Finishes the menu's activity with RESULT_OK and a brand-new-card result: a generated unnamed
 * postcard name, a null template name and BrandNewCardExtra set to true. The result goes to
 * menu.activity.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class NewCardClickListener implements View.OnClickListener {
   final PostcardTypeMenu menu;
   final PostcardTypeActivity activity;
   NewCardClickListener(PostcardTypeMenu menu, PostcardTypeActivity activity) {
      this.menu = menu;
      this.activity = activity;
   }
   @Override
   public final void onClick(View v) {
      Intent intent = new Intent();
      intent.putExtra("PostcardNameExtra", PostcardPickerActivity.nextUnnamedName(menu.activity));
      // The cast selects the String overload, so the extra is present but holds null.
      intent.putExtra("TemplateNameExtra", (String)null);
      intent.putExtra("BrandNewCardExtra", true);
      menu.activity.setResult(Activity.RESULT_OK, intent);
      menu.activity.finish();
   }
}
