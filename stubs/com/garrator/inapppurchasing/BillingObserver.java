/* Stand-in for the store's billing library: hands the store's answers to a listener on its activity. */
package com.garrator.inapppurchasing;

import android.app.Activity;

public class BillingObserver {
	final Activity activity;
	final PurchaseListener listener;

	public BillingObserver(Activity activity, PurchaseListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
}
