package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.garrator.hermes.cloud.DropboxStorage;

/**
 * Lets the user connect to the cloud service.  The activity finishes once the
 * cloud service reports that it is available.
 */
public class CloudConfigurationActivity extends Activity
{
  /**
   * Nothing shown here changes it, so it stays true.
   */
  boolean autoClose = true;
  Button connectButton;
  DropboxStorage cloudService = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(LayoutIds.cloudConfiguration);
    connectButton = (Button) findViewById(ViewIds.cloudConnectButton);
    
    cloudService = DropboxStorage.getCachedInstance();
    
    // Covers a layout without the button or no cached storage instance; the screen closes at once.
    if ( connectButton == null || cloudService == null )
      finish();
    else
      connectButton.setOnClickListener(new CloudConnectClickListener(this));
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    
    // Checked on every resume, so coming back with the service available closes this screen.
    if ( cloudService != null && cloudService.isAvailable() && autoClose )
      finish();
  }  
}
