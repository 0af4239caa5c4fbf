/*
 * Shows the license agreement, and a charter page when a resource flag allows, for the user to
 * accept or decline. Registration state is initialised when the screen is created and saved each
 * time it stops, and the accept and decline buttons pass their clicks to listeners that receive
 * this activity.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dorvatix.registration.android.RegistrationState;

/**
 *  Provides the end user license agreement and collects the user's 
 *  agreement to the agreement. 
 */
public class EulaConfirmActivity extends Activity
{
  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    RegistrationState.init(this);
    
    setContentView(LayoutIds.eulaConfirm);
    
    final WebView web = (WebView) findViewById(ViewIds.eulaWebView);
    web.loadUrl("file:///android_asset/eula.html");
    
    final WebView charterWeb = (WebView) findViewById(ViewIds.charterWebView);
    // The charter is loaded only when the showCharter boolean resource is true; otherwise its view
    // is set to GONE so it takes no space in the layout.
    if ( getResources().getBoolean(BoolIds.showCharter) )
      charterWeb.loadUrl("file:///android_asset/charter.html");
    else
      charterWeb.setVisibility(View.GONE);
    
    final Button acceptButton = (Button) findViewById(ViewIds.eulaAcceptButton);
    final Button declineButton = (Button) findViewById(ViewIds.eulaDeclineButton);
    
    acceptButton.setOnClickListener(new EulaAcceptListener(this));
    declineButton.setOnClickListener(new EulaDeclineListener(this));
  }
  

  @Override
  protected void onStop()
  {
    super.onStop();
    // Saving in onStop writes the state whenever the screen goes out of view, not only when it is
    // destroyed.
    RegistrationState.save(this);
  }
}
