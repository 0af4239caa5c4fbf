/*
 * Lets the user edit a single string, starting from the TextExtra value; the OK button hands its
 * click to a listener, and the back key sets a canceled result before closing.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

/**
 * This activity provides a simple text field to the user for entry of a string.
 */
public class PlainTextPickerActivity extends Activity
{
  EditText textField;

  @Override
  public void onBackPressed()
  {
    Intent i = new Intent();
    this.setResult(RESULT_CANCELED, i);
    finish();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.plainTextPicker);

    // A missing extras bundle or view throws inside this block and is swallowed, leaving the field
    // empty while the OK button is still wired.
    try
    {
      textField = (EditText) findViewById(ViewIds.plainTextField);
      Bundle b = getIntent().getExtras();
      textField.setText(b.getString("TextExtra"));
    } catch (Exception ex)
    { /* Fall through */
    }
    Button b = (Button) findViewById(ViewIds.plainTextOkButton);
    b.setOnClickListener(new PlainTextOkListener(this));
  };
}
