/*
 * Watches the media upload batch. Each report is posted to the UI thread to refresh the dialog.
 * When every media task completes with nothing pending, it closes the dialog, clears the batch and
 * exports the HTML pages into a new batch watched by an UploadCompletionListener; when all tasks
 * ended with failures or aborts, it cancels the dialog and toasts the failures.
 */
package com.garrator.hermes;

import com.garrator.hermes.export.ListConsumer;
import com.garrator.hermes.transfer.ProgressListener;
import com.garrator.hermes.transfer.TransferBatch;
import com.garrator.hermes.transfer.Uploader;

final class UploadProgressListener implements ProgressListener {
  final HermesActivity activity;
  
  final TransferBatch batch;
  
  final Uploader uploader;
  
  final ListConsumer urlListener;
  
  final String urls[];
  
  UploadProgressListener(HermesActivity hermesActivity, TransferBatch transferBatch, Uploader htmlUploader, ListConsumer listConsumer, String targetUrls[]) {
    activity = hermesActivity;
    batch = transferBatch;
    uploader = htmlUploader;
    urlListener = listConsumer;
    urls = targetUrls;
  }
  
  @Override
  public final void onProgress(long sentBytes, long totalBytes, int taskCount, int notStarted, int inProgress, int completed, int failed, int aborted, int pending) {
    activity.runOnUiThread(new UploadProgressRunnable(this, taskCount, completed, totalBytes, sentBytes, notStarted, inProgress, failed, aborted));
    if(taskCount == completed && pending == 0) {
      activity.progressDialog.dismiss();
      activity.showToast("Media upload completed, uploading html");
      batch.reset();
      // A new batch is used because reset emptied the old one, listeners included.
      TransferBatch htmlBatch = new TransferBatch();
      htmlBatch.addListener(new UploadCompletionListener(this));
      activity.postcardView.exportPages(activity.postcardName, uploader, htmlBatch, urlListener);
    } else if(taskCount == completed + failed + aborted && pending == 0) {
      activity.progressDialog.cancel();
      batch.reset();
      // Example: failed 2 shows "2 files failed to upload!"; failed 0 means only aborts ended the
      // batch.
      if(failed == 1)
        activity.showToast("1 file failed to upload!");
      else
      if(failed > 1)
        activity.showToast((new StringBuilder()).append(failed).append(" files failed to upload!").toString());
      else
        activity.showToast("File upload failed/aborted!");
    }
  }
}
