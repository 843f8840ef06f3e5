// Plain stand-in for the Google Maps service (not the real one): where the camera looks and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		// A null target is kept here, while the library's constructor throws instead.
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng mTarget;
		private float mZoom;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
