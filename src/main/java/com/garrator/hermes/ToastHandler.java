package com.garrator.hermes;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the text carried by each message it receives as a short toast.
 */

public final class ToastHandler extends Handler
{
    Activity activity;

    public ToastHandler(Activity a)
    {
        activity = a;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // msg.obj must be a String; any other type throws ClassCastException here.
        Toast.makeText(activity.getBaseContext(),
        ((String)msg.obj), Toast.LENGTH_SHORT).show();
    }
}
