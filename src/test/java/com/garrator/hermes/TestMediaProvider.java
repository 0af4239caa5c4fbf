/*
 * A content provider for tests, installed under MediaStore's authority. Tests call add to map a
 * new content Uri to a file. query answers with that file's path in the DATA column, and openFile
 * opens it read-only. insert registers a file by its DATA value, so files the app adds to the
 * media store land in the same static map, which register empties.
 */
package com.garrator.hermes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** The device's media store for the tests: each content Uri resolves to a file that the test wrote. */
public class TestMediaProvider extends ContentProvider {
    /**
     * Keyed by Uri string. Static so the test code and the provider instance share one map.
     */
    static final Map<String, File> files = new HashMap<String, File>();

    static void register() {
        files.clear();
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
    }

    static Uri add(Uri collection, File file) {
        // Ids come from the map's size across all collections. The first add gives .../1 and the
        // second .../2, even under a different collection.
        Uri uri = Uri.withAppendedPath(collection, String.valueOf(files.size() + 1));
        files.put(uri.toString(), file);
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Always a single DATA column. An unknown Uri gives an empty cursor, not null.
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
        File file = files.get(uri.toString());
        if (file != null)
            cursor.addRow(new Object[] { file.getAbsolutePath() });
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uri.toString());
        // An unknown Uri raises FileNotFoundException rather than returning null.
        if (file == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // DATA must be present. A missing value makes new File throw NullPointerException.
        return add(uri, new File(values.getAsString(MediaStore.MediaColumns.DATA)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
