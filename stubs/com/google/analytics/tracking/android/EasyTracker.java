// Stand-in for Google Analytics' EasyTracker (the old SDK is not served by a reachable registry):
// each call is only logged.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		Log.i(TAG, "setContext");
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart");
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop");
	}
}
