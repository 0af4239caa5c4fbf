package com.dorvatix.registration.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dorvatix.registration.model.ServerResponse;

/**
 * Task for uploading user profile info to the registration server and register the new user.
 *
 */
public final class RegistrationTask extends AsyncTask {

    //--------------------------------------------------- Fields

    private Activity activity;          // activity to finish once the task completes
    private Context context;            // the context in which the caller is running
    private Handler handler;            // a way to update the main UI
                                        // uses a progress dialog when there's a GUI
    private ProgressDialog progressDialog;

    //--------------------------------------------------- Constructors

    public RegistrationTask(Context context) {
        this.progressDialog = null;
        this.context = context;
    }

    //--------------------------------------------------- Methods

    /**
     * Set the handler to be used to report results back to the user
     */
    public final void setHandler(Handler h) {
        handler = h;
    }

    //--------------------------------------------------- Methods from class AsyncTask

    /**
     * Parameters are: (url, data).
     */
    @Override
    protected final Object doInBackground(Object[] objParams) {

        HttpResult result = null;
        
        // Throws ClassCastException unless execute was given a String[] with at least two entries:
        // the URL, then the JSON data.
        String[] strParams = (String[])objParams;

        String url = strParams[0];
        String data = strParams[1];

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The profile JSON is sent as a single form field named "data".
        params.add(new BasicNameValuePair("data", data));

        result = HttpHelper.post(url, params);

        return(result);
    }

    @Override
    protected final void onPostExecute(Object resultObj) {

        // post never returns null, so result is always set. onPostExecute runs on the UI thread.
        HttpResult result = (HttpResult)resultObj;          // for convenience

        // A null body covers connection failures and responses without an entity. The HTTP status
        // code is not consulted.
        if (result.body != null) {
            // Server returns a JSON document in its response
            ServerResponse response = new ServerResponse(result.body);
            System.out.println(response.toJson().toString());

            // Success is a JSON "code" of 0. A body that is not JSON or has no "code" key fails.
            if (response.code == 0) {
                RegistrationState.registered = true;
                if (context != null) {
                    RegistrationState.save(context);
                }
                if (handler != null) {
                    Message msg = Message.obtain(handler);
                    msg.obj = "Registered!";
                    msg.sendToTarget();
                }
            }
            else {
                // A server-side failure clears the flag without showing a toast.
                RegistrationState.registered = false;
                if (context != null) {
                    RegistrationState.save(context);
                }
            }
        }
        else {

            System.out.println("no response");
            RegistrationState.registered = false;
            if (context != null) {
                RegistrationState.save(context);
            }
            if (handler != null) {
                Message msg = Message.obtain(handler);
                msg.obj = "No Response.  Unable to connect";
                msg.sendToTarget();
            }
        }
        // While progressDialog is null, nothing is dismissed and activity is not finished. The
        // same applies to the show in onPreExecute.
        if (progressDialog != null) {
            progressDialog.dismiss();
            if (activity != null) {
                activity.finish();
            }
        }
    }


    @Override
    protected final void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

}
