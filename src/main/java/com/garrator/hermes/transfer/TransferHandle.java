/*
 * Handle for one upload that receives byte progress and is set to an end state.
 */
package com.garrator.hermes.transfer;

public interface TransferHandle {
	void updateProgress(long sentBytes, long totalBytes);
	TransferState getState();
	void fail();
	void abort();
	void complete();
}
