// Plain stand-in for the Google Maps service (not the real one): the placeholder draws no
// controls, so these settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
