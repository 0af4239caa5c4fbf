/*
 * Stand-in for the store's billing service. There is no store here: every purchase is answered
 * unpaid, and a restore finds nothing bought.
 */
package com.garrator.inapppurchasing;

import android.app.Activity;

public class InAppPurchasingService {
	private Activity activity;

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public void purchase(String productId) {
		BillingObserver observer = BillingManager.observer;
		if (activity != null && observer != null) {
			observer.listener.onPurchaseResult(PurchaseStatus.CANCELED, productId,
					System.currentTimeMillis(), null);
		}
	}

	public void restore() {
	}

	public void shutdown() {
		activity = null;
	}
}
