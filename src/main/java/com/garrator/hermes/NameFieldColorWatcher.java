package com.garrator.hermes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Recolors the name field and its button after every edit, checking the field's whole current text
 * rather than the Editable passed in.
 */
final class NameFieldColorWatcher implements TextWatcher
{
    final int conflictColor;
    final int acceptColor;
    final EditText input;
    final HermesActivity activity;
    final Button button;
    final int acceptButtonColor;
    
    NameFieldColorWatcher(HermesActivity activity, EditText input, int conflictColor, Button button, int acceptColor,
                          int acceptButtonColor )
    {
        this.input               = input;
        this.conflictColor       = conflictColor;
        this.button              = button;
        this.acceptColor         = acceptColor;
        this.acceptButtonColor   = acceptButtonColor;
        this.activity    = activity;
    }

    @Override
    public final void afterTextChanged ( Editable editable )
    {
        // A name that already exists as a postcard gets conflictColor on both views. Any other name
        // gets acceptColor on the field and acceptButtonColor on the button.
        if ( PostcardPickerActivity.postcardExists(activity, input.getText().toString()) )
        {
            input.setTextColor(conflictColor);
            button.setTextColor(conflictColor);
        } // if
        else
        {
            input.setTextColor(acceptColor);
            button.setTextColor(acceptButtonColor);
        } // else
    } // afterTextChanged()
    
    @Override
    public final void onTextChanged ( CharSequence a, int s, int b, int c )
    { /* no-op */ }
    
    @Override
    public final void beforeTextChanged ( CharSequence a, int b, int c, 
                                         int d )
    { /* no-op */ }
} // class NameFieldColorWatcher
