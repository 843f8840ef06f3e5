// Plain stand-in for the Google Maps service (not the real one): keeps the markers and the
// camera, and draws an info window through the adapter into the placeholder view.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final ViewGroup mContainer;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter mAdapter;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private Marker mShownMarker;
	private View mShownWindow;

	GoogleMap(ViewGroup container) {
		mContainer = container;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + mMarkers.size(), options);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers added so far, in order (for tests). */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mPosition;
	}

	/** The placeholder has nothing to animate, so the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** The placeholder has no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Null: the placeholder never has a location fix. */
	public Location getMyLocation() {
		return null;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/**
	 * Called by Marker.showInfoWindow: puts the adapter's window (or its contents) in the middle
	 * of the placeholder, replacing any window shown. A click on it goes to the click listener.
	 */
	public void showInfoWindow(final Marker marker) {
		if (mShownWindow != null) {
			mContainer.removeView(mShownWindow);
			mShownWindow = null;
		}
		mShownMarker = null;
		View window = null;
		// With no adapter no window is shown, unlike Google Maps, which draws its default window
		// with the marker's title and snippet.
		if (mAdapter != null) {
			window = mAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mAdapter.getInfoContents(marker);
			}
		}
		if (window != null) {
			if (window.getParent() != null) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInfoWindowClickListener != null) {
						mInfoWindowClickListener.onInfoWindowClick(marker);
					}
				}
			});
			// The view itself is added and stays live, unlike Google Maps, which draws the window
			// as a still image.
			mContainer.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			mShownWindow = window;
			mShownMarker = marker;
		}
	}

	public boolean isInfoWindowShown(Marker marker) {
		return mShownMarker == marker;
	}
}
