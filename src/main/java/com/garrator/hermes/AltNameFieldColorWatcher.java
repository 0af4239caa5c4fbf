package com.garrator.hermes;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Same coloring rule as NameFieldColorWatcher, rerun after each edit on the field's full text.
 */
final class AltNameFieldColorWatcher implements TextWatcher
{
    final int validColor;
    final int invalidColor;
    final EditText input;
    final HermesActivity activity;
    final Button button;
    final int invalidButtonColor;
    
    AltNameFieldColorWatcher(HermesActivity a, EditText i, int n, Button b,
                             int m, int bu )
    {
        input               = i;
        validColor          = n;
        button              = b;
        invalidColor        = m;
        invalidButtonColor  = bu;
        activity    = a;
    }

    @Override
    public final void afterTextChanged ( Editable a )
    {
        // An existing postcard name gives validColor on the field and button. Otherwise the field
        // gets invalidColor and the button gets invalidButtonColor.
        if ( PostcardPickerActivity.postcardExists(activity, input.getText().toString()) )
        {
            input.setTextColor(validColor);
            button.setTextColor(validColor);
        } // if
        else
        {
            input.setTextColor(invalidColor);
            button.setTextColor(invalidButtonColor);
        } // else
    } // afterTextChanged()
    
    @Override
    public final void onTextChanged ( CharSequence a, int s, int b, int c )
    { /* no-op */ }
    
    @Override
    public final void beforeTextChanged ( CharSequence a, int b, int c, int d )
    { /* no-op */ }
} // class AltNameFieldColorWatcher
