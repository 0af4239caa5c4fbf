package com.garrator.hermes;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
  final HermesActivity activity;
  
  DeleteConfirmListener(HermesActivity hermesActivity) {
    activity = hermesActivity;
  }
  
  /**
   * Any button deletes the current postcard and shows the most recent other one.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.deleteCurrentPostcard();
  }
}
