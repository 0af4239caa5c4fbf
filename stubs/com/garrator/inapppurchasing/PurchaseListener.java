/* Stand-in for the store's billing library: told of each purchase the store reports. */
package com.garrator.inapppurchasing;

public interface PurchaseListener {
	void onPurchaseResult(PurchaseStatus status, String itemId, long purchaseTime, String signedData);
}
