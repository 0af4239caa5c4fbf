/*
 * Records that the licence was declined, saves that state using the activity, and finishes with
 * RESULT_CANCELED so the caller can tell refusal from acceptance.
 */
package com.garrator.hermes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvatix.registration.android.RegistrationState;

final class EulaDeclineListener implements View.OnClickListener {
   final EulaConfirmActivity activity;

   EulaDeclineListener(EulaConfirmActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      RegistrationState.setAgreedToEula(false);
      RegistrationState.save(activity);
      Intent intent = new Intent();
      activity.setResult(Activity.RESULT_CANCELED, intent);
      activity.finish();
   }
}
