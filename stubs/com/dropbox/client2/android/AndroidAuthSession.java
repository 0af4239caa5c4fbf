/*
 * Stand-in for the Dropbox client library's Android session. There is no Dropbox account here:
 * authentication links at once, with tokens made for this session.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.util.UUID;

public final class AndroidAuthSession {
    private final AppKeyPair appKeys;
    private AccessTokenPair tokens;
    /**
     * Static, so one started authentication serves every session; the library keeps it per session
     * and asks through an instance method.
     */
    private static boolean authenticated;

    public AndroidAuthSession(AppKeyPair appKeys, AccessType accessType) {
        // The access type is ignored here.
        this.appKeys = appKeys;
    }

    /** Whether the session holds tokens. */
    public boolean isLinked() {
        return tokens != null;
    }

    public void setAccessTokenPair(AccessTokenPair savedTokens) {
        tokens = savedTokens;
    }

    /** Starts authentication: the stand-in's account accepts at once. */
    public void startAuthentication(Context context) {
        authenticated = appKeys.key != null && appKeys.secret != null;
    }

    /** Whether the authentication that was last started succeeded. */
    public static boolean authenticationSuccessful() {
        return authenticated;
    }

    /** Finishes authentication with new tokens. */
    public void finishAuthentication() {
        if (!authenticated)
            throw new IllegalStateException("authentication was not started");
        tokens = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return tokens;
    }
}
