/*
 * Base class for the route tests. It starts the app through splash as a user would, and offers
 * helpers that tap views, wait for the request a tap starts and build the screen it opened,
 * because Robolectric records started activities but does not create them. Each opening helper
 * waits with AppTestCase's waitFor and then builds the next activity from the recorded intent, so
 * calls must follow the screens in the order the app opens them. Tapjoy state is reset before
 * every test.
 */
package com.altevel.naturapps.route;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.R;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;
import com.altevel.naturapps.presentationLayer.activities.SplashActivity;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as a user does (splash, then main with init answered) and follows the screens it opens. */
public abstract class RouteTestCase extends AppTestCase {

	/**
	 * Latitude and longitude used by most tests as the user's position.
	 */
	protected static final double[] MADRID = { 40.42, -3.70 };

	@Before
	public void resetTapjoy() throws Exception {
		// Clears TapjoyManager through AppTestCase's reset, so a test does not start from what the
		// previous one left.
		reset(TapjoyManager.class);
	}

	protected static Location location(double[] latLon) {
		// A network location with 100 m accuracy, taken now.
		return location(LocationManager.NETWORK_PROVIDER, latLon, 100, 0);
	}

	/** A fix from provider, accuracy in metres, taken afterMs after now. */
	protected static Location location(String provider, double[] latLon, float accuracy, long afterMs) {
		Location location = new Location(provider);
		location.setLatitude(latLon[0]);
		location.setLongitude(latLon[1]);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis() + afterMs);
		// Both clocks are moved by afterMs; to get nanoseconds, multiply by 1,000,000, so 10000 ms
		// puts the reading 10 s ahead on each clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + afterMs * 1000000);
		return location;
	}

	protected static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Splash (the network provider knowing the user at latLon, or nothing yet when null) until main has its init answer. */
	protected MainActivity startApp(double[] latLon) throws Exception {
		// Both providers are enabled, so the app's location requests are accepted even when
		// nothing is known yet.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		if (latLon != null) {
			shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(latLon));
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the paused main looper by 4 s, so timed work the splash posted runs and it
		// starts main.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MainActivity main = (MainActivity) next(splash);
		final View search = main.findViewById(R.id.search_button_MA);
		// The search button is the ready signal for the init answer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.isEnabled();
			}
		});
		return main;
	}

	/** Builds and starts the next activity the given one started. */
	protected static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the recorded intent, so each started screen is built
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// The class is looked up by name from the intent's component, and setup() runs create,
		// start and resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Taps the view; returns the activity it opened once its request answered, or null when it showed a dialog. */
	protected static Activity tap(final Activity activity, int id) throws Exception {
		return tap(activity, activity.findViewById(id));
	}

	protected static Activity tap(final Activity activity, View view) throws Exception {
		// Keeps the latest dialog so that a new one can be told apart from one shown earlier.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		view.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait, and the check below decides which one happened.
				return shadowOf(activity).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		// peek leaves the intent in place for next, which then consumes it.
		return shadowOf(activity).peekNextStartedActivity() != null ? next(activity) : null;
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity routeList) {
		return (ListView) routeList.findViewById(R.id.route_list_RLA);
	}

	protected static View row(Activity routeList, int position) {
		ListView list = list(routeList);
		// Builds the row from the adapter with no recycled view, so it reflects the current data
		// even though the list was never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	protected static List<String> names(Activity routeList) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(routeList).getAdapter().getCount(); i++) {
			names.add(text(row(routeList, i), R.id.route_name_text_RR));
		}
		return names;
	}

	/** Taps the list row and returns the screen it opened. */
	protected static Activity tapRow(Activity routeList, int position) throws Exception {
		ListView list = list(routeList);
		// The built row is clicked, with the position passed as both position and id.
		list.performItemClick(row(routeList, position), position, position);
		return next(routeList);
	}

	/** Main -> search -> words typed -> route list. */
	protected static Activity textSearch(MainActivity main, String words) throws Exception {
		Activity search = tap(main, R.id.search_button_MA);
		((TextView) search.findViewById(R.id.search_SA)).setText(words);
		return tap(search, R.id.search_button_SA);
	}
}
