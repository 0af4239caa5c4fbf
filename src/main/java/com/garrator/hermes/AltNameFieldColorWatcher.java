/*
 * Recolors a name field and its button as the user types, so that a name already used by a
 * postcard stands out in the conflict color. The postcard check runs against the activity after
 * every edit. The other two TextWatcher callbacks do nothing.
 */
package com.garrator.hermes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class AltNameFieldColorWatcher implements TextWatcher
{
    final int conflictColor;
    final int acceptColor;
    final EditText input;
    final HermesActivity activity;
    final Button button;
    final int acceptButtonColor;
    
    /**
     * The parameter order differs from the field order: conflictColor comes before the button, and
     * the two accept colors follow it.
     */
    AltNameFieldColorWatcher(HermesActivity activity, EditText input, int conflictColor, Button button,
                             int acceptColor, int acceptButtonColor )
    {
        this.input               = input;
        this.conflictColor       = conflictColor;
        this.button              = button;
        this.acceptColor         = acceptColor;
        this.acceptButtonColor   = acceptButtonColor;
        this.activity    = activity;
    }

    @Override
    public final void afterTextChanged ( Editable a )
    {
        // An existing postcard name gives conflictColor on the field and button. Otherwise the field
        // gets acceptColor and the button gets acceptButtonColor.
        if ( PostcardPickerActivity.postcardExists(activity, input.getText().toString()) )
        {
            // The field and the button take the same conflict value, while the accept case below
            // uses a separate color for each.
            input.setTextColor(conflictColor);
            button.setTextColor(conflictColor);
        } // if
        else
        {
            input.setTextColor(acceptColor);
            button.setTextColor(acceptButtonColor);
        } // else
    } // afterTextChanged()
    
    /**
     * Only afterTextChanged reacts; this method and beforeTextChanged are empty because
     * TextWatcher requires them.
     */
    @Override
    public final void onTextChanged ( CharSequence a, int s, int b, int c )
    { /* no-op */ }
    
    @Override
    public final void beforeTextChanged ( CharSequence a, int b, int c, int d )
    { /* no-op */ }
} // class AltNameFieldColorWatcher
