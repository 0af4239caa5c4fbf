/*
 * Holds one snapshot of a batch progress report and, run on the UI thread, copies it into the
 * progress dialog: one bar for completed files out of all files, one for bytes sent out of bytes
 * known, and six text fields with the per-state counts.
 */
package com.garrator.hermes;

import android.widget.ProgressBar;
import android.widget.TextView;

final class UploadProgressRunnable implements Runnable {
  final UploadProgressListener owner;
  
  /**
   * Values are captured when reported, so later reports cannot change what this run shows.
   */
  final int totalCount;
  
  final int completedCount;
  
  final long totalBytes;
  
  final long sentBytes;
  
  final int notStartedCount;
  
  final int inProgressCount;
  
  final int failedCount;
  
  final int abortedCount;
  
  UploadProgressRunnable(UploadProgressListener listener, int totalCount, int completedCount, long totalBytes, long sentBytes, int notStartedCount, int inProgressCount, int failedCount, int 
    abortedCount) {
    owner = listener;
    this.totalCount = totalCount;
    this.completedCount = completedCount;
    this.totalBytes = totalBytes;
    this.sentBytes = sentBytes;
    this.notStartedCount = notStartedCount;
    this.inProgressCount = inProgressCount;
    this.failedCount = failedCount;
    this.abortedCount = abortedCount;
  }
  
  @Override
  public final void run() {
    // Only completed tasks advance the files bar; failed and aborted ones never do.
    ProgressBar progressBar = (ProgressBar)owner.activity.progressDialog.findViewById(ViewIds.filesProgressBar);
    progressBar.setMax(totalCount);
    progressBar.setProgress(completedCount);
    progressBar = (ProgressBar)owner.activity.progressDialog.findViewById(ViewIds.bytesProgressBar);
    // The long byte counts are narrowed to int, keeping only their low 32 bits; e.g. 5,000,000,000
    // becomes 705,032,704.
    progressBar.setMax((int)totalBytes);
    progressBar.setProgress((int)sentBytes);
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.totalFilesText)).setText((new StringBuilder()).append("").append(totalCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.notStartedText)).setText((new StringBuilder()).append("").append(notStartedCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.inProgressText)).setText((new StringBuilder()).append("").append(inProgressCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.completedText)).setText((new StringBuilder()).append("").append(completedCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.failedText)).setText((new StringBuilder()).append("").append(failedCount).toString());
    ((TextView)owner.activity.progressDialog.findViewById(ViewIds.abortedText)).setText((new StringBuilder()).append("").append(abortedCount).toString());
  }
}
