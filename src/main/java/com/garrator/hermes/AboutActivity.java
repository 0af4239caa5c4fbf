/*
 * Builds the about screen as four tabs (info, credits, notes, license), each hosting its own
 * activity started from an explicit intent. The tabs are added in that order, so tab index 0 is
 * the info tab, which is selected once all four exist.
 */
package com.garrator.hermes;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Provides a tabbed view with info, credits, notes and license tabs.
 */
public class AboutActivity extends TabActivity
{
  //--------------------------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The layout is set before getTabHost so the host is taken from this layout rather than a
    // default one.
    setContentView(LayoutIds.about);
    
    final Resources res = getResources();
    
    final TabHost tabHost = getTabHost();

    // Info tab
    final Intent infoIntent = new Intent().setClass(this, AboutInfoActivity.class);      
    // Each tab gets a tag string that identifies it to the host, an indicator that pairs a label
    // with a drawable icon, and the activity named by its intent as content.
    tabHost.addTab(tabHost.newTabSpec("info")
                          .setIndicator("Info", res.getDrawable(DrawableIds.aboutInfoIcon))
                          .setContent(infoIntent));
    // Credits tab
    final Intent creditsIntent = new Intent().setClass(this, AboutCreditsActivity.class);      
    tabHost.addTab(tabHost.newTabSpec("credits")
                          .setIndicator("Credits", res.getDrawable(DrawableIds.aboutCreditsIcon))
                          .setContent(creditsIntent));
    // Notes tab
    final Intent notesIntent = new Intent().setClass(this, AboutNotesActivity.class);      
    tabHost.addTab(tabHost.newTabSpec("notes")
                          .setIndicator("Notes", res.getDrawable(DrawableIds.aboutNotesIcon))
                          .setContent(notesIntent));
    // License tab
    final Intent licenseIntent = new Intent().setClass(this, AboutLicenseActivity.class);      
    tabHost.addTab(tabHost.newTabSpec("license")
                          .setIndicator("License", res.getDrawable(DrawableIds.aboutLicenseIcon))
                          .setContent(licenseIntent));
    // Start out with first tab selected
    tabHost.setCurrentTab(0);
  }
  //--------------------------------------------------------------------------------------------------
}
