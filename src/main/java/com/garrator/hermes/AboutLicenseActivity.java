/*
 * Shows the license agreement by creating a WebView in code, adding it to the layout's container
 * and loading eula.html from the app's assets folder.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * Displays the current end user license agreement to the user
 */
public class AboutLicenseActivity extends Activity
{
  //--------------------------------------------------------------------------------------------------
  @Override
  public void onCreate(final Bundle saved)
  {
    super.onCreate(saved);
    
    setContentView(LayoutIds.aboutLicense);
    
    final LinearLayout layout = (LinearLayout) findViewById(ViewIds.licenseLayout);
    final WebView wv = new WebView(this);
    layout.addView(wv);
    wv.loadUrl("file:///android_asset/eula.html");
  }
}
