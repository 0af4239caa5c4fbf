/*
 * Transfer handle that records only its state: progress updates are ignored, no batch is told of
 * changes, and its byte fields are never written.
 */
package com.garrator.hermes.transfer;

public final class SimpleTransfer implements TransferHandle {
	private TransferState state = TransferState.NOT_STARTED;
	private int sentBytes = 0;
	private int totalBytes = 0;

	@Override
	public final void updateProgress(long sentBytes, long totalBytes) {
		// Progress is not tracked by this handle.
	}

	@Override
	public final TransferState getState() {
		return state;
	}

	@Override
	public final void fail() {
		state = TransferState.FAILED;
	}

	@Override
	public final void abort() {
		state = TransferState.ABORTED;
	}

  @Override
  public final void complete() {
    state = TransferState.COMPLETED;
  }
}
