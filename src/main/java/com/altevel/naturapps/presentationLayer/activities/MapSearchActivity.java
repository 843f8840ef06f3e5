package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.customComponents.CustomInfoWindowAdapter;
import com.altevel.naturapps.utils.MarkerInfo;
import com.altevel.naturapps.utils.TypefacesManager;

import java.util.ArrayList;

/**
 * Map screen with two modes. TYPE_SEARCH_ROUTES draws the last search results and opens route
 * details from an info window. TYPE_SHOW_INITIAL_POINT draws one route and offers driving
 * directions to it.
 */
public class MapSearchActivity extends BaseFragmentActivity {

	// --------------------------------------------
	// Constants
	// --------------------------------------------

	/** Constant to define search mode */
	public static final int TYPE_SEARCH_ROUTES = 0;

	/** Constant to define show initial point mode */
	public static final int TYPE_SHOW_INITIAL_POINT = 1;

	// --------------------------------------------
	// Extras
	// --------------------------------------------
	/** Extra with the type map */
	public static final String TYPE_MAP_EXTRA = "TYPE_MAP_EXTRA";

	public static final String ROUTE_EXTRA = "ROUTE_EXTRA";

	/** Default latitude position */
	private static final double DEFAULT_LAT = 40.3964129438718;

	/** Default long position */
	private static final double DEFAULT_LONG = -3.7129999999999654;

	/** Default zoom position */
	private static final float DEFAULT_ZOOM = 5;

	/** Default initial zoom */
	private static final float INITIAL_ZOOM = 10;

	/** Map */
	private GoogleMap mMap;

	/** Custom info window map adapter */
	private CustomInfoWindowAdapter mInfoWindowAdapter;

	/** Type map */
	private int mTypeMap;

