package com.torrario.billing.util;

/**
 * Stand-in for the billing library's product details: only the product id.
 */
public class SkuDetails {
	private final String mSku;

	public SkuDetails(String sku) {
		mSku = sku;
	}
}
