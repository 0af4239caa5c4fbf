/*
 * Click handler that starts HelpActivity with the about-info activity as the Context, so the help
 * screen opens above it in that activity's task.
 */
package com.garrator.hermes;

import android.content.Intent;
import android.view.View;

/**
 * Opens the help from the info tab of the about screen.
 */
final class AboutInfoClickListener implements View.OnClickListener {
   final AboutInfoActivity activity;

   AboutInfoClickListener(AboutInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      activity.startActivity(new Intent(activity, HelpActivity.class));
   }
}
