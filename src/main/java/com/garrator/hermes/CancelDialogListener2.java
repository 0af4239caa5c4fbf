package com.garrator.hermes;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
  final HermesActivity activity;
  
  CancelDialogListener2(HermesActivity hermesActivity) {
    activity = hermesActivity;
  }
  
  /**
   * Any button, whatever its index, just cancels the dialog.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
