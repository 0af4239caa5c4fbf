package com.dropbox.client2.a;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

final public class f extends a {

    public g a;
    public int b;
    public String c;
    public String d;
    public String e;
    
    public f(HttpResponse response) {
        super();
        this.fillInStackTrace();

        // Assumes a status line is present. A null one throws NullPointerException.
        StatusLine status = response.getStatusLine();
        b = status.getStatusCode();
        c = status.getReasonPhrase();
        // A header missing from the response leaves the field null.
        d = a(response, "server");
        e = a(response, "location");
    }

    public f(HttpResponse response, Object json) {
        this(response);

        // Only a Map body is wrapped. Anything else leaves a null.
        if (json != null && json instanceof Map) {
            this.a = new g((Map)json);
        }
    }

    private static String a(HttpResponse response, String name) {
        String val = null;
        Header header = response.getFirstHeader(name);
        if (header != null) {
            val = header.getValue();
        }
        return val;
    }

    // Return true if the response is a 302 redirect to a dropbox.com host,
    // or a 304 response.
    public static boolean a(HttpResponse response) {
        int code = response.getStatusLine().getStatusCode();

        if (code == 302) {
            String urlStr = a(response, "location");
            if (urlStr != null) {
                int hostStart = urlStr.indexOf("://");
                if (hostStart >= 0) {
                    String tail = urlStr.substring(hostStart+3);
                    int hostEnd = tail.indexOf("/");
                    if (hostEnd >= 0) {
                        String host = tail.substring(0, hostEnd).toLowerCase();
                        return host.contains("dropbox.com");
                    }
                }
            }
        } else if (code == 304) {
            // A 304 counts regardless of headers.
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // A null a prints as "(null)".
        return "DropboxServerException (" + d + "): " + b + " " + c
            + " (" + (a != null ? a.a : null) + ")";
    }
}
