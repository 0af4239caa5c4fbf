/* Stand-in for the Dropbox client library's session: where the app's files live in the account. */
package com.dropbox.client2.session;

public interface Session {
    enum AccessType {
        /**
         * The library also has DROPBOX, for the whole account.
         */
        APP_FOLDER
    }
}
