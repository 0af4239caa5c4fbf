/*
 * Applies a purchase result on a later run: it refreshes the postcard view from the shared
 * purchase record, returns to the start menu, then passes the stored values to the registered
 * purchase listener.
 */
package com.garrator.hermes;

import com.garrator.inapppurchasing.PurchaseStatus;

final class DeferredPurchaseRunnable implements Runnable {
  final HermesActivity activity;
  
  final PurchaseStatus purchase;
  
  final String productId;
  
  final long amount;
  
  final String receipt;
  
  DeferredPurchaseRunnable(HermesActivity hermesActivity, PurchaseStatus purchaseState, String product, long value, String receiptData) {
    activity = hermesActivity;
    purchase = purchaseState;
    productId = product;
    amount = value;
    receipt = receiptData;
  }
  
  @Override
  public final void run() {
    activity.postcardView.onPurchaseStateChanged(HermesActivity.purchaseRecord);
    activity.postcardView.showStartMenu();
    // finishPendingPurchase is called only after a listener got the result; with no listener it is
    // not called.
    if(HermesActivity.purchaseListener != null) {
      HermesActivity.purchaseListener.onPurchaseResult(purchase, productId, amount, receipt);
      HermesActivity.finishPendingPurchase();
    }
  }
}
