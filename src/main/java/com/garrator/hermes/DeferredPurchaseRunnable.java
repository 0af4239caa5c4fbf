package com.garrator.hermes;

import com.garrator.inapppurchasing.PurchaseState;

final class DeferredPurchaseRunnable implements Runnable {
  final HermesActivity activity;
  
  final PurchaseState purchase;
  
  final String productId;
  
  final long amount;
  
  final String receipt;
  
  DeferredPurchaseRunnable(HermesActivity hermesActivity, PurchaseState purchaseState, String product, long value, String receiptData) {
    activity = hermesActivity;
    purchase = purchaseState;
    productId = product;
    amount = value;
    receipt = receiptData;
  }
  
  /**
   * Applies the stored purchase record to the view first. The listener is notified, and the
   * pending purchase finished, only when a listener exists.
   */
  @Override
  public final void run() {
    activity.postcardView.applyPurchases(HermesActivity.purchaseRecord);
    activity.postcardView.refreshPurchases();
    if(HermesActivity.purchaseListener != null) {
      HermesActivity.purchaseListener.onPurchaseStateChange(purchase, productId, amount, receipt);
      HermesActivity.finishPendingPurchase();
    }
  }
}
