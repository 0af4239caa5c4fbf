/*
 * Exception subclass of DropboxException carrying a final long field fixed at -1.
 */
package com.dropbox.client2.exception;

public final class d extends DropboxException {
    public final long a = -1;
}
