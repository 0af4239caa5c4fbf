/* Stand-in for the store's billing library: the states a purchase can report. */
package com.garrator.inapppurchasing;

public enum PurchaseStatus {
	PURCHASED,
	CANCELED
}
