/*
 * Drives the search map and a bought route's offline map through their screens, then reads the map
 * views back. routeMap buys route 1, opens its detail through detail, checks that the map option
 * refuses while the route is not downloaded, downloads it with the action button and opens its
 * map. It keeps that map's controller in mShown so a test can pause and resume that same screen.
 * poiTouch turns a latitude and longitude into view pixels for touches, and drawn runs a frame,
 * because osmdroid positions and scrolls the map while it draws. setUp gives every test an empty
 * dialog record and a fresh device id.
 */
package com.altevel.naturapps.presentationLayer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.businessLayer.webServices.SearchRoutesLT;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.presentationLayer.activities.MapSearchActivity;
import com.altevel.naturapps.presentationLayer.activities.PoiDetailActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteDetailActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteListActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteMapActivity;
import com.altevel.naturapps.presentationLayer.activities.SearchActivity;
import com.altevel.naturapps.presentationLayer.customComponents.CustomItemizedIconOverlay;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Maps: search results and a route's start point on the Google Maps stand-in, and a downloaded
 * route's offline map (route 1, bought with the points the app sends, downloaded from its detail).
 */
@Config(shadows = MapTest.ShadowZoomButtonsController.class)
public class MapTest extends AppTestCase {

	/** Robolectric's own shadow builds no zoom controls, so osmdroid's (hidden) zoom buttons ignore these calls here. */
	@Implements(ZoomButtonsController.class)
	public static class ShadowZoomButtonsController {
		@Implementation
		protected void setZoomInEnabled(boolean enabled) {
		}

		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}
	}

	/**
	 * Ignores both outcomes. Callers learn the result by waiting on DataManager state instead of
	 * on this listener.
	 */
	private static final IWebServiceAPIListener NO_LISTENER = new IWebServiceAPIListener() {
		public void onRequestSuccess(WebServiceAPI api) {
		}

		public void onRequestFail(WebServiceAPI api, NaturappsException e) {
		}
	};

	@Before
	public void setUp() throws Exception {
		// Clears the latest dialog, so getLatestAlertDialog only sees dialogs this test opens.
		ShadowAlertDialog.reset();
		// A new device id for each test, as the splash screen makes on a new install.
		final String previous = OpenUDID_manager.getOpenUDID();
		OpenUDID_manager.sync(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// This compares references, so any String object other than the old one ends the
				// wait, even one equal to it.
				return OpenUDID_manager.getOpenUDID() != previous;
			}
		});
	}

	@Test
	public void searchResultsOnMap() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.map_button_SA).performClick();
		// The map is built from the intent the button click started, so it gets whatever extras
		// the search screen put there.
		ActivityController<MapSearchActivity> shown = Robolectric.buildActivity(MapSearchActivity.class, started(search)).setup();
		// back from another screen, the markers are not drawn twice
		shown.pause().resume();
		MapSearchActivity map = shown.get();
		List<Route> routes = DataManager.getSingleton().getLastSearchRouteList();
		List<Marker> markers = googleMap(map).getMarkers();
		assertEquals(5, markers.size());
		// Marker i must sit at route i, so the markers follow the order of the last search list.
		for (int i = 0; i < routes.size(); i++) {
			assertEquals(routes.get(i).getGeoposition().getLatitude(), markers.get(i).getPosition().latitude, 0);
			assertEquals(routes.get(i).getGeoposition().getLongitude(), markers.get(i).getPosition().longitude, 0);
		}
		// Opening the window adds the balloon to the activity's views. Its image loads later, so
		// the test waits for a shown, non-null drawable.
		markers.get(0).showInfoWindow();
		final View window = map.findViewById(R.id.background_IW);
		assertEquals("Ruta del Cares", ((TextView) window.findViewById(R.id.title_IW)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView image = (ImageView) window.findViewById(R.id.image_IW);
				return image.isShown() && image.getDrawable() != null;
			}
		});
		window.performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first marker belongs to route 1, and its balloon passes that route as ROUTE_EXTRA.
		assertEquals(1, ((Route) detail.getParcelableExtra("ROUTE_EXTRA")).getID());

		// The result list's map button shows the same results.
		RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
		list.findViewById(R.id.map_button_RLA).performClick();
		map = Robolectric.buildActivity(MapSearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(5, googleMap(map).getMarkers().size());
	}

	@Test
	public void startPointAndHowToGo() throws Exception {
		// Route 1 is not bought in this test, so detail falls back to the search result.
		RouteDetailActivity detail = detail(1);
		option(detail, R.string.location_initial_point).performClick();
		MapSearchActivity map = Robolectric.buildActivity(MapSearchActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		GoogleMap googleMap = googleMap(map);
		assertEquals(1, googleMap.getMarkers().size());
		// The single marker and the camera target both sit on route 1's start point.
		assertEquals(43.257, googleMap.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(-4.842, googleMap.getMarkers().get(0).getPosition().longitude, 0);
		assertEquals(43.257, googleMap.getCameraPosition().target.latitude, 0);
		map.findViewById(R.id.how_to_go_button_MSA).performClick();
		Intent go = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		// The destination is the marker's own point, written latitude first. saddr stays empty.
		assertEquals("http://maps.google.com/?saddr=&daddr=43.257,-4.842&directionsmode=driving", go.getDataString());
	}

	@Test
	public void interactiveMapOfDownloadedRoute() throws Exception {
		final RouteMapActivity map = routeMap();
		MapView view = mapView(map);
		// Route 1's area (bounds -4.915,43.204,-4.832,43.267) is larger than the screen at zoom 13.
		assertEquals(13, view.getZoomLevel());
		// The centre is the middle of route 1's bounds: (43.204 + 43.267) / 2 = 43.2355 and
		// (-4.915 + -4.832) / 2 = -4.8735.
		assertCenter(view, 43.2355, -4.8735);
		List<IGeoPoint> points = new ArrayList<IGeoPoint>();
		// Points are gathered from every CustomItemizedIconOverlay, in overlay order and then item
		// order.
		for (Overlay overlay : view.getOverlays()) {
			if (overlay instanceof CustomItemizedIconOverlay) {
				for (int i = 0; i < ((CustomItemizedIconOverlay) overlay).size(); i++) {
					points.add(((CustomItemizedIconOverlay) overlay).getItem(i).getPoint());
				}
			}
		}
		// The points print as microdegrees and altitude, so 43.257 shows as 43257000. The expected
		// string also fixes their order.
		assertEquals("[43257000,-4842000,0, 43245000,-4861000,0, 43223000,-4893000,0, 43214000,-4905000,0]", points.toString());
		// The start and end can be scrolled to.
		for (IGeoPoint point : new IGeoPoint[] { points.get(0), points.get(3) }) {
			// Centring on the first and last points and then finding each in the bounding box
			// shows that the scroll limits do not hold either end out of view.
			view.getController().setCenter(point);
			assertTrue(view.getBoundingBox().contains(point));
		}
		// Tiles come from the downloaded file (its rows count from the south).
		final MapTile tile = new MapTile(13, 3985, (1 << 13) - 1 - 5189);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getMapTile stays null until the provider has read the tile from the file, so the
				// test polls for it.
				return view.getTileProvider().getMapTile(tile) != null;
			}
		});
	}

	@Test
	public void centreCompassAndGpsButtons() throws Exception {
		RouteMapActivity map = routeMap();
		MapView view = mapView(map);
		// These casts rely on the overlay order RouteMapActivity builds: compass at 0, POIs at 2,
		// my location at 4. Any other order throws ClassCastException here.
		CompassOverlay compass = (CompassOverlay) view.getOverlays().get(0);
		MyLocationNewOverlay myLocation = (MyLocationNewOverlay) view.getOverlays().get(4);
		// The compass gets an orientation sensor to register with, as on a device.
		shadowOf((SensorManager) map.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

		// 40.4, -3.7 is outside route 1's bounds, so both buttons answer with the route-scope
		// dialog, and the compass stays off.
		userAt(map, 40.4, -3.7);
		for (int button : new int[] { R.id.compass_button_RMA, R.id.gps_button_RMA }) {
			ShadowAlertDialog.reset();
			map.findViewById(button).performClick();
			assertEquals(map.getString(R.string.route_scope_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertFalse(compass.isCompassEnabled());

		ShadowAlertDialog.reset();
		// 43.242, -4.862 is inside the bounds (latitude 43.204 to 43.267, longitude -4.915 to
		// -4.832), so the buttons act without a dialog.
		userAt(map, 43.242, -4.862);
		map.findViewById(R.id.compass_button_RMA).performClick();
		drawn(map);
		assertTrue(compass.isCompassEnabled());
		assertTrue(myLocation.isFollowLocationEnabled());
		assertCenter(view, 43.242, -4.862);
		// The centre button turns off the compass and following and goes back to the middle of the
		// bounds.
		map.findViewById(R.id.center_pois_button_RMA).performClick();
		drawn(map);
		assertFalse(compass.isCompassEnabled());
		assertFalse(myLocation.isFollowLocationEnabled());
		assertCenter(view, 43.2355, -4.8735);
		map.findViewById(R.id.gps_button_RMA).performClick();
		drawn(map);
		assertCenter(view, 43.242, -4.862);
		// No dialog was opened anywhere in the in-range sequence, which began with a reset.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void compassTurnsTheMapOnSlowTurnsAndSleepsWhilePaused() throws Exception {
		RouteMapActivity map = routeMap();
		MapView view = mapView(map);
		SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(orientation);
		shadowOf(sensors).addSensor(accelerometer);
		userAt(map, 43.242, -4.862);
		map.findViewById(R.id.compass_button_RMA).performClick();
		// The compass overlay's orientation provider is the listener the sensor manager holds.
		// Pausing removes it and resuming adds it back.
		SensorEventListener compass = (SensorEventListener) ((CompassOverlay) view.getOverlays().get(0)).getOrientationProvider();
		assertTrue(shadowOf(sensors).hasListener(compass));
		mShown.pause();
		assertFalse(shadowOf(sensors).hasListener(compass));
		mShown.resume();
		assertTrue(shadowOf(sensors).hasListener(compass));

		// 3 degrees a tick: the map turns once the heading is more than 4 degrees from its angle
		for (float heading : new float[] { 3, 6 }) {
			// Trace: heading 3 differs from the map angle 0 by 3, which is not more than 4, so
			// nothing turns. Heading 6 differs by 6, so the map turns to 6. Each tick pairs an
			// orientation event with an accelerometer reading of 9.8 on z, and idle runs the
			// posted turn.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] { heading, 0, 0 }).build(), orientation);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 0, 9.8f }).build(), accelerometer);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(6, view.getMapOrientation(), 0);
	}

	@Test
	public void poiBalloonOpensPoiDetailAndShowsNoImageForAPoiWithout() throws Exception {
		RouteMapActivity map = routeMap();
		MapView view = mapView(map);
		// osmdroid sets the markers' touch areas when it draws them.
		drawn(map);
		// Tapping Mirador de Culiembro's point opens its balloon inside the map view. The image
		// there arrives later.
		tapPoi(map, 43.245, -4.861);
		final View balloon = view.findViewById(R.id.background_IW);
		assertEquals("Mirador de Culiembro", ((TextView) balloon.findViewById(R.id.title_IW)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView image = (ImageView) balloon.findViewById(R.id.image_IW);
				return image.isShown() && image.getDrawable() != null;
			}
		});

		balloon.performClick();
		final PoiDetailActivity poi = Robolectric.buildActivity(PoiDetailActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals("Mirador de Culiembro", ((TextView) poi.findViewById(R.id.title_poi_PDA)).getText().toString());
		assertEquals("Vista de la <b>garganta</b> desde lo alto.",
				shadowOf((WebView) poi.findViewById(R.id.description_poi_PDA)).getLastLoadDataWithBaseURL().data);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) poi.findViewById(R.id.image_PDA)).getDrawable() != null;
			}
		});

		// The second POI's image is not on the device.
		((Route) map.getIntent().getParcelableExtra(RouteMapActivity.ROUTE_EXTRA)).getPoiList().get(1).getImage().setPath(null);
		tapPoi(map, 43.223, -4.893);
		assertEquals(View.GONE, balloon.findViewById(R.id.image_IW).getVisibility());

		// Anew, the first POI's image arrives once the second POI is chosen (taps as osmdroid
		// confirms them, at once).
		map = Robolectric.buildActivity(RouteMapActivity.class, map.getIntent()).setup().get();
		drawn(map);
		Overlay pois = mapView(map).getOverlays().get(2);
		// Calling overlay 2's onSingleTapConfirmed directly skips the gesture detector's wait. The
		// 500 ms sleep lets the first POI's image load begin before the second POI is chosen. The
		// image view then stays GONE, so the first POI's late image is not shown in the second
		// POI's balloon.
		pois.onSingleTapConfirmed(poiTouch(map, MotionEvent.ACTION_UP, 43.245, -4.861), mapView(map));
		Thread.sleep(500);
		pois.onSingleTapConfirmed(poiTouch(map, MotionEvent.ACTION_UP, 43.223, -4.893), mapView(map));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mapView(map).findViewById(R.id.image_IW).getVisibility());
	}

	/** The last map routeMap opened. */
	private ActivityController<RouteMapActivity> mShown;

	/** Buys route 1 sending the points it costs, downloads it from its detail and opens its map. */
	private RouteMapActivity routeMap() throws Exception {
		// NO_LISTENER ignores the answer, so success is read from the bought-route map instead.
		// The key is checked as 1L because an int 1 would box to an Integer and never equal a Long
		// key.
		new BuyRoute().request(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(), 1, 200,
				DataManager.getSingleton().getLang(), NO_LISTENER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getSingleton().getBoughtRouteMap().containsKey(1L);
			}
		});
		// Route 1 is now in the bought-route map, so detail passes that copy, and LOCAL_DATA_EXTRA
		// is true.
		final RouteDetailActivity detail = detail(1);
		// A route not downloaded has no map yet.
		option(detail, R.string.interactive_map).performClick();
		// Before the download, the map option shows error_route_map and starts nothing.
		assertEquals(detail.getString(R.string.error_route_map), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		final Button action = (Button) detail.findViewById(R.id.route_action_button_RDA);
		// The action button downloads the route. Its text turns to clear_route once the download
		// is done, which is what the wait checks.
		action.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return action.getText().toString().equals(detail.getString(R.string.clear_route));
			}
		});
		option(detail, R.string.interactive_map).performClick();
		mShown = Robolectric.buildActivity(RouteMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		final RouteMapActivity map = mShown.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loading view going INVISIBLE marks the map as ready.
				return map.findViewById(R.id.loading_RMA).getVisibility() == View.INVISIBLE;
			}
		});
		return map;
	}

	/** Opens the route's detail from the search results, as the result list does. */
	private RouteDetailActivity detail(long id) throws Exception {
		new SearchRoutesLT().requestSearchByProximity(OpenUDID_manager.getOpenUDID(), DataManager.getSingleton().getMasterID(),
				Long.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE, DataManager.getSingleton().getLang(), NO_LISTENER);
		// The listener is ignored, so the search's end is seen by polling for a non-null last
		// search list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getSingleton().getLastSearchRouteList() != null;
			}
		});
		// A bought copy is preferred, otherwise the search result with this id is used. If neither
		// exists, route stays null and putExtra's isBought call throws NullPointerException.
		Route route = DataManager.getSingleton().getBoughtRouteMap().get(id);
		for (Route result : DataManager.getSingleton().getLastSearchRouteList()) {
			if (route == null && result.getID() == id) {
				route = result;
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class).putExtra("ROUTE_EXTRA", route)
				.putExtra("LOCAL_DATA_EXTRA", route.isBought());
		final RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any visibility other than VISIBLE counts as loaded.
				return detail.findViewById(R.id.loading_RDA).getVisibility() != View.VISIBLE;
			}
		});
		return detail;
	}

	private static View option(Activity detail, int name) {
		ViewGroup options = (ViewGroup) detail.findViewById(R.id.options_list_RDA);
		for (int i = 0; i < options.getChildCount(); i++) {
			View row = options.getChildAt(i);
			// Rows are matched by their shown text against the resource string. If no row matches,
			// option returns null and the caller's performClick throws.
			if (((TextView) row.findViewById(R.id.option_text_RDR)).getText().toString().equals(detail.getString(name))) {
				return row;
			}
		}
		return null;
	}

	private static GoogleMap googleMap(MapSearchActivity map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_MSA)).getMap();
	}

	private static MapView mapView(Activity map) {
		// The MapView is the layout's first child. assertNotNull fails here if it has not been
		// added yet.
		MapView view = (MapView) ((ViewGroup) map.findViewById(R.id.map_layout_RMA)).getChildAt(0);
		assertNotNull(view);
		return view;
	}

	/** A touch on the map at the point, as a finger gives it. */
	private static MotionEvent poiTouch(Activity map, int action, double latitude, double longitude) {
		MapView view = mapView(map);
		// Map pixels less the view's top-left corner in map pixels, as RouteMapActivity reckons.
		MapView.Projection projection = view.getProjection();
		Point point = projection.toPixels(new GeoPoint(latitude, longitude), null);
		Point topLeft = projection.toPixels(projection.fromPixels(0, 0), null);
		point.offset(-topLeft.x, -topLeft.y);
		long time = SystemClock.uptimeMillis();
		// The touch lands 5 pixels above the point's pixel. Its down time and event time are
		// equal, and it has no meta state.
		return MotionEvent.obtain(time, time, action, point.x, point.y - 5, 0);
	}

	/** Taps the map at the point and waits until the tap is confirmed. */
	private static void tapPoi(Activity map, double latitude, double longitude) {
		// A down and an up at the same place make a tap. One second of looper time passes the
		// gesture detector's double-tap timeout, after which it confirms the single tap.
		mapView(map).dispatchTouchEvent(poiTouch(map, MotionEvent.ACTION_DOWN, latitude, longitude));
		mapView(map).dispatchTouchEvent(poiTouch(map, MotionEvent.ACTION_UP, latitude, longitude));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void assertCenter(MapView view, double latitude, double longitude) {
		// A tolerance of 0.001 degrees allows for pixel rounding in the centre.
		assertEquals(latitude, view.getMapCenter().getLatitude(), 0.001);
		assertEquals(longitude, view.getMapCenter().getLongitude(), 0.001);
	}

	/** Lets animations run and draws a frame, as the screen would (the map scrolls and places its markers while drawing). */
	private static void drawn(Activity activity) {
		// Two seconds let animations finish. The decor view is then drawn onto a bitmap its own
		// size.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void userAt(Activity activity, double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix carries the current time. idle runs the updates that simulateLocation posts to
		// the main looper.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
