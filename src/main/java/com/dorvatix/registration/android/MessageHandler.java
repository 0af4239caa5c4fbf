package com.dorvatix.registration.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * A special handler so we can display messages on the
 * main thread.
 */
final class MessageHandler extends Handler {

    final RegistrationActivity activity;

    MessageHandler(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // msg.obj must be a String, or the cast throws. The handler keeps a strong reference to
        // the activity.
        Toast.makeText(activity.getBaseContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
    }
}
