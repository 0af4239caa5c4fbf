/*
 * Stand-in for the Dropbox client library's Android session. There is no Dropbox account here:
 * authentication links at once, with tokens made for this session.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.b.g;
import com.dropbox.client2.b.h;
import com.dropbox.client2.b.j;

import java.util.UUID;

public final class a {
    private final h appKeys;
    private g tokens;
    private static boolean authenticated;

    public a(h appKeys, j accessType) {
        this.appKeys = appKeys;
    }

    /** Whether the session holds tokens. */
    public boolean g() {
        return tokens != null;
    }

    public void a(g savedTokens) {
        tokens = savedTokens;
    }

    /** Starts authentication: the stand-in's account accepts at once. */
    public void a(Context context) {
        authenticated = appKeys.a != null && appKeys.b != null;
    }

    /** Whether the authentication that was last started succeeded. */
    public static boolean a() {
        return authenticated;
    }

    /** Finishes authentication with new tokens. */
    public void b() {
        if (!authenticated)
            throw new IllegalStateException("authentication was not started");
        tokens = new g(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public g d() {
        return tokens;
    }
}
