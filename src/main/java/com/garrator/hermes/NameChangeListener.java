/*
 * On click, saves the current postcard, switches the activity to the typed name, saves again, then
 * closes the dialog. A name that matches an existing postcard changes nothing and leaves the
 * dialog open.
 */
package com.garrator.hermes;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class NameChangeListener implements View.OnClickListener
{
    final EditText input;
    final Dialog dialog;
    final HermesActivity activity;
    
    NameChangeListener(HermesActivity a, EditText i, Dialog d)
    {
        input = i;
        dialog = d;
        activity    = a;
    }
    
    @Override
    public final void onClick ( View view )
    {
        String name = input.getText().toString();
        
        if ( PostcardPickerActivity.postcardExists(activity, name) )
            return;
        
        activity.savePostcard(activity.getPostcardPath(), activity.postcardState, false);
        activity.postcardName = name;
        // The first save ran with the old postcardName; this one uses the path getPostcardPath
        // gives after the change.
        activity.savePostcard(activity.getPostcardPath(), activity.postcardState, false);
        dialog.dismiss();
    }
}
