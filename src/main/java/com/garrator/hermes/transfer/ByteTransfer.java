/*
 * One tracked upload in a TransferBatch: it keeps its own byte counts and state, and each progress
 * or state change makes the owning batch recount all tasks and notify its listeners.
 */
package com.garrator.hermes.transfer;

final class ByteTransfer implements TransferHandle {
  private long startBytes = 0;
  private long totalBytes = 0;
  private long transferredBytes = 0;
  private TransferState state = TransferState.NOT_STARTED;
  final TransferBatch owner;
  
  public ByteTransfer(TransferBatch owner, long bytes) {
    this.owner = owner;
    // A negative start size becomes 0; the batch passes -1, so the total starts at 0.
    startBytes = bytes >= 0 ? bytes : 0;
    totalBytes = startBytes;
  }
  
  @Override
  public final void updateProgress(long sentBytes, long totalBytes) {
    // The total never drops below the start size; e.g. start 0, then 500 sent of 800 gives a total
    // of 800.
    this.totalBytes = startBytes > totalBytes ? startBytes : totalBytes;
    transferredBytes = sentBytes;
    if (state == TransferState.NOT_STARTED) {
      state = TransferState.IN_PROGRESS;
    }
    
    owner.recalculate();
  }

  @Override
  public final TransferState getState() {
    return state;
  }
  
  public final long getTransferred() {
    return transferredBytes;
  }

  public final long getTotal() {
    return totalBytes;
  }
  
  @Override
  public final void fail() {
    state = TransferState.FAILED;
    owner.recalculate();
  }
  
  @Override
  public final void complete() {
    state = TransferState.COMPLETED;
    owner.recalculate();
  }

  @Override
  public final void abort() {
    state = TransferState.ABORTED;
    owner.recalculate();
  }
}
