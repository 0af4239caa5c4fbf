package com.dorvatix.registration.model;

import org.json.JSONObject;

/**
 * A place to hold a parsed response from the server
 */
public final class ServerResponse {
    //--------------------------------------------------------- Fields

    public int code = -1;
    public String error;

    //--------------------------------------------------------- Constructors

    public ServerResponse(String respString) {
        // If the input is unparseable or has no "code" key, code keeps its default of -1. The
        // registration task reads only 0 as success.
        try {
            JSONObject json = new JSONObject(respString);
            if (json.has("code")) {
                code = json.optInt("code");
            }
            if (json.has("error")) {
                error = json.optString("error");
            }
        }
        catch (Exception e) {
        }
    }

    //--------------------------------------------------------- Public Methods

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // code is always written, even when the parsed response had none.
            json.put("code", code);
        }
        catch (Exception e) {
        }
        if (error != null) {
            try {
                json.put("error", error);
            }
            catch (Exception e) {
            }
        }
        return(json);
    }

}
