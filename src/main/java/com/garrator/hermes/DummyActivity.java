/*
 * An activity with no behavior of its own beyond the Activity defaults.
 */
package com.garrator.hermes;

import android.app.Activity;

public class DummyActivity extends Activity
{}
