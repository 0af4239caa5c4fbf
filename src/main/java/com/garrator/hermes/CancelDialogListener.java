/*
 * Cancels its dialog on each click of the attached view, which also fires any cancel listener the
 * dialog has, unlike dismiss.
 */
package com.garrator.hermes;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener
{
    final Dialog dialog;
    final HermesActivity activity;
    
    CancelDialogListener(HermesActivity a, Dialog d)
    {
        dialog = d;
        activity    = a;
    }

    @Override
    public final void onClick (View view)
    {
        dialog.cancel();
    }
} // class CancelDialogListener
