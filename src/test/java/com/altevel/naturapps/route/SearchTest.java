/*
 * Covers the three ways to find routes: typed words, the user's current position and the advanced
 * filters. It also covers when a later location reading replaces the stored one. Each test starts
 * main at a known position, or none, drives the search screens with the base class helpers and
 * reads route names back from the list adapter.
 */
package com.altevel.naturapps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteListActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends RouteTestCase {

	@Test
	public void textSearchListsMatchingRoutes() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity search = tap(main, R.id.search_button_MA);
		// An empty query stops at a dialog and opens no list.
		assertNull(tap(search, R.id.search_button_SA));
		assertEquals(search.getString(R.string.empty_edit_text), dialogMessage());

		((TextView) search.findViewById(R.id.search_SA)).setText("circular");
		Activity list = tap(search, R.id.search_button_SA);
		assertEquals(Arrays.asList("Laguna de Peñalara", "Subida al Mulhacén"), names(list));
		// turned, the list keeps its results
		ActivityController<RouteListActivity> turned = Robolectric.buildActivity(RouteListActivity.class, list.getIntent()).setup().recreate();
		assertEquals(Arrays.asList("Laguna de Peñalara", "Subida al Mulhacén"), names(turned.get()));
	}

	@Test
	public void nearbySearchListsRoutesAroundTheUser() throws Exception {
		// Null gives no last known location, so the nearby search has nothing to use yet.
		MainActivity main = startApp(null);
		Activity search = tap(main, R.id.search_button_MA);
		// Tapping close_button_SA with no location gives the no-GPS dialog and opens no list.
		assertNull(tap(search, R.id.close_button_SA));
		assertEquals(search.getString(R.string.no_gps_message), dialogMessage());

		// Jaén: the location arrives later through the running LocationService
		shadowOf(locationManager()).simulateLocation(location(new double[] { 37.77, -3.79 }));
		// Idling delivers the simulated location to the app's listener before the second tap.
		shadowOf(Looper.getMainLooper()).idle();
		Activity list = tap(search, R.id.close_button_SA);
		assertEquals(Arrays.asList("Vía Verde del Aceite", "Subida al Mulhacén"), names(list));
		// Car distances are measured from the new location, so the route starting there reads 0
		// km.
		assertEquals(Arrays.asList("0 km", "90 km"), Arrays.asList(text(row(list, 0), R.id.car_km_text_RR),
				text(row(list, 1), R.id.car_km_text_RR)));
	}

	@Test
	public void laterFixReplacesTheLocationOnlyWhenBetter() throws Exception {
		startApp(MADRID);
		// newer but 400 m less accurate, from another provider: kept out
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, new double[] { 37.77, -3.79 }, 500, 10000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40.42, DataManager.getSingleton().getUserLocation().getLatitude(), 0.001);
		// 20 m beats the current 100 m and the reading is newer, so it replaces the location.
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, new double[] { 37.78, -3.79 }, 20, 20000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(37.78, DataManager.getSingleton().getUserLocation().getLatitude(), 0.001);
	}

	@Test
	public void advancedSearchListsOnlyRoutesMatchingEveryFilter() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity advanced = tap(tap(main, R.id.search_button_MA), R.id.advanced_search_button_SA);
		// Each button switches its filter on, and a route must match all four.
		for (int id : new int[] { R.id.easy_button_ASA, R.id.between_5_and_15km_button_ASA, R.id.crossing_button_ASA,
				R.id.family_button_ASA }) {
			advanced.findViewById(id).performClick();
		}
		assertEquals(Arrays.asList("Caminito del Rey"), names(tap(advanced, R.id.search_button_ASA)));

		// Adding bike leaves no route that matches every filter.
		advanced.findViewById(R.id.bike_button_ASA).performClick();
		// An empty result still opens the list screen, which shows the dialog and finishes once
		// the dialog is dismissed.
		Activity empty = tap(advanced, R.id.search_button_ASA);
		assertEquals(empty.getString(R.string.no_result_search), dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(empty.isFinishing());
	}
}
