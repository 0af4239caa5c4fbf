/*
 * Cancels the dialog it was built with on every click, so the dialog runs its cancel path rather
 * than a plain dismiss.
 */
package com.garrator.hermes;

import android.app.Dialog;
import android.view.View;

final class AltCancelDialogListener implements View.OnClickListener
{
    final Dialog dialog;
    final HermesActivity activity;
    
    AltCancelDialogListener(HermesActivity a, Dialog d)
    {
        activity    = a;
        dialog      = d;
    }

    @Override
    public final void onClick (View view)
    {
        dialog.cancel();
    }

} // class AltCancelDialogListener
