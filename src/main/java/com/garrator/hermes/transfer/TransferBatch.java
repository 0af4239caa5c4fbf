/*
 * Groups uploads and finish markers into one progress report. Each ByteTransfer or TransferMarker
 * it creates calls recalculate on every change, which recounts everything under the lock and then
 * notifies listeners outside it. While paused no reports go out, and resume sends one at once.
 */
package com.garrator.hermes.transfer;

import java.util.ArrayList;

public final class TransferBatch implements TransferSource, PausableTransfer {
	/**
	 * Holds ByteTransfer objects only, since recalculate casts every element to that type.
	 */
	private ArrayList tasks = new ArrayList();
	private ArrayList markers = new ArrayList();
	private ArrayList listeners = new ArrayList();
	private long totalBytes = 0;
	private long sentBytes = 0;
	private int notStartedCount = 0;
	private int inProgressCount = 0;
	private int completedCount = 0;
	private int failedCount = 0;
	private int abortedCount = 0;
	private int finishedMarkerCount = 0;
	private Object lock = new Object();
	private boolean paused = false;
	
	private void notifyListeners() {
		if (this.paused) {
			return;
		}
		long totalBytes;
		long sentBytes;
		int notStartedCount;
		int inProgressCount;
		int completedCount;
		int failedCount;
		int abortedCount;
		// Counters are copied under the lock so each report uses one consistent set.
		synchronized (lock) {
			totalBytes = this.totalBytes;
			sentBytes = this.sentBytes;
			notStartedCount = this.notStartedCount;
			inProgressCount = this.inProgressCount;
			completedCount = this.completedCount;
			failedCount = this.failedCount;
			abortedCount = this.abortedCount;
		}
		// Example: 3 markers with 1 finished report 2 pending. The batch counts as done only at 0.
		// A copy is walked, because a listener may reset the batch and so clear the list.
		for (ProgressListener listener : new ArrayList<ProgressListener>(listeners)) {
			listener.onProgress(sentBytes, totalBytes, tasks.size(),
					notStartedCount, inProgressCount,
					completedCount, failedCount,
					abortedCount,
					markers.size() - finishedMarkerCount);
		}
	}
	
	/**
	 * Counts are rebuilt from zero each time. Bytes come only from in-progress and completed
	 * tasks: one at 200 of 1000 plus one completed of 500 gives 700 sent of 1500; failed and
	 * aborted tasks add nothing.
	 */
	final void recalculate() {
		synchronized (lock) {
			this.totalBytes = 0;
			this.sentBytes = 0;
			this.notStartedCount = 0;
			this.inProgressCount = 0;
			this.failedCount = 0;
			this.completedCount = 0;
			this.abortedCount = 0;
			this.finishedMarkerCount = 0;
			for (ByteTransfer transfer : (ArrayList<ByteTransfer>) tasks) {
				switch (transfer.getState()) {
					case NOT_STARTED:
						++notStartedCount;
						break;
					case IN_PROGRESS:
						++inProgressCount;
						sentBytes += transfer.getTransferred();
						totalBytes += transfer.getTotal();
						break;
					case FAILED:
						++failedCount;
						break;
					case COMPLETED:
						++completedCount;
						sentBytes += transfer.getTotal();
						totalBytes += transfer.getTotal();
						break;
					case ABORTED:
						++abortedCount;
				}
			}
			for (TransferMarker marker : (ArrayList<TransferMarker>) markers) {
				if (marker.isDone()) {
					++finishedMarkerCount;
				}
			}
		}
		notifyListeners();
	}
	
	@Override
	public final TransferHandle createTransfer() {
		// Passing -1 makes the transfer start at 0 bytes until it reports progress.
		ByteTransfer transfer = new ByteTransfer(this, -1);
		synchronized (this.lock) {
			this.tasks.add(transfer);
			recalculate();
		}
		return transfer;
	}
	
	public final void addListener(ProgressListener listener) {
		// A listener already added is not added again, so it gets one call per report.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public final Finishable createFinishable() {
		TransferMarker marker = new TransferMarker(this);
		synchronized (this.lock) {
			this.markers.add(marker);
			recalculate();
		}
		return marker;
	}
	
	@Override
	public final void pause() {
		this.paused = true;
	}
	
	@Override
	public final void resume() {
		this.paused = false;
		notifyListeners();
	}
	
	/**
	 * recalculate then reports all zeros to no one, as the listeners are already cleared.
	 */
	public final void reset() {
		synchronized (this.lock) {
			this.tasks.clear();
			this.markers.clear();
			this.listeners.clear();
			this.recalculate();
		}
	}
}
