/*
 * Stand-in for the Dropbox client library's API. The account is a folder on this machine, named
 * by the system property dropbox.folder (by default dropbox under the temporary folder); links are
 * file URLs to the stored files, so they keep the file's extension and can be read back.
 */
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class a_2 {
    private final com.dropbox.client2.android.a session;

    public a_2(com.dropbox.client2.android.a session) {
        this.session = session;
    }

    public com.dropbox.client2.android.a a() {
        return session;
    }

    private static File stored(String path) {
        File folder = new File(System.getProperty("dropbox.folder",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
        return new File(folder, path);
    }

    private File linked(String path) throws com.dropbox.client2.exception.DropboxException {
        if (!session.g())
            throw new com.dropbox.client2.exception.DropboxException("not linked");
        File file = stored(path);
        if (!file.isFile())
            throw new com.dropbox.client2.exception.DropboxException("not found: " + path);
        return file;
    }

    /** A link to the media of a stored file. */
    public b_2 a(String path) throws com.dropbox.client2.exception.DropboxException {
        return new b_2(linked(path).toURI().toString());
    }

    /** A link to share a stored file. */
    public b_2 b(String path) throws com.dropbox.client2.exception.DropboxException {
        return new b_2(linked(path).toURI().toString());
    }

    public void a(String path, InputStream input, long length, f progress) throws com.dropbox.client2.exception.DropboxException {
        if (!session.g())
            throw new com.dropbox.client2.exception.DropboxException("not linked");
        File file = stored(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long sent = 0;
            for (int n; (n = input.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
                sent += n;
                if (progress != null)
                    progress.a(sent, length);
            }
        } catch (IOException e) {
            file.delete();
            throw new com.dropbox.client2.exception.DropboxException(e.toString());
        }
    }
}
