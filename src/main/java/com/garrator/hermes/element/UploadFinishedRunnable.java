/*
 * Posted back to the image element after an upload run, to notify the activity and finish that
 * run's progress marker.
 */
package com.garrator.hermes.element;

final class UploadFinishedRunnable implements Runnable {

	final UploadRunnable owner;

	UploadFinishedRunnable(UploadRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.owner.notifyActivity();
		owner.progress.finish();
	}
}
