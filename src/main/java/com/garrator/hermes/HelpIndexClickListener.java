/*
 * Opens the help chapter whose index was fixed at construction by passing it to the help
 * activity's showChapter.
 */
package com.garrator.hermes;

import android.view.View;

final class HelpIndexClickListener implements View.OnClickListener {
  final HelpActivity activity;
  private int index;
  
  public HelpIndexClickListener(HelpActivity helpActivity, int chapter) {
    activity = helpActivity;
    index = chapter;
  }
  
  @Override
  public final void onClick(View view) {
    activity.showChapter(index);
  }
}
