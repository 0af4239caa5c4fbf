/*
 * Finish marker in a TransferBatch; finish sets its flag and makes the batch recount, so it no
 * longer counts as pending.
 */
package com.garrator.hermes.transfer;

final class TransferMarker implements Finishable {
	final TransferBatch owner;
	private boolean done = false;

	TransferMarker(TransferBatch owner) {
		this.owner = owner;
	}

	@Override
	public final void finish() {
		done = true;
		owner.recalculate();
	}
	
	public final boolean isDone() {
		return done;
	}
}
