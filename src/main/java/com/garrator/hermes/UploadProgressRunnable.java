package com.garrator.hermes;

import android.widget.ProgressBar;
import android.widget.TextView;

final class UploadProgressRunnable implements Runnable {
  final UploadProgressListener owner;
  
  final int totalCount;
  
  final int sentCount;
  
  final long totalBytes;
  
  final long sentBytes;
  
  final int completedCount;
  
  final int failedCount;
  
  final int abortedCount;
  
  final int pendingCount;
  
  /**
   * Per the caller's argument order: sentCount holds completed, completedCount holds notStarted,
   * failedCount holds inProgress, abortedCount holds failed, and pendingCount holds aborted.
   */
  UploadProgressRunnable(UploadProgressListener listener, int totalCount, int sentCount, long totalBytes, long sentBytes, int completedCount, int failedCount, int abortedCount, int 
    pendingCount) {
    owner = listener;
    this.totalCount = totalCount;
    this.sentCount = sentCount;
    this.totalBytes = totalBytes;
    this.sentBytes = sentBytes;
    this.completedCount = completedCount;
    this.failedCount = failedCount;
    this.abortedCount = abortedCount;
    this.pendingCount = pendingCount;
  }
  
  @Override
  public final void run() {
    ProgressBar progressBar = (ProgressBar)owner.activity.progressDialog.findViewById(ViewIds.filesProgressBar);
    // Files bar: max is all tasks, progress is completed tasks.
    progressBar.setMax(totalCount);
    progressBar.setProgress(sentCount);
    progressBar = (ProgressBar)owner.activity.progressDialog.findViewById(ViewIds.bytesProgressBar);
    // ProgressBar takes ints, so byte counts are cast and must stay within int range to show
    // correctly.
    progressBar.setMax((int)totalBytes);
    progressBar.setProgress((int)sentBytes);
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.totalFilesText)).setText((new StringBuilder()).append("").append(totalCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.notStartedText)).setText((new StringBuilder()).append("").append(completedCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.inProgressText)).setText((new StringBuilder()).append("").append(failedCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.completedText)).setText((new StringBuilder()).append("").append(sentCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.failedText)).setText((new StringBuilder()).append("").append(abortedCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.abortedText)).setText((new StringBuilder()).append("").append(pendingCount).toString());
  }
}
