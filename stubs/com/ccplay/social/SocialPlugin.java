package com.ccplay.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ccplay.social.game.SignInListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games sign-in wrapper. No Google service is reached: sign-in succeeds at
 * once, and the leaderboards are the best scores kept here.
 */
public class SocialPlugin {
	private static final String TAG = "SocialPlugin";
	private final SignInListener mListener;
	private final Map<String, Long> mBestScores = new HashMap<String, Long>();
	private boolean mSignedIn;

	public SocialPlugin(Activity activity, int clients, SignInListener listener, boolean debug) {
		mListener = listener;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void signIn() {
		mSignedIn = true;
		Log.i(TAG, "signed in");
		mListener.onSignInSucceeded();
	}

	public void signOut() {
		mSignedIn = false;
		Log.i(TAG, "signed out");
	}

	public boolean isSinedIn() {
		return mSignedIn;
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = mBestScores.get(leaderboardId);
		if (best == null || score > best) {
			mBestScores.put(leaderboardId, score);
		}
		Log.i(TAG, "submitScore(" + leaderboardId + ", " + score + "), best " + mBestScores.get(leaderboardId));
	}

	public void showLeaderboard(String leaderboardId) {
		Long best = mBestScores.get(leaderboardId);
		Log.i(TAG, "showLeaderboard(" + leaderboardId + "): " + (best == null ? "no score" : "best " + best));
	}
}
