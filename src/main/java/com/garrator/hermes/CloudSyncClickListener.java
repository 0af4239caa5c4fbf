package com.garrator.hermes;

import android.view.View;

final class CloudSyncClickListener implements View.OnClickListener {
   final CloudConfigurationActivity activity;
   CloudSyncClickListener(CloudConfigurationActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(View view) {
      // Every click starts a sync on the activity's cloud service.
      activity.cloudService.getConnectionState();
   }
}
