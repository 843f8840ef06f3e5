/*
 * Holds the route and map marker behind an info window and lazily loads the route's first image
 * into a bitmap on a background thread. The image comes from disk when it has a non-empty path,
 * otherwise from its URL. After loading, the marker's info window is re-shown so it can show the
 * bitmap. mImageLoading blocks a second load while one runs, and recycleBitmap frees the bitmap so
 * a later loadImage reloads it.
 */
package com.altevel.naturapps.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;
import com.altevel.naturapps.dataLayer.Route;

/**
 * Información para mostrar el globo flotante asociado a los markes (rutas)
 * 
 */
public class MarkerInfo {
	/**
	 * Bitmap de la imagen
	 */
	private Bitmap mImage;
	
	private boolean mImageLoading;
	
	private Activity mActivity;
	
	private Route mRoute;
	
	private Marker mMarker;

	public MarkerInfo(Activity activity, Route route, Marker marker) {
		mActivity = activity;
		mRoute = route;
		mMarker = marker;
	}
	
	public Bitmap getImage() {
		return mImage;
	}
	
	public boolean isImageLoading() {
		return mImageLoading;
	}
	
	public Marker getMarker() {
		return mMarker;
	}

	public void setMarker(Marker marker) {
		mMarker = marker;
	}

	public Route getRoute() {
		return mRoute;
	}

	public void setRoute(Route route) {
		mRoute = route;
	}

	public void recycleBitmap() {
		if (mImage != null) {
			mImage.recycle();
			mImage = null;
		}
	}

	public void loadImage(final int width, final int height) {
		// If a load ends with mImage still null, the flag is cleared afterwards, so the next call
		// retries.
		if (mImage == null && !mImageLoading) {
			mImageLoading = true;
			// Only the first image of the route is used, so the route's image list must not be
			// empty.
			if (mRoute.getImageList().get(0).getPath() != null && mRoute.getImageList().get(0).getPath().length() > 0) {
				this.loadRouteImageFromDisc(mRoute.getImageList().get(0).getPath(), width, height);
			} else {
				this.loadRouteImage(mRoute.getImageList().get(0).getUrl(), width, height);
			}
		}
	}
	
	private void loadRouteImage(final String url, final int width, final int height) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				mImage = Functions.getImageBitmap(url, 2,
						width, height);
				updateMaker();
				// Cleared only after the redraw is queued, so calls made meanwhile cannot start a
				// duplicate load.
				mImageLoading = false;
			}
		});

		t.start();
	}
	
	private void loadRouteImageFromDisc(final String path, final int width, final int height) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				mImage = Functions.getImageBitmapFromDisc(path, width, height);
				updateMaker();
				mImageLoading = false;
			}
		});

		t.start();
	}

	private void updateMaker() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Calling showInfoWindow again on an open window redraws it with the new bitmap;
				// closed windows are left closed.
				if (mMarker.isInfoWindowShown()) {
					// Reloading the info window
						mMarker.showInfoWindow();
				}
			}
		});
	}
}
