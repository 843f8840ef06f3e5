/*
 * Stores the application context in a static field during onCreate so code without an activity can
 * reach it through getContext, and exposes a shared public counter of started activities.
 */
package com.altevel.naturapps;

import android.app.Application;
import android.content.Context;

/**
 * Application class: keeps the application context for code that has no activity at hand, and
 * the count of started activities kept by the base activities.
 */
public class NaturappsApplication extends Application {
	/**
	 * Incremented in each activity's onStart and decremented in its onStop.
	 */
	public static int OPEN_ACTIVITIES = 0;

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this line runs, getContext returns null.
		sContext = getApplicationContext();
	}

	/**
	 * The application context, set in onCreate.
	 */
	public static Context getContext() {
		return sContext;
	}
}
