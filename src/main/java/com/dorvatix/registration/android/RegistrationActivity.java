package com.dorvatix.registration.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.garrator.hermes.ArrayIds;
import com.garrator.hermes.ViewIds;
import com.garrator.hermes.LayoutIds;
import com.garrator.hermes.StringIds;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Registration screen.  Collects the user's profile and
 * submits it to the registration server
 */
public class RegistrationActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    //--------------------------------------------------- Fields

    private RegistrationTask regTask;
    /**
     * Spinner index, kept so the same entry can be reselected after the activity is re-created.
     */
    private int selectedPosition = 0;
    private ProgressDialog uploadProgress = null;

    /**
     * Created on the UI thread. Messages posted to it are shown there as toasts.
     */
    private final Handler msgHandler = new MessageHandler(this);

    //--------------------------------------------------- Methods from interface OnClickListener

    // ------------------------------------------------------------------------------------- onClick
    /**
     * Called when the view has been clicked
     */
    @Override
    public void onClick(View view) {

        // Get the values entered by the user
        EditText firstName = (EditText)findViewById(ViewIds.testfield_firstname);
        // Input is written straight into the shared static profile, so onSaveInstanceState and
        // onStop persist the latest values. Trimming keeps surrounding blanks out of validation
        // and the upload.
        RegistrationState.profile.firstName = firstName.getText().toString().trim();

        EditText surname = (EditText)findViewById(ViewIds.testfield_surname);
        RegistrationState.profile.surname = surname.getText().toString().trim();

        EditText email = (EditText)findViewById(ViewIds.testfield_email);
        RegistrationState.profile.email = email.getText().toString().trim();

        // Pre-validate entered values
        String error = null;

        // Only the email is checked. Empty names pass, and a blank email fails.
        if (!EmailValidator.getInstance().isValid(RegistrationState.profile.email)) {
            error = getString(StringIds.ENTER_EMAIL);
        }

        if (error != null) {
            // The error is shown as a toast through msgHandler, and nothing is submitted.
            Message msg = Message.obtain(msgHandler);
            msg.obj = error;
            msg.sendToTarget();
        }
        else {
            // Pass a String[] so the task can cast its parameters back to String[]
            regTask.execute(new String[]{getString(StringIds.cgi), RegistrationState.profile.toJson().toString()});
            // An AsyncTask instance can execute only once, and regTask is created in onCreate.
            // Closing the screen here prevents a second click on this instance. The task keeps the
            // base context and handler for reporting. The profile is saved first, because the
            // screen below resumes and loads the stored profile before this one stops.
            RegistrationState.save(this);
            finish();
        }
    }

    //--------------------------------------------------- Methods from interface OnItemSelectedListener

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Language is stored as the item's display text. The index goes separately into
        // selectedPosition so the spinner can be restored.
        RegistrationState.profile.language = parent.getItemAtPosition(pos).toString();
        selectedPosition = pos;
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first entry, which requires the adapter to be non-empty.
        RegistrationState.profile.language = parent.getItemAtPosition(0).toString();
        selectedPosition = 0;
    }

    //--------------------------------------------------------- Methods from class Activity

    // ------------------------------------------------------------------------------------- onCreate
    /**
     * Called when the activity is created or re-created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Do base class processing
        super.onCreate(savedInstanceState);

        // Initialize the registration state
        RegistrationState.init(this);

        // Connect to the main view
        setContentView(LayoutIds.activity_main);

        // Setup listener for language selection
        Spinner s = (Spinner)findViewById(ViewIds.spinner_language);

        // Entries come from the language_names array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                                                                             ArrayIds.language_names,
                                                                             android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        s.setOnItemSelectedListener(this);

        // Connect the button click to our handler
        Button btn = (Button) findViewById(ViewIds.button_register);
        btn.setOnClickListener(this);

        // Set up for progress display
        uploadProgress = new ProgressDialog(this);
        uploadProgress.setIndeterminate(true);

        // Create reusable upload task
        regTask = new RegistrationTask(getBaseContext());
        // The handler must be set before execute, or the task reports nothing.
        regTask.setHandler(msgHandler);

        // See if this is a restart after being stopped
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState.
            if (savedInstanceState.containsKey("firstname")) {
                RegistrationState.profile.firstName = savedInstanceState.getString("firstname");
                EditText t = (EditText)findViewById(ViewIds.testfield_firstname);
                t.setText(RegistrationState.profile.firstName);
            }
            if (savedInstanceState.containsKey("surname")) {
                RegistrationState.profile.surname = savedInstanceState.getString("surname");
                EditText t = (EditText)findViewById(ViewIds.testfield_surname);
                t.setText(RegistrationState.profile.surname);
            }
            if (savedInstanceState.containsKey("email")) {
                RegistrationState.profile.email = savedInstanceState.getString("email");
                EditText t = (EditText)findViewById(ViewIds.testfield_email);
                t.setText(RegistrationState.profile.email);
            }
            if (savedInstanceState.containsKey("language")) {
                // The spinner is not updated here. setSelection below does that, and the resulting
                // onItemSelected rewrites language from the item text.
                RegistrationState.profile.language = savedInstanceState.getString("language");
            }
            if (savedInstanceState.containsKey("pos")) {
                selectedPosition = savedInstanceState.getInt("pos");
                s.setSelection(selectedPosition);
            }
        }
        // If not reloading a previous state, see if saved values already exist
        else if (RegistrationState.profile != null) {
            // Fresh start: fill the fields from the profile loaded from preferences by
            // RegistrationState.init.
            EditText t = (EditText)findViewById(ViewIds.testfield_firstname);
            if (RegistrationState.profile.firstName != null) {
                t.setText(RegistrationState.profile.firstName);
            }
            t = (EditText)findViewById(ViewIds.testfield_email);
            if (RegistrationState.profile.email != null) {
                t.setText(RegistrationState.profile.email);
            }
            t = (EditText)findViewById(ViewIds.testfield_surname);
            if (RegistrationState.profile.surname != null) {
                t.setText(RegistrationState.profile.surname);
            }
        }
    }

    // ------------------------------------------------------------------------------------- onSaveInstanceState
    /**
     * Store the user's input so it can be restored later
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Store the current user input data
        outState.putString("firstname", RegistrationState.profile.firstName);
        // Null fields are stored as well. On restore the key exists, so the field goes back to
        // null.
        outState.putString("surname", RegistrationState.profile.surname);
        outState.putString("email", RegistrationState.profile.email);
        outState.putString("language", RegistrationState.profile.language);
        outState.putInt("pos", selectedPosition);

    }

    //------------------------------------------------------------------------------------- onStop
    /**
     * Store state information
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Persists the profile, registration flag and EULA flag each time the screen stops, so
        // input survives the process being killed.
        RegistrationState.save(this);
    }

}
