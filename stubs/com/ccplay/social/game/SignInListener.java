package com.ccplay.social.game;

/**
 * Stand-in for the Play Games sign-in wrapper's listener.
 */
public interface SignInListener {
	void onSignInSucceeded();

	void onSignInFailed();
}
