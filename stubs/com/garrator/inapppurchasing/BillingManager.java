/* Stand-in for the store's billing library: keeps the one registered observer. */
package com.garrator.inapppurchasing;

public final class BillingManager {
	static BillingObserver observer;

	public static void register(BillingObserver billingObserver) {
		observer = billingObserver;
	}

	public static void unregister() {
		observer = null;
	}
}
