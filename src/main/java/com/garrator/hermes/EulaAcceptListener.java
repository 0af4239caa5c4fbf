/*
 * Records that the licence was accepted in the registration state, saves it using the activity,
 * and finishes the activity with RESULT_OK and an empty result intent.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvatix.registration.android.RegistrationState;

final class EulaAcceptListener implements View.OnClickListener {
   final EulaConfirmActivity activity;

   EulaAcceptListener(EulaConfirmActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      RegistrationState.setAgreedToEula(true);
      RegistrationState.save(activity);
      Intent intent = new Intent();
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
   }
}
