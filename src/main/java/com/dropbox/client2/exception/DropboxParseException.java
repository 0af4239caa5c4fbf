/*
 * Exception for a response that could not be parsed, keeping whatever text of it can still be
 * read. The reader constructor rewinds the reader to its last mark, reads it to the end and stores
 * the joined lines in body. The message constructor passes the text to the superclass and leaves
 * body unset. toString shows body only.
 */
package com.dropbox.client2.exception;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * DropboxParseException: a response could not be parsed.
 */
public final class DropboxParseException extends DropboxException {

    /**
     * Null after the message constructor; after the reader constructor it is never null, only
     * empty when nothing could be read.
     */
    public String body;

    /**
     * reset() works only after a mark() on the reader. If it fails, reading continues from the
     * current position.
     */
    public DropboxParseException(BufferedReader input) {
        // Strategy will be to use the original input stream
        // in attempt to produce a log error output.
        if (input != null) {
            // Attempt to do a reset so that we can interpret the
            // original data we were trying to interpret in the
            // first place.
            try {
                input.reset();
            }
            catch (IOException ioe2) {
                // ignored
            }
        }

        // Try to build up all the possible data. If we fail somewhere along the
        // way, we'll just settle for what we got.
        StringBuffer sb = new StringBuffer();
        // Reads the remaining lines and drops the line breaks, so "x\ny" becomes "xy". An
        // IOException keeps whatever was read so far.
        try {
            String line;
            while ((line = input.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException ioe) {
            // ignored
        }

        body = sb.toString();
    }
    
    /**
     * This constructor leaves body null, so toString shows "failed to parse: null".
     */
    public DropboxParseException(String s) {
        super(s);
    }

    @Override
    public String toString() {
        // The message given to the String constructor never appears here.
        return "DropboxParseException, failed to parse: " + body;
    }
}
