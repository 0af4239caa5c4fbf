/*
 * States of one transfer; TransferBatch counts its tasks in each state.
 */
package com.garrator.hermes.transfer;

public enum TransferState {
  NOT_STARTED, IN_PROGRESS, FAILED, COMPLETED, ABORTED
}
