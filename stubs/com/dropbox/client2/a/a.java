/* Stand-in for the Dropbox client library: the exception its calls throw. */
package com.dropbox.client2.a;

public class a extends Exception {
    public a() {
    }

    public a(String message) {
        super(message);
    }
}
