/* Stand-in for the Dropbox client library: a key and its secret (access tokens). */
package com.dropbox.client2.b;

public class g {
    public String a;
    public String b;

    public g(String key, String secret) {
        a = key;
        b = secret;
    }
}
