package com.torrario.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torrario.billing.util.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's billing library. No store is reached and nothing is ever paid: setup
 * and the product query succeed, and every purchase answers unpaid. Answers are posted to the
 * main looper, as the real library answers after its calls have returned.
 */
public class BillingPlugin {
	private static final String TAG = "BillingPlugin";
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BillingPlugin(Activity activity, String base64EncodedPublicKey, final BillingCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onBilling(true, "setup done");
			}
		});
	}

	public void queryAllItemsAsync(final String[] skus, final QueryCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
				for (String sku : skus) {
					products.put(sku, new SkuDetails(sku));
				}
				callback.onQueryFinished(true, products);
			}
		});
	}

	public void launchPurchaseFlow(final String sku, final BillingCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onBilling(false, sku + " is unpaid");
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
}
