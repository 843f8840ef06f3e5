// Plain stand-in for the Google Play advertising id service (not the real one): it answers the
// all-zero id the service gives when ad tracking is limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

	/**
	 * Answers at once on any thread, unlike Play services, which throws when called on the main
	 * thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {

		public String getId() {
			return "00000000-0000-0000-0000-000000000000";
		}
	}
}
