/* Stand-in for the Dropbox client library: a key and its secret (access tokens). */
package com.dropbox.client2.session;

public class AccessTokenPair {
    public String key;
    public String secret;

    /**
     * Nulls are kept here; the library's TokenPair rejects a null key or secret.
     */
    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
