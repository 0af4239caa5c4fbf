/*
 * A transfer source whose progress reports can be paused and resumed.
 */
package com.garrator.hermes.transfer;

public interface PausableTransfer extends TransferSource {
  void pause();
  
  void resume();
}
