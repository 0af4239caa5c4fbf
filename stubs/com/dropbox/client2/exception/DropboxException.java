/* Stand-in for the Dropbox client library: the exception its calls throw. */
package com.dropbox.client2.exception;

/**
 * Only message constructors; the library also takes a cause.
 */
public class DropboxException extends Exception {
    public DropboxException() {
    }

    public DropboxException(String message) {
        super(message);
    }
}
