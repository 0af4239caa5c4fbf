/*
 * Receives batch byte totals, per-state task counts and the number of unfinished markers.
 */
package com.garrator.hermes.transfer;

public interface ProgressListener {
	void onProgress(long sentBytes, long totalBytes, int taskCount, int notStartedCount, int inProgressCount, int completedCount, int failedCount, int abortedCount, int markerCount);
}
