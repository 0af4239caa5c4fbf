/*
 * Next-button handler; it only passes a chapter to showChapter, so what counts as next, and what
 * happens past the last chapter, is decided in HelpActivity.
 */
package com.garrator.hermes;

import android.view.View;

/**
 * Click handler that moves the help screen forward to the next chapter.
 */
final class HelpNextClickListener implements View.OnClickListener {
  final HelpActivity activity;
  
  HelpNextClickListener(HelpActivity helpActivity) {
    activity = helpActivity;
  }
  
  /**
   * Reads activity.nextChapter at click time, so it follows later chapter changes.
   */
  @Override
  public final void onClick(View view) {
    activity.showChapter(activity.nextChapter);
  }
}
