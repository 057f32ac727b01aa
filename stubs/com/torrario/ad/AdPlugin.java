package com.torrario.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the maker's ad library. No ad network is reached: the ad calls only log what was
 * asked for. Share, rate and the quit view do their Android work for real.
 */
public class AdPlugin {
	private static final String TAG = "AdPlugin";
	private final Activity mActivity;
	private AlertDialog mQuitDialog;

	public AdPlugin(Activity activity, boolean arg1, boolean arg2) {
		mActivity = activity;
		Log.i(TAG, "AdPlugin(" + arg1 + ", " + arg2 + ")");
	}

	public void setBannerPos(int x, int y) {
		Log.i(TAG, "setBannerPos(" + x + ", " + y + ")");
	}

	public void showBanner() {
		Log.i(TAG, "showBanner");
	}

	public void hideBanner() {
		Log.i(TAG, "hideBanner");
	}

	public void showSplashInterstitial() {
		Log.i(TAG, "showSplashInterstitial");
	}

	public void showInterstitial(String placement) {
		Log.i(TAG, "showInterstitial(" + placement + ")");
	}

	public void cancelInterstitial() {
		Log.i(TAG, "cancelInterstitial");
	}

	public void showMoreApps() {
		Log.i(TAG, "showMoreApps");
	}

	public void share(String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		mActivity.startActivity(Intent.createChooser(send, text));
	}

	public void rate() {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + mActivity.getPackageName())));
	}

	public void switchQuitViewInUIThread() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mQuitDialog != null && mQuitDialog.isShowing()) {
					mQuitDialog.dismiss();
					return;
				}
				mQuitDialog = new AlertDialog.Builder(mActivity)
						.setMessage("Quit the game?")
						.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mActivity.finish();
							}
						})
						.setNegativeButton("Cancel", null).show();
			}
		});
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
}
