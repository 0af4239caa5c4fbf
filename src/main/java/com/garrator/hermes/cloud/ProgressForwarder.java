/*
 * Adapts Dropbox upload progress callbacks to a TransferHandle, passing on every update and
 * calling complete once the transferred bytes reach a non-zero total, so onProgress(100, 100)
 * completes while onProgress(0, 0) does not.
 */
package com.garrator.hermes.cloud;

import com.dropbox.client2.ProgressListener;
import com.garrator.hermes.transfer.TransferHandle;

public final class ProgressForwarder extends ProgressListener {
	TransferHandle listener;
	
	public ProgressForwarder(TransferHandle listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onProgress(long bytesTransferred, long totalTransfer) {
		if (listener != null) {
			listener.updateProgress(bytesTransferred, totalTransfer);
			if (totalTransfer == bytesTransferred && totalTransfer > 0) {
				listener.complete();
			}
		}
	}
}
