package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;

import com.garrator.hermes.cloud.DropboxStorage;

/**
 * Entry point for Dropbox authentication.  The authentication is started when the
 * activity is created and concluded in the onResume() callback after the activity
 * has been paused.
 */
public class DropBoxConnectionActivity extends Activity
{
  /**
   * Set in onPause. The onResume that follows onCreate does nothing; only a resume after a pause
   * concludes authentication.
   */
  private boolean paused = false;
  private DropboxStorage cloudService = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    DropboxStorage cs = DropboxStorage.getCachedInstance();
    if ( cs != null )
    {
      cloudService = cs;
      cloudService.startAuthentication();
    }
    else
      finish();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    paused = true;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Any resume after a pause ends this activity, whether or not authentication succeeded.
    if ( paused )
    {
      if ( cloudService != null )
        cloudService.finishAuthentication();
      finish();
    }
  }
}
