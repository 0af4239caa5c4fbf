/*
 * Uploads a main HTML stream and then a fallback HTML stream through the Uploader, requesting a
 * fresh transfer from the TransferSource for each. The list returned by the first upload goes to
 * the ListConsumer, and the second upload's result is dropped. After both uploads return, an
 * ExportFinishTask is posted to the activity so that the Finishable runs on the UI thread. All
 * fields are final and set once in the constructor.
 */
package com.garrator.hermes.export;

import android.app.Activity;

import com.garrator.hermes.transfer.Finishable;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;

import java.io.InputStream;
import java.util.List;

final class HtmlExportTask implements Runnable {
    final PostcardHtml exporter;

    final Uploader uploader;

    final String htmlName;

    final InputStream htmlStream;

    final long htmlLength;

    final TransferSource transferSource;

    final ListConsumer listener;

    final String fallbackName;

    final InputStream fallbackStream;

    final long fallbackLength;

    final Activity activity;

    final Finishable finishCallback;

    HtmlExportTask(PostcardHtml exporter, Uploader uploader, String htmlName,
            InputStream htmlStream, long htmlLength, TransferSource transferSource,
            ListConsumer listener, String fallbackName, InputStream fallbackStream,
            long fallbackLength, Activity activity, Finishable finishCallback) {
        this.exporter = exporter;
        this.uploader = uploader;
        this.htmlName = htmlName;
        this.htmlStream = htmlStream;
        this.htmlLength = htmlLength;
        this.transferSource = transferSource;
        this.listener = listener;
        this.fallbackName = fallbackName;
        this.fallbackStream = fallbackStream;
        this.fallbackLength = fallbackLength;
        this.activity = activity;
        this.finishCallback = finishCallback;
    }

    @Override
    public final void run() {
        // Uploads both HTML files, then reports completion on the UI thread.
        List files = uploader.upload(htmlName, "html", htmlStream, htmlLength, transferSource.createTransfer());

        // The listener is called on the thread that runs this task, before the fallback upload
        // starts, so a slow consumer delays the second upload.
        listener.onListReady(files);

        // The fallback upload's return value is ignored; only the first list reaches the listener.
        uploader.upload(fallbackName, "html", fallbackStream, fallbackLength, transferSource.createTransfer());

        // The callback is posted rather than called directly, so finishCallback runs on the UI
        // thread and only after both blocking uploads have returned.
        activity.runOnUiThread(new ExportFinishTask(this));
    }
}
