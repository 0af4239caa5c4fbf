/*
 * Home-button handler that passes activity.currentChapter, read at click time, back to
 * showChapter.
 */
package com.garrator.hermes;

import android.view.View;

final class HelpHomeClickListener implements View.OnClickListener {
   final HelpActivity activity;
   HelpHomeClickListener(HelpActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View view) {
      // Shows the current chapter again rather than moving on.
      activity.showChapter(activity.currentChapter);
   }
}
