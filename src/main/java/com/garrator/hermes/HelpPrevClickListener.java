/*
 * Previous-button handler; like the next button it only forwards a chapter, so the chapter order
 * and what happens before the first chapter are kept in HelpActivity.
 */
package com.garrator.hermes;

import android.view.View;

/**
 * Click handler that moves the help screen back to the previous chapter.
 */
final class HelpPrevClickListener implements View.OnClickListener {
  final HelpActivity activity;
  
  HelpPrevClickListener(HelpActivity helpActivity) {
    activity = helpActivity;
  }
  
  /**
   * Reads activity.prevChapter at click time, not when the listener is built.
   */
  @Override
  public final void onClick(View view) {
    activity.showChapter(activity.prevChapter);
  }
}
