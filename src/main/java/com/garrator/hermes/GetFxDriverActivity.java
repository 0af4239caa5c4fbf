/*
 * Asks the user to install or update the FxDriver app and finishes with RESULT_OK once an
 * installed version code of at least 11 is found. onCreate picks the prompt text from the install
 * state, and onResume checks again each time the screen returns to the foreground, such as after
 * the user comes back from installing.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.garrator.mprcdFxDriver.FxDriverUser;

/**
 * Prompts the user to install or update the FxDriver app, and finishes with
 * RESULT_OK once a version code of at least 11 is installed.
 */
public class GetFxDriverActivity extends Activity
{
  Button fxButton;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.getFxDriver);
    fxButton = (Button) findViewById(ViewIds.fxDriverButton);
    if ( fxButton != null )
      fxButton.setOnClickListener(new FxDriverButtonListener(this));
    else
      finish();
    
    final TextView promptText = (TextView) findViewById(ViewIds.fxDriverPrompt);
    if ( promptText != null )
    {
      FxDriverUser fxDriver = new FxDriverUser(this);
      // If the app is installed at version code 11 or higher, neither branch runs and the layout's
      // default prompt text stays in place.
      if ( ! fxDriver.isInstalled() )
        promptText.setText(this.getString(StringIds.fxDriverNotInstalled));
      else if ( fxDriver.getVersionCode() < 11 )
        promptText.setText(this.getString(StringIds.fxDriverOutdated));
    }
    else
      finish();
  }

  /**
   * With version code 10 installed the check fails and the screen stays open; at 11 it sets
   * RESULT_OK with an empty intent and finishes.
   */
  @Override
  protected void onResume()
  {
    FxDriverUser fxDriver = new FxDriverUser(this);
    if ( fxDriver.isInstalled() && fxDriver.getVersionCode() >= 11 )
    {
      Intent i = new Intent();
      setResult(RESULT_OK, i);
      finish();
    }
    super.onResume();
  }
}
