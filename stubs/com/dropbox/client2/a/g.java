/* Stand-in for the Dropbox client library: the error a server response carries. */
package com.dropbox.client2.a;

import java.util.Map;

public final class g {
    public String a;

    public g(Map map) {
        Object error = map.get("error");
        a = error == null ? null : error.toString();
    }
}
