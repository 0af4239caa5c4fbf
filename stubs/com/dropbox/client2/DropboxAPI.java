/*
 * Stand-in for the Dropbox client library's API. The account is a folder on this machine, named
 * by the system property dropbox.folder (by default dropbox under the temporary folder); links are
 * file URLs to the stored files, so they keep the file's extension and can be read back.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DropboxAPI {
    private final AndroidAuthSession session;

    public DropboxAPI(AndroidAuthSession session) {
        this.session = session;
    }

    public AndroidAuthSession getSession() {
        return session;
    }

    private static File stored(String path) {
        File folder = new File(System.getProperty("dropbox.folder",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
        return new File(folder, path);
    }

    private File linked(String path) throws DropboxException {
        // An unlinked session gives a plain DropboxException here, where the library throws its
        // DropboxUnlinkedException subclass.
        if (!session.isLinked())
            throw new DropboxException("not linked");
        File file = stored(path);
        if (!file.isFile())
            throw new DropboxException("not found: " + path);
        return file;
    }

    /** A link to the media of a stored file. */
    public DropboxLink media(String path) throws DropboxException {
        return new DropboxLink(linked(path).toURI().toString());
    }

    /** A link to share a stored file. */
    public DropboxLink share(String path) throws DropboxException {
        return new DropboxLink(linked(path).toURI().toString());
    }

    /**
     * Returns nothing here, while the library returns an Entry describing the stored file.
     */
    public void putFileOverwrite(String path, InputStream input, long length, ProgressListener progress) throws DropboxException {
        if (!session.isLinked())
            throw new DropboxException("not linked");
        File file = stored(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long sent = 0;
            for (int n; (n = input.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
                sent += n;
                if (progress != null)
                    progress.onProgress(sent, length);
            }
        } catch (IOException e) {
            file.delete();
            throw new DropboxException(e.toString());
        }
    }

    /** A link to a stored file. */
    public static final class DropboxLink {
        /**
         * Only the url is kept; the library's link also carries the date it expires.
         */
        public String url;

        DropboxLink(String url) {
            this.url = url;
        }
    }
}
