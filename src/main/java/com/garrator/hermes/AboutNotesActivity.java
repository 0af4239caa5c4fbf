package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;

/**
 * Notes tab of the about screen.
 */
public class AboutNotesActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // No state or listeners; the whole screen comes from the layout.
    setContentView(LayoutIds.aboutNotes);
  }
}
