package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK's FlurryAgent. Nothing is sent anywhere;
 * each call writes one line to the Android log (tag "FlurryAgent").
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onPageView() {
		Log.i(TAG, "onPageView");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "logEvent: " + event);
	}
}
