package com.altevel.naturapps.presentationLayer.customComponents;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.presentationLayer.activities.MapSearchActivity;
import com.altevel.naturapps.utils.MarkerInfo;
import com.altevel.naturapps.utils.TypefacesManager;

import java.util.HashMap;

/**
 * Builds the whole info window for map markers from MarkerInfo entries keyed by marker id. One
 * inflated view is reused for every marker.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
	
	private static final long SLEEP_TIME = 10;
	
	// Image window dimensions
	private static int IMAGE_WIDTH = 0;
	/**
	 * Shared by all instances. Both stay 0 until an image view has been laid out, then hold its
	 * measured size for later loads.
	 */
	private static int IMAGE_HEIGHT = 0;
	
	private View mWindow;
	
	/**
	 * Map that associates the marker id with a MarkerInfo
	 */
	private HashMap<String, MarkerInfo> mMarkerInfoMap;
	
	private ImageView mRouteImage;
	private FragmentActivity mActivity;
	
	public CustomInfoWindowAdapter(FragmentActivity activity, int typeMap) {
		
		mMarkerInfoMap = new HashMap<String, MarkerInfo>();
		// Inflated once. getInfoWindow returns this same view every time, and each render
		// overwrites its contents.
		mWindow = activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
		mActivity = activity;
		
		// The arrow is hidden on the map that shows a route's initial point
		switch (typeMap) {
		
			// Any other typeMap value leaves the arrow visible.
			case MapSearchActivity.TYPE_SHOW_INITIAL_POINT:
				mWindow.findViewById(R.id.arrow_IW).setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Not used
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// The Maps API asks for contents only when getInfoWindow returns null, which it never does
		// here.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, mWindow);
		return mWindow;
	}
	
	/**
	 * Add a new marker info
	 * @param id Key of the Map
	 * @param markerInfo New information
	 */
	public void addMarker(String id, MarkerInfo markerInfo) {
		mMarkerInfoMap.put(id, markerInfo);
	}
	
	/**
	 * Get a MarkerInfo associated to a Marker
	 * @param id Map key
	 */
	public MarkerInfo getMakerInfo(String id) {
		return mMarkerInfoMap.get(id);
	}
	
	/**
	 * Recycle the bitmaps
	 */
	public void destroy() {
		// Call when the map is discarded. Every stored MarkerInfo is asked to recycle its bitmap.
		for (MarkerInfo markerInfo : mMarkerInfoMap.values()) {
			markerInfo.recycleBitmap();
		}
	}
	
	/**
	 * Update the information window
	 * @param marker Marker whose window is loading
	 * @param view View to be updated
	 */
	private void render(Marker marker, View view) {
		
		Typeface tf = TypefacesManager.get("fonts/AdventPro-SemiBold.ttf");
		
		// A marker never passed to addMarker gets no update, so the window keeps what the previous
		// render left.
		MarkerInfo markerInfo = mMarkerInfoMap.get(marker.getId());
		if (markerInfo != null) {
			
			// Get image
			mRouteImage = ((ImageView) view.findViewById(R.id.image_IW));
			
			if (markerInfo.getImage() != null) { // Cached image
				
				mRouteImage.setImageBitmap(markerInfo.getImage());
				mRouteImage.setVisibility(View.VISIBLE);
				
			} else if (IMAGE_WIDTH != 0 && IMAGE_HEIGHT != 0) { // There are window dimensions
				loadImage(markerInfo);
				
			} else { // There aren't window dimensions
				// On the first image load no size is known yet, so it is measured on a background
				// thread.
				loadImageWaitingForSize(markerInfo);
			}
			
			// Get route title
			TextView titleIW = (TextView) view.findViewById(R.id.title_IW);
			titleIW.setTypeface(tf);
			// Requires the route's information map to hold an entry for the current language.
			String name = markerInfo.getRoute().getRouteInformationMap().get(DataManager.getSingleton().getLang()).getName();
			
			titleIW.setText(name);
		}
	}
	
	/**
	 * Wait to image screen size and update the image at the end
	 * @param markerInfo Information
	 */
	private void loadImageWaitingForSize(final MarkerInfo markerInfo) {
		new Thread(new Runnable() {
			public void run() {
				
				// Waiting to informative window dimensions
				while (mRouteImage.getWidth() <= 0 || mRouteImage.getHeight() <= 0) {
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Size of the window
				IMAGE_WIDTH = mRouteImage.getWidth();
				IMAGE_HEIGHT = mRouteImage.getHeight();

				// loadImage touches views, so it is posted back to the UI thread.
				updateImage(markerInfo);
			}
		}).start();
	}
	
	/**
	 * Update the image in the UI thread
	 * @param markerInfo Image information
	 */
	private void updateImage(final MarkerInfo markerInfo) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				loadImage(markerInfo);
			}
		});
	}
	
	/**
	 * Load the image with the correct dimensions
	 * @param markerInfo Image information
	 */
	private void loadImage(MarkerInfo markerInfo) {
		
		// Hide the image while it loads
		mRouteImage.setVisibility(View.GONE);

		markerInfo.loadImage(IMAGE_WIDTH, IMAGE_HEIGHT);
	}
}
