// Plain stand-in for the Flurry analytics library (not the real one): sessions are not recorded
// or sent anywhere.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
