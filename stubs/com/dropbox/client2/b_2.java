/* Stand-in for the Dropbox client library: a link to a stored file. */
package com.dropbox.client2;

public final class b_2 {
    public String a;

    b_2(String url) {
        a = url;
    }
}
