package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's feedback SDK: the feedback screen is not rebuilt, the request is logged.
 */
public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity");
	}
}
