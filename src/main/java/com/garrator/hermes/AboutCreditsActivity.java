package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the credits tab of the about screen.
 */
public class AboutCreditsActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // No state or listeners; the whole screen comes from the layout.
    setContentView(LayoutIds.aboutCredits);
  }
}
