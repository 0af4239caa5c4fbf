/* Stand-in for the Dropbox client library: where the app's files live in the account. */
package com.dropbox.client2.b;

public enum j {
    APP_FOLDER
}
