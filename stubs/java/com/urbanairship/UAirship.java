// Plain stand-in for the Urban Airship push library (not the real one): only the package name
// the app builds its APID broadcast action from.
package com.urbanairship;

import android.content.Context;

import com.altevel.naturapps.NaturappsApplication;

public class UAirship {

	/** The package of the application context the app sets, or the app's own package. */
	public static String getPackageName() {
		Context context = NaturappsApplication.getContext();
		return context != null ? context.getPackageName() : "com.altevel.naturapps";
	}
}
