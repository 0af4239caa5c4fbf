/*
 * Holds four profile strings and converts them to and from a JSON object keyed firstname, surname,
 * language and email. The string constructor copies only keys that are present, and toJson writes
 * only non-null fields, so fields left null come back as null after a round trip.
 */
package com.dorvatix.registration.model;

import org.json.JSONObject;

/**
 * A place to store user profile information
 */
public final class UserProfile {
    //--------------------------------------------------------- Fields
    public String firstName;
    public String surname;
    public String language;
    public String email;

    //--------------------------------------------------------- Constructors
    public UserProfile() {}

    public UserProfile(String jsonString) {
        // If the string does not parse, the exception is swallowed and all four fields stay null.
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("firstname")) {
                // These key names must match the ones toJson writes, or a saved profile loses
                // fields when it is read back.
                firstName = json.optString("firstname");
            }
            if (json.has("surname")) {
                surname = json.optString("surname");
            }
            if (json.has("language")) {
                language = json.optString("language");
            }
            if (json.has("email")) {
                email = json.optString("email");
            }
        }
        catch (Exception e) {
        }
    }

    //--------------------------------------------------------- Public Methods

    //------------------------------------------------------------------------------ toJson

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Null fields are left out, so a profile with only email set yields a one-key object.
        if (firstName != null) {
            try {
                json.put("firstname", firstName);
            }
            catch (Exception e) {
            }
        }
        if (surname != null) {
            try {
                json.put("surname", surname);
            }
            catch (Exception e) {
            }
        }
        if (language != null) {
            try {
                json.put("language", language);
            }
            catch (Exception e) {
            }
        }
        if (email != null) {
            try {
                json.put("email", email);
            }
            catch (Exception e) {
            }
        }
        return(json);
    }

}
