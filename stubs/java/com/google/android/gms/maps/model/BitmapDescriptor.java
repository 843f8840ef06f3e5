// Plain stand-in for the Google Maps service (not the real one): names the drawable resource of a
// marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/**
	 * The library's BitmapDescriptor is opaque and has no getter that gives back the resource.
	 */
	public int getResourceId() {
		return mResourceId;
	}
}
