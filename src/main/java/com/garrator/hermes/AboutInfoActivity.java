/*
 * Shows the info page of the about screen and passes clicks on its one button to a listener that
 * is given this activity.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * Shows the info tab of the about screen along with a button.
 */
public class AboutInfoActivity extends Activity
{
  //----------------------------------------------------------------------------------------------
  @Override
  public void onCreate(final Bundle saved)
  {
    super.onCreate(saved);
    
    setContentView(LayoutIds.aboutInfo);
    
    // The button must exist in the aboutInfo layout, since the cast result is used without a null
    // check.
    Button b = (Button) findViewById(ViewIds.aboutInfoButton);
    b.setOnClickListener(new AboutInfoClickListener(this));
  }
  //----------------------------------------------------------------------------------------------
}
