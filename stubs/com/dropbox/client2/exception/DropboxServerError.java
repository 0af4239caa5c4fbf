/* Stand-in for the Dropbox client library: the error a server response carries. */
package com.dropbox.client2.exception;

import java.util.Map;

/**
 * Not an exception here; the library's version extends DropboxException.
 */
public final class DropboxServerError {
    public String error;

    public DropboxServerError(Map map) {
        Object error = map.get("error");
        this.error = error == null ? null : error.toString();
    }
}
