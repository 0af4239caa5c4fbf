/* Stand-in for the Dropbox client library: told of an upload's progress. */
package com.dropbox.client2;

public abstract class f {
    public abstract void a(long sent, long total);
}
