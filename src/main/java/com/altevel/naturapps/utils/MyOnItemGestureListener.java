package com.altevel.naturapps.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.activities.PoiDetailActivity;
import com.altevel.naturapps.thirdparties.mbtiles.BoundedMapView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.compass.CompassOverlay;

/**
 * Clase que maneja los eventos de la interacción con de los 'markers' del mapa
 */
public class MyOnItemGestureListener implements
		ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
	/**
	 * Offset para el globo con respecto al marker
	 */
	private static final int OFFSET_X = 0;
	/**
	 * Moves the balloon 50 px up so it sits above the marker instead of covering it.
	 */
	private static final int OFFSET_Y = -50;
	private static final long SLEEP_TIME = 10;

	/**
	 * Static, so the measured image size is shared by every listener instance. A value of 0 means
	 * not yet measured.
	 */
	private static int IMAGE_WIDTH = 0;
	private static int IMAGE_HEIGHT = 0;

	/**
	 * Actividad donde se encuentra el mapa
	 */
	private Activity mActivity;

	/**
	 * Vista del mapa
	 */
	private BoundedMapView mMapView;

	/**
	 * Ruta que contiene los POIs sobre los que se hará 'click'
	 */
	private Route mRoute;

	/**
	 * Globo sobre el que se mostrará la información del POI seleccionado
	 */
	private View mBallon;

	private TextView mTitleIW;
	private ImageView mRouteImage;
	private LinearLayout mBackgroundIW;

	private boolean mBallonAdded = false;
	private GeoPoint mBallonGeoPoint;
	private int mCurrentID;

	private class PoiBitmap {
		public boolean isLoading = false;
		public Bitmap bitmap = null;
	}

	/**
	 * One slot per POI, indexed by the item uid. A null slot means the image was never requested.
	 */
	private PoiBitmap[] mPoiImages;

	/**
	 * Brújula; mientras está activa no se muestra el globo
	 */
	private CompassOverlay mCompassOverlay;

	@Override
	public boolean onItemLongPress(int index, OverlayItem item) {
		return false;
	}

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param mapView
	 * @param route
	 * @param compassOverlay
	 */
	public MyOnItemGestureListener(Activity activity, BoundedMapView mapView,
			Route route, CompassOverlay compassOverlay) {
		mActivity = activity;
		mMapView = mapView;
		mRoute = route;
		mCompassOverlay = compassOverlay;
		mPoiImages = new PoiBitmap[route.getPoiList().size()];

		mBallon = activity.getLayoutInflater().inflate(
				R.layout.custom_info_window, mapView, false);

		Typeface tf = TypefacesManager.get("fonts/AdventPro-SemiBold.ttf");

		this.mTitleIW = (TextView) mBallon.findViewById(R.id.title_IW);
		this.mTitleIW.setTypeface(tf);

		this.mRouteImage = (ImageView) mBallon.findViewById(R.id.image_IW);
		this.mRouteImage.setVisibility(View.VISIBLE);
		this.mBackgroundIW = (LinearLayout) mBallon.findViewById(R.id.background_IW);
	}

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		// Taps are ignored while the compass is on. Then the balloon is hidden and false is
		// returned.
		if (item != null && !mCompassOverlay.isCompassEnabled()) {
			// The single balloon view is reused, so it must leave the map before addView gives it
			// the same parent again.
			if (mBallonAdded) {
				mMapView.removeView(mBallon);
			}

			// The uid must parse as an int and be a valid index into the POI list and mPoiImages.
			mCurrentID = Integer.parseInt(item.getUid());
			mBallonGeoPoint = item.getPoint();
			String name = mRoute.getPoiList().get(mCurrentID)
					.getPoiInformationMap().get(DataManager.getSingleton().getLang()).getName();

			this.mTitleIW.setText(name);

			// Only POIs with a local path get an image; for the others the image view is hidden.
			// A cached bitmap is shown directly. A failed, idle slot is retried. While a load
			// runs, nothing changes here.
			if (mRoute.getPoiList().get(mCurrentID).getImage().getPath() != null) {
				if (this.mPoiImages[mCurrentID] != null) {
					if (this.mPoiImages[mCurrentID].bitmap != null) {
						mRouteImage
								.setImageBitmap(this.mPoiImages[mCurrentID].bitmap);
						mRouteImage.setVisibility(View.VISIBLE);
					} else if (!this.mPoiImages[mCurrentID].isLoading	&& IMAGE_WIDTH > 0 && IMAGE_HEIGHT > 0) {
						mRouteImage.setVisibility(View.GONE);
						this.loadImage(mRoute.getPoiList().get(mCurrentID)
								.getImage().getPath(), mCurrentID);
					}
				} else {
					// On the first request for this POI, the image view size must be known before
					// decoding at that size.
					if (IMAGE_WIDTH == 0 || IMAGE_HEIGHT == 0) {
						this.beginDowloadWaitingForSize();
					} else {
						beginDowload();
					}
				}
			} else {
				mRouteImage.setVisibility(View.GONE);
			}

			mBallon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							PoiDetailActivity.class);
					intent.putExtra("POI_EXTRA", mRoute.getPoiList().get(
							mCurrentID));
					mActivity.startActivity(intent);
				}
			});

			// Create the layout parameters for the ImageView
			MapView.LayoutParams layoutParams = new MapView.LayoutParams(

			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,

			mBallonGeoPoint,

			// Align the GPS location to the center-bottom of the View
			MapView.LayoutParams.BOTTOM_CENTER,

			// Shift the View up above the marker (it may be necessary to
			// scale by screen density)
					OFFSET_X,
					OFFSET_Y);

			// Update the background to the default bubble
			setBackground(0);

			mMapView.addView(mBallon, layoutParams);

			mBallonAdded = true;

			// getLeft and getRight are only valid after layout. The listener removes itself so the
			// check runs once per placement.
			mBallon.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							mBallon.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							MyOnItemGestureListener.this.checkBallonPosition();
						}
					});

			return true;
		} else {
			this.hideBallon();
		}

		return false;
	}

	public void hideBallon() {
		if (mBallonAdded) {
			mMapView.removeView(mBallon);
		}

		mBallonAdded = false;
	}

	/**
	 * Decodes off the UI thread. The view is refreshed only if this POI is still the selected one
	 * when the bitmap arrives.
	 */
	private void loadImage(final String path, final int id) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				mPoiImages[id].isLoading = true;
				Bitmap bm = Functions
						.getImageBitmapFromDisc(path, IMAGE_WIDTH, IMAGE_HEIGHT);

				if (bm != null) {
					mPoiImages[id].bitmap = bm;
					if (mCurrentID == id) {
						MyOnItemGestureListener.this.updateView(id);
					}
				}
				mPoiImages[id].isLoading = false;
			}
		});

		t.start();
	}

	private void updateView(final int id) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Another POI may have been selected since the bitmap arrived.
				if (mCurrentID != id) {
					return;
				}
				mRouteImage.setVisibility(View.VISIBLE);
				mRouteImage.setImageBitmap(mPoiImages[mCurrentID].bitmap);

				MapView.LayoutParams layoutParams = new MapView.LayoutParams(

				ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,

						mBallonGeoPoint,

						// Align the GPS location to the center-bottom of the
						// View
						MapView.LayoutParams.BOTTOM_CENTER, OFFSET_X,

						// Shift the View up above the marker (it may be
						// necessary to scale by screen density)
						OFFSET_Y);

				MyOnItemGestureListener.this.setBackground(0);

				// The image changes the balloon size, so it is re-anchored with the default offset
				// and its position is checked again after the next layout.
				MyOnItemGestureListener.this.setViewLayout(mBallon, layoutParams);
				
				mBallon.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mBallon.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						MyOnItemGestureListener.this.checkBallonPosition();
					}
				});
			}
		});
	}

	private void beginDowloadWaitingForSize() {
		Thread t = new Thread(new Runnable() {
			public void run() {

				// Polls every 10 ms until the image view has been laid out with a non-zero size.
				while (mRouteImage.getWidth() <= 0
						|| mRouteImage.getHeight() <= 0) {
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				IMAGE_WIDTH = mRouteImage.getWidth();
				IMAGE_HEIGHT = mRouteImage.getHeight();

				MyOnItemGestureListener.this.mainThreadDowload();
			}
		});

		t.start();
	}

	private void mainThreadDowload() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				beginDowload();
			}
		});
	}

	private void beginDowload() {
		// Hidden until the bitmap arrives; updateView shows it again.
		mRouteImage.setVisibility(View.GONE);
		// The slot must exist before loadImage, which writes into mPoiImages[id].
		mPoiImages[mCurrentID] = new PoiBitmap();
		this.loadImage(mRoute.getPoiList().get(mCurrentID).getImage()
				.getPath(), mCurrentID);
	}

	/**
	 * Reads view bounds on a worker thread. Layout and background changes are posted back to the
	 * UI thread.
	 */
	private void checkBallonPosition() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				int xOutside = isXInsideMap(mBallon.getLeft(),
						mBallon.getRight() - mBallon.getLeft());
				int offsetX = 0;

				if (xOutside > 0) {
					// Shifts by half the balloon width minus 24 px toward the inside of the map.
					// Example: width 300 gives +126 when clipped on the left and -126 when clipped
					// on the right.
					offsetX = (int) ((mBallon.getRight() - mBallon.getLeft()) * 0.5) - 24;
				} else if (xOutside < 0) {
					offsetX = offsetX - (int) ((mBallon.getRight() - mBallon.getLeft()) * 0.5) + 24;
				}

				MapView.LayoutParams layoutParams = new MapView.LayoutParams(

				ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,

						mBallonGeoPoint,

						// Align the GPS location to the center-bottom of the
						// View
						MapView.LayoutParams.BOTTOM_CENTER, offsetX,

						// Shift the View up above the marker (it may be
						// necessary to scale by screen density)
						OFFSET_Y);

				MyOnItemGestureListener.this.setViewLayout(mBallon, layoutParams);

				setBackground(xOutside);
			}
		});

		t.start();
	}

	/**
	 * Returns 0 if fully visible, the clipped pixels as a positive number on the left, and a
	 * negative number past the right edge. Example: mapLeft 0 and left -30 give 30.
	 */
	private int isXInsideMap(int left, int width) {
		float mapLeft = mMapView.getScrollableX();
		float mapRight = mMapView.getScrollableX()
				+ mMapView.getScrollableWidth();
		float itemLeft = left;
		float itemRight = itemLeft + width;
		if (((mapLeft <= itemLeft) && (mapRight >= itemRight))) {
			return 0;
		} else if (mapLeft > itemLeft) {
			return (int) (mapLeft - itemLeft);
		} else {
			return (int) (mapRight - itemRight);
		}
	}

	private void setViewLayout(final View view, final MapView.LayoutParams params) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				view.setLayoutParams(params);
			}
		});
	}

	/**
	 * Updates the background depending upon whether the infoWindow is being
	 * clipped and on which side.
	 * 
	 * @param side
	 *            0 if not clipped, positive if clipped on the left, negative
	 *            if clipped on the right.
	 */
	private void setBackground(final int side) {
		// Posted to the UI thread because checkBallonPosition calls this from a worker thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (side == 0) {
					mBackgroundIW
							.setBackgroundResource(R.drawable.custom_info_bubble);
				} else if (side > 0) {
					mBackgroundIW
							.setBackgroundResource(R.drawable.custom_info_bubble_left);
				} else {
					mBackgroundIW
							.setBackgroundResource(R.drawable.custom_info_bubble_right);
				}

			}
		});
	}

}