	private Route mRouteDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_search_activity);

		// ------------------------------------------------
		// Get the extra
		// ------------------------------------------------
		Bundle extras = getIntent().getExtras();
		// getExtras() must not return null. A missing TYPE_MAP_EXTRA reads as 0, which is
		// TYPE_SEARCH_ROUTES.
		mTypeMap = extras.getInt(TYPE_MAP_EXTRA);
		if (mTypeMap == TYPE_SHOW_INITIAL_POINT) {
			// mRouteDetail is set only in this mode. Every reader of it runs only in this mode.
			mRouteDetail = extras.getParcelable(ROUTE_EXTRA);
		}

		// ------------------------------------------------
		// Objects creation
		// ------------------------------------------------
		Typeface tf;

		tf = TypefacesManager
				.get("fonts/AdventPro-Light.ttf");

		Button naturappsBT = (Button) findViewById(R.id.naturapps_button_MSA);
		naturappsBT.setTypeface(tf);
		naturappsBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ---------------------------------------
				// Clear all activity than before the
				// MainActivity
				// ---------------------------------------
				Intent intent = new Intent(MapSearchActivity.this,
						MainActivity.class);
				// CLEAR_TOP finishes the activities above MainActivity in the task. This one is
				// also finished explicitly.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		ImageButton gpsBT = (ImageButton) findViewById(R.id.gps_button_MSA);
		gpsBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMap != null) {
					LatLng latlng;
					float zoom;

					// ---------------------------------------------
					// The initial position is the user position.
					// ---------------------------------------------
					if (mMap.getMyLocation() != null) {
						// The map's own location fix is preferred, then the location stored in
						// DataManager. The current zoom is kept in both cases, and only the
						// default view resets it.
						latlng = new LatLng(mMap.getMyLocation()
								.getLatitude(),
								mMap.getMyLocation().getLongitude());
						zoom = mMap.getCameraPosition().zoom;
					} else {
						DataManager data = DataManager.getSingleton();
						if (data.getUserLocation() != null) {
							latlng = new LatLng(data.getUserLocation()
									.getLatitude(), data.getUserLocation()
									.getLongitude());
							zoom = mMap.getCameraPosition().zoom;
						} else {
							latlng = new LatLng(DEFAULT_LAT, DEFAULT_LONG);
							zoom = DEFAULT_ZOOM;
						}
					}
					changeCamera(latlng, zoom, true);
				}
			}
		});

		ImageButton howToGoBT = (ImageButton) findViewById(R.id.how_to_go_button_MSA);
		howToGoBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				howToGo();
			}
		});

		switch (mTypeMap) {
		case TYPE_SEARCH_ROUTES:
			// Invisible views receive no clicks, so howToGo can't run in search mode, where
			// mRouteDetail is null.
			howToGoBT.setVisibility(View.INVISIBLE);
			break;
		case TYPE_SHOW_INITIAL_POINT:
			howToGoBT.setVisibility(View.VISIBLE);
			break;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// setUpMapIfNeeded creates mInfoWindowAdapter, which addMarkers needs in order to register
		// each marker. The map keeps its markers across pauses, so they are drawn once.
		if (mMap == null) {
			setUpMapIfNeeded();
			addMarkers();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mInfoWindowAdapter != null) {
			mInfoWindowAdapter.destroy();
		}
	}

	/**
	 * Sets up the map if it has not already been instantiated. It is called
	 * from {@link #onResume()}, so the map is set up when it becomes
	 * available.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_MSA)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// The map's own location button is hidden, because gpsBT provides that action.
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.getUiSettings().setZoomControlsEnabled(false);

				// ---------------------------------------------
				// Info Window Listener
				// ---------------------------------------------
				mInfoWindowAdapter = new CustomInfoWindowAdapter(
						this, mTypeMap);
				mMap.setInfoWindowAdapter(mInfoWindowAdapter);
				// ---------------------------------------------
				// If the type of map is Search Routes the user
				// can click in the info window to go to the
				// page of the route
				// ---------------------------------------------
				if (mTypeMap == TYPE_SEARCH_ROUTES) {
					mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {
							@SuppressWarnings("rawtypes")
							MarkerInfo markerInfo = mInfoWindowAdapter
									.getMakerInfo(marker.getId());
							Intent intent = new Intent(
									MapSearchActivity.this,
									RouteDetailActivity.class);

							Route route = markerInfo.getRoute();
							boolean isLocalRoute = false;

							// For a bought route, the stored copy replaces the search result and
							// is flagged as local data.
							if (DataManager.getSingleton().getBoughtRouteMap()
									.containsKey(route.getID())) {
								
								route = DataManager.getSingleton().getBoughtRouteMap()
										.get(route.getID());
								isLocalRoute = true;
								
							}

							intent.putExtra(
									"ROUTE_EXTRA",
									route);
							intent.putExtra(
									"LOCAL_DATA_EXTRA", isLocalRoute);
							
							startActivity(intent);
						}
					});
				}

				// ---------------------------------------------
				// The initial position is the user position. In the case
				// of TYPE_SEARCH_ROUTES if don't have then initial
				// position is all the country. In the case of
				// TYPE_SHOW_INITIAL_POINT is the point of the
				// route.
				// ---------------------------------------------
				LatLng latlng = null;
				float zoom = 0;
				switch (mTypeMap) {
				case TYPE_SEARCH_ROUTES:
					DataManager data = DataManager.getSingleton();
					if (data.getUserLocation() != null) {
						latlng = new LatLng(data.getUserLocation()
								.getLatitude(), data.getUserLocation()
								.getLongitude());
						// Each zoom level doubles the scale, so INITIAL_ZOOM 10 is 2^5 = 32 times
						// closer than DEFAULT_ZOOM 5.
						zoom = INITIAL_ZOOM;
					} else {
						latlng = new LatLng(DEFAULT_LAT, DEFAULT_LONG);
						zoom = DEFAULT_ZOOM;
					}
					
					break;
				case TYPE_SHOW_INITIAL_POINT:
					// The camera centres on getStartPoint(), while the marker and howToGo use
					// getGeoposition().
					latlng = new LatLng(mRouteDetail
							.getStartPoint().getLatitude(),
							mRouteDetail.getStartPoint().getLongitude());
					zoom = INITIAL_ZOOM;
					
					break;
				}

				changeCamera(latlng, zoom, false);
			}
		}
	}

	private void addMarkers() {
		if (mMap != null) {
			// ----------------------------------------
			// Draw the markers.
			// ----------------------------------------
			ArrayList<Route> routeList = null;

			switch (mTypeMap) {
			case TYPE_SEARCH_ROUTES:
				// --------------------------------------------
				// Draw the markers of search routes
				// --------------------------------------------
				routeList = DataManager.getSingleton().getLastSearchRouteList();
				break;
			case TYPE_SHOW_INITIAL_POINT:
				// --------------------------------------------
				// Draw the marker of initial point
				// --------------------------------------------
				routeList = new ArrayList<Route>();
				routeList.add(mRouteDetail);
				break;
			}

			if (routeList != null) {
				for (Route route : routeList) {
					LatLng position = new LatLng(route.getGeoposition()
							.getLatitude(), route.getGeoposition()
							.getLongitude());
					// Markers are not draggable and are placed at the route's geoposition.
					Marker marker = mMap.addMarker(new MarkerOptions()
							.position(position)
							.draggable(false)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.point_map_search_activity)));
					MarkerInfo markerInfo = new MarkerInfo(this,
							route, marker);
					markerInfo.setMarker(marker);
					// The marker ID is the key onInfoWindowClick uses to find the route.
					mInfoWindowAdapter.addMarker(marker.getId(), markerInfo);
				}
			}
		}
	}

	/**
	 * Method to change the position camera
	 * 
	 * @param position
	 *            New camera position (latitude, longitude). If it is null
	 *            not change the coordinates.
	 * @param zoom
	 *            New camera zoom
	 * @param animation
	 *            Boolean that determine if animate the change
	 */
	private void changeCamera(LatLng position, float zoom, boolean animation) {
		CameraPosition cameraPosition;
		if (position != null) {
			cameraPosition = new CameraPosition.Builder().target(position)
					.zoom(zoom).build();
		} else {

			cameraPosition = new CameraPosition.Builder().zoom(zoom).build();
		}
		// gpsBT animates the camera. The first placement in setUpMapIfNeeded jumps without
		// animation.
		if (animation) {
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		} else {
			mMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * This method show the navigator to the indicated route.
	 */
	private void howToGo() {
		// A geoposition of 40.1, -3.5 gives "...daddr=40.1,-3.5&directionsmode=driving".
		String url = "http://maps.google.com/?saddr=&daddr=";
		url = url + mRouteDetail.getGeoposition().getLatitude();
		url = url + ",";
		url = url + mRouteDetail.getGeoposition().getLongitude();
		url = url + "&directionsmode=driving";
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
}
