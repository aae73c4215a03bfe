// Stand-in for the feedback SDK's agent: it logs under the tag "FeedbackAgent" instead of opening a screen.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
		Log.i(TAG, "created for " + context.getClass().getSimpleName());
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity");
	}

	public void sync() {
		Log.i(TAG, "sync");
	}
}
