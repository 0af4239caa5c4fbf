/*
 * Dialog button handler that ignores which button fired and cancels the dialog, which also runs
 * any cancel listener set on it before dismissing.
 */
package com.garrator.hermes;

import android.content.DialogInterface;

final class CancelAlertDialogListener implements DialogInterface.OnClickListener {
  final HermesActivity activity;
  
  CancelAlertDialogListener(HermesActivity hermesActivity) {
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
