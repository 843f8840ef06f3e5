// Plain stand-in for the Urban Airship push library (not the real one): its logger writes to the
// Android log.
package com.urbanairship;

import android.util.Log;

public class Logger {

	public static void error(String message) {
		Log.e("UALib", String.valueOf(message));
	}
}
