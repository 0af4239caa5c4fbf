/*
 * Uploads one media source of a VideoElement on a background thread. It first resolves a local
 * file for its source key. If there is none, it writes the element's bitmap as a PNG into a cache
 * folder under the public Downloads directory and uploads that file instead. Entries returned by
 * the uploader are added to the element's resource. Each finishing path except a caught Throwable
 * posts an UploadCallback to the element's view.
 */
package com.garrator.hermes.element;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.garrator.hermes.thumbnail.MediaSourceRetriever;
import com.garrator.hermes.transfer.Finishable;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

final class UploadTask implements Runnable {
    Uploader uploader;
    String filePath;
    /**
     * Source name used to resolve the local path; it is also passed to the uploader with the file
     * name.
     */
    String fileKey;
    TransferSource callback;
    Finishable transfer;
    final VideoElement element;

    public UploadTask(final VideoElement el, final Uploader uploader, final String filePath, final TransferSource callback, final String fileKey) {
        super();
        this.element = el;
        this.uploader = uploader;
        this.filePath = filePath;
        this.callback = callback;
        this.fileKey = fileKey;
        // Created up front so that UploadCallback can finish the same transfer later.
        transfer = callback.createFinishable();
    }

    @Override
    public final void run() {
        final VideoElement element = this.element;
        try {
            final Uploader uploader = this.uploader;
            final String name = fileKey;
            // A resolved local path replaces the filePath given to the constructor.
            final String fileName = MediaSourceRetriever.resolveLocalPath(element.getContext(), element.registry.findResource(""), name);
            /* There might be no local media yet */
            if (fileName != null) {
                filePath = fileName;
            } else {
                // With no local file, the bitmap is written to the same PNG cache path that
                // getRule uses. With no bitmap, the task posts the callback without uploading.
                int key = MediaSourceRetriever.firstResourceId(element.registry.findResource(""));
                if (element.bitmap == null) {
                    element.post(new UploadCallback(this));
                    return;
                }
                filePath = "resource_id_" + key + ".png";

                final File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                final File dir = new File(root, "VideoPostcardPublicCache");
                File out = new File(dir, filePath);
                try {
                    // Write errors are ignored; whether anything is uploaded is decided when the
                    // file is opened below.
                    dir.mkdirs();
                    final FileOutputStream s = new FileOutputStream(out);
                    element.bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
                    s.close();
                    filePath = out.getAbsolutePath();
                } catch (final FileNotFoundException fe) {
                } catch (final IOException ie) {
                }
            }
            final File dataFile = new File(filePath);
            final String n = dataFile.getName();
            // The length is read before opening; for a missing file it is 0.
            final long l = dataFile.length();
            FileInputStream s;
            try {
                s = new FileInputStream(dataFile);
            } catch (final FileNotFoundException e) {
                // When the file cannot be opened, a failed transfer is counted and the callback is
                // posted with nothing uploaded.
                callback.createTransfer().fail();
                element.post(new UploadCallback(this));
                return;
            }
            // Uploads the open stream with its name, source key and byte length, reporting to a
            // transfer created for this upload.
            final List<MediaEntry> sources = uploader.upload(n, name, s, l, callback.createTransfer());
            // A null result adds nothing; entries go to the resource looked up again here, if one
            // exists.
            if (sources != null) {
                final MediaResource r = element.registry.findResource("");
                if (r != null) {
                    for (MediaEntry src: sources) {
                        r.addSource(src);
                    }
                }
            }
            element.post(new UploadCallback(this));
        } catch (final Throwable t) {
            // Any Throwable ends the task with only a log entry.
            Log.e("UploaderRunnable", "caught Throwable", t);
        }
    }
}
