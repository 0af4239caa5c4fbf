/* Stand-in for the Dropbox client library: told of an upload's progress. */
package com.dropbox.client2;

/**
 * Lacks the library's progressInterval, so onProgress is called after every buffer.
 */
public abstract class ProgressListener {
    public abstract void onProgress(long sent, long total);
}
