/*
 * Button handler that, on each click, calls getConnectionState on the cloud service held by the
 * activity it was built with and drops the returned state.
 */
package com.garrator.hermes;

import android.view.View;

final class CloudConnectClickListener implements View.OnClickListener {
   final CloudConfigurationActivity activity;
   CloudConnectClickListener(CloudConfigurationActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View view) {
      // Every click asks the cloud service for its state, which opens the connection screen while
      // it is neither connected nor connecting.
      activity.cloudService.getConnectionState();
   }
}
