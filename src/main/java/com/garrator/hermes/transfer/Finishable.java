/*
 * Something a caller marks finished; TransferBatch markers implement it.
 */
package com.garrator.hermes.transfer;

public interface Finishable {
  void finish();
}
