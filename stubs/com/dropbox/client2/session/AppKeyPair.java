/* Stand-in for the Dropbox client library: the app's key and secret. */
package com.dropbox.client2.session;

/**
 * Extends AccessTokenPair here; the library derives both from TokenPair.
 */
public final class AppKeyPair extends AccessTokenPair {
    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
