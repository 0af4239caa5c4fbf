package com.garrator.hermes;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
  final HermesActivity activity;
  
  RetryDialogListener(HermesActivity hermesActivity) {
    activity = hermesActivity;
  }
  
  /**
   * Any button reopens the postcard picker so the user can choose again.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.openPostcardPicker();
  }
}
