/*
 * On click, renames the postcard to the typed text through the activity and closes the dialog. If
 * a postcard with that name already exists, the click does nothing and the dialog stays open.
 */
package com.garrator.hermes;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class NameSubmitListener implements View.OnClickListener
{
    final EditText input;
    final Dialog dialog;
    final HermesActivity activity;
    
    NameSubmitListener(HermesActivity a, EditText i, Dialog d)
    {
        input       = i;
        dialog      = d;
        activity    = a;
    }
    
    @Override
    public final void onClick ( View view )
    {
        String name = input.getText().toString();
        
        if ( PostcardPickerActivity.postcardExists(activity, input.getText().toString()) )
            return;
        
        activity.renamePostcard(name);
        dialog.dismiss();
    }
}
