/*
 * Exception subclass of DropboxException that adds no fields or behavior.
 */
package com.dropbox.client2.exception;

public final class h extends DropboxException {}
