/* Stand-in for the Dropbox client library: the app's key and secret. */
package com.dropbox.client2.b;

public final class h extends g {
    public h(String key, String secret) {
        super(key, secret);
    }
}
