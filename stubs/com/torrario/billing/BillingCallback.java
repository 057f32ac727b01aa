package com.torrario.billing;

/**
 * Stand-in for the maker's billing library: the answer to a setup or a purchase.
 */
public interface BillingCallback {
	void onBilling(boolean success, String message);
}
