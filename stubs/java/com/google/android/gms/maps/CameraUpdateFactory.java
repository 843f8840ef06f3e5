// Plain stand-in for the Google Maps service (not the real one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

	/**
	 * Builds the update at once, unlike Google Maps, whose factory throws until maps has been
	 * initialized.
	 */
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
