/*
 * Hands out upload handles and finish markers for tracking.
 */
package com.garrator.hermes.transfer;

public interface TransferSource {
  TransferHandle createTransfer();
  Finishable createFinishable();
}
