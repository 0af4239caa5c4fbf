/*
 * Click handler that opens the market page for FxDriverUser.PLAYER_PACKAGE from the activity it
 * was built with.
 */
package com.garrator.hermes;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.garrator.mprcdFxDriver.FxDriverUser;

/**
 * Opens the store page of the FxDriver player, so it can be installed or updated.
 */
final class FxDriverButtonListener implements View.OnClickListener {
   final GetFxDriverActivity activity;

   FxDriverButtonListener(GetFxDriverActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      // The market: scheme needs an installed app to handle it; with none, startActivity throws
      // ActivityNotFoundException.
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + FxDriverUser.PLAYER_PACKAGE)));
   }
}
