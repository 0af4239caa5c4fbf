package com.dorvatix.registration.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvatix.registration.model.UserProfile;

/**
 * All the places to store relevant state during program execution and use.
 *
 * All members are static.
 */
 public final class RegistrationState {


    //--------------------------------------------------- Fields

    // Initialize static fields
    public static boolean registered = false;           // true if successfully registered

    /**
     * Starts as an empty profile, and load only replaces it with a newly parsed one, so it is not
     * null after load.
     */
    public static UserProfile profile = new UserProfile();     // Stored user profile information

    private static boolean agreedToEula = false;                // true if the user has accepted the EULA

    //--------------------------------------------------- Methods
    /**
     * Loads any previously saved state.
     */
    public static final void init(Context context) {
        // Must run before the static fields are read, or they still hold their defaults.
        load(context);
    }

    public static void setAgreedToEula(boolean agreed) {
        RegistrationState.agreedToEula = agreed;
    }

    public static boolean isAgreedToEula() {
        return agreedToEula;
    }

    /**
     * Save to the shared preferences
     */
    public static final synchronized void save(Context context) {

        // Mode 0 is MODE_PRIVATE. load must open the same file name.
        SharedPreferences prefs = context.getSharedPreferences("dorvatix", 0);
        SharedPreferences.Editor editor = prefs.edit();

        // Clearing first leaves only the keys written below. A null profile therefore removes
        // "registration".
        editor.clear();

        editor.putBoolean("registered", registered);
        if (profile != null) {
            editor.putString("registration", profile.toJson().toString());
        }
        editor.putBoolean("agreedtoeula", agreedToEula);

        // commit() writes synchronously, blocking the calling thread until the file is written.
        editor.commit();
    }

    /**
     * Load from any previous save
     */
    public static final synchronized void load(Context context) {

        // save and load both lock the class, so a load never interleaves with a save.
        SharedPreferences prefs = context.getSharedPreferences("dorvatix", 0);

        if (prefs != null) {
            if (prefs.contains("registered")) {
                registered = prefs.getBoolean("registered", false);
            }
            if (prefs.contains("registration")) {
                String jsonString = prefs.getString("registration", null);
                if (jsonString != null) {
                    // A corrupt stored string still yields a profile, just one with all fields
                    // null.
                    profile = new UserProfile(jsonString);
                }
            }
            if (prefs.contains("agreedtoeula")) {
                agreedToEula = prefs.getBoolean("agreedtoeula", false);
            }
            
        }
    }


}
