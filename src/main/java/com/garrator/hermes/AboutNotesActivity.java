package com.garrator.hermes;

import android.app.Activity;

/**
 * Notes tab of the about screen.
 */
public class AboutNotesActivity extends Activity
{}
