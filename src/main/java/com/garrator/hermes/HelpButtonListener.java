package com.garrator.hermes;

import android.view.View;

final class HelpButtonListener implements View.OnClickListener {
   final HelpActivity activity;
   HelpButtonListener(HelpActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View view) {
      // Shows the current chapter again rather than moving on.
      activity.showChapter(activity.currentChapter);
   }
}
