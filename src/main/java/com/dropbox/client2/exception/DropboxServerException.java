/*
 * Exception for an error HTTP response, copying the status code, reason phrase and the server and
 * location headers out of the response when it is built. The two-argument constructor runs the
 * one-argument one first, then wraps a JSON map, if one is given, as a DropboxServerError in body.
 * isValidWithNullBody is a separate static check on a response's status and redirect target.
 * toString joins the copied fields.
 */
package com.dropbox.client2.exception;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

final public class DropboxServerException extends DropboxException {

    public DropboxServerError body;
    public int error;
    public String reason;
    public String server;
    public String location;
    
    public DropboxServerException(HttpResponse response) {
        super();
        this.fillInStackTrace();

        // Assumes a status line is present. A null one throws NullPointerException.
        StatusLine status = response.getStatusLine();
        error = status.getStatusCode();
        reason = status.getReasonPhrase();
        // A header missing from the response leaves the field null.
        server = getHeader(response, "server");
        location = getHeader(response, "location");
    }

    public DropboxServerException(HttpResponse response, Object json) {
        this(response);

        // Only a Map body is wrapped. Anything else leaves a null.
        if (json != null && json instanceof Map) {
            this.body = new DropboxServerError((Map)json);
        }
    }

    /**
     * Gives the value of the first header with that name, or null when there is none; HttpCore
     * matches header names without regard to case.
     */
    private static String getHeader(HttpResponse response, String name) {
        String val = null;
        Header header = response.getFirstHeader(name);
        if (header != null) {
            val = header.getValue();
        }
        return val;
    }

    // Return true if the response is a 302 redirect to a dropbox.com host,
    // or a 304 response.
    public static boolean isValidWithNullBody(HttpResponse response) {
        int code = response.getStatusLine().getStatusCode();

        if (code == 302) {
            String urlStr = getHeader(response, "location");
            if (urlStr != null) {
                int hostStart = urlStr.indexOf("://");
                if (hostStart >= 0) {
                    String tail = urlStr.substring(hostStart+3);
                    int hostEnd = tail.indexOf("/");
                    if (hostEnd >= 0) {
                        // Lowercased first, so a host written in upper or mixed case matches as
                        // well.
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
        // A null body prints as "(null)".
        return "DropboxServerException (" + server + "): " + error + " " + reason
            + " (" + (body != null ? body.error : null) + ")";
    }
}
