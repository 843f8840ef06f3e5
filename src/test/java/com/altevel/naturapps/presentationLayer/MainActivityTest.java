/*
 * Starts the app from the splash screen into MainActivity against the shared stub server and tests
 * what the main screen does after launch: buttons that wait for init's answer, the update and
 * download dialogs, resending a pending pro registration, logging out after init's error, and the
 * screens the buttons open. The state before launch is built as the app would leave it: routes are
 * bought under the OpenUDID device id, the user is saved to preferences, and DataManager is
 * cleared so the splash reads it back. start, loaded and waitForDialog all poll through waitFor.
 */
package com.altevel.naturapps.presentationLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.User;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;
import com.altevel.naturapps.presentationLayer.activities.ProfileLoggedActivity;
import com.altevel.naturapps.presentationLayer.activities.ProfileNoLoggedActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteListActivity;
import com.altevel.naturapps.presentationLayer.activities.SearchActivity;
import com.altevel.naturapps.presentationLayer.activities.SplashActivity;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestCase {

	/**
	 * All of these stay disabled until init has answered.
	 */
	private static final int[] BUTTONS = { R.id.my_routes_button_MA, R.id.search_button_MA, R.id.my_profile_button_MA,
			R.id.facebook_button_MA, R.id.twitter_button_MA, R.id.google_button_MA };

	/** The launcher's start: the splash, then the main screen it opens (init not answered yet). */
	static ActivityController<MainActivity> start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the looper clock 3 s so the splash's delayed start of the main screen runs; the
		// splash's own intent is then used to build MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
	}

	static MainActivity startLoaded() throws Exception {
		return loaded(start().get());
	}

	/** Waits until init is answered and loading ends. */
	static MainActivity loaded(final MainActivity main) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An enabled search button is taken as the sign that init has answered and loading
				// has ended.
				return main.findViewById(R.id.search_button_MA).isEnabled();
			}
		});
		return main;
	}

	static AlertDialog waitForDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String udid() throws Exception {
		// sync computes the id in the background; waiting for isInitialized makes purchases use
		// the same id this device reports.
		OpenUDID_manager.sync(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OpenUDID_manager.isInitialized();
			}
		});
		return OpenUDID_manager.getOpenUDID();
	}

	/** Buys the routes from this device (not logged) as the route screen does, which stores them. */
	static void buy(long... ids) throws Exception {
		final AtomicInteger done = new AtomicInteger();
		String udid = udid();
		for (long id : ids) {
			// The requests run at the same time. A failed purchase is never counted, so waitFor
			// times out and the test fails.
			new BuyRoute().request(udid, "", id, 100, "es", new IWebServiceAPIListener() {
				public void onRequestSuccess(WebServiceAPI api) {
					done.incrementAndGet();
				}

				public void onRequestFail(WebServiceAPI api, NaturappsException e) {
				}
			});
		}
		final int count = ids.length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.get() == count;
			}
		});
	}

	/** Saves the user as the app does and starts a new process (DataManager read back by the splash). */
	static void saveAndRestart() throws Exception {
		// Written to the same preferences file the app reads back on start.
		DataManager.getSingleton().saveData(RuntimeEnvironment.getApplication()
				.getSharedPreferences(DataManager.NATURAPPS_DATA, Context.MODE_PRIVATE));
		reset(DataManager.class);
	}

	private static Route stored(long id) {
		return NaturappsDBHelper.getSingleton().requestRoute(id, "es");
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String click(MainActivity main, int button) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Explicit intents give the class name; implicit ones give the action and the data string
		// joined by a space.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void storedRoutesLoadAsBoughtAndAServerUpdateOffersMyRoutes() throws Exception {
		buy(2);
		Route route = stored(2);
		// Making the local timestamp one lower makes the server's copy newer, so init should offer
		// the routes_update dialog.
		route.setTimestamp(route.getTimestamp() - 1);
		NaturappsDBHelper.getSingleton().updateRoute(route);
		saveAndRestart();

		MainActivity main = start().get();
		AlertDialog dialog = waitForDialog();
		Route loaded = DataManager.getSingleton().getBoughtRouteMap().get(2L);
		assertTrue(loaded.isBought());
		assertTrue(loaded.isUpdated());
		assertEquals(main.getString(R.string.routes_update), shadowOf(dialog).getMessage());

		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(RouteListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// assertSame shows that the list holds the same Route object as the bought map, not a
		// copy.
		assertSame(loaded, DataManager.getSingleton().getLastSearchRouteList().get(0));
	}

	private MainActivity mMain;

	/** Routes the server lists as this device's, lost on the phone (a logout wipes them), with the first download failing. */
	private AlertDialog listedButNotStoredWithAFailure() throws Exception {
		// Both routes are bought and then wiped from the database, so the server still lists them
		// for this device while the phone has neither, and init queues both for download.
		buy(2, 5);
		NaturappsDBHelper.getSingleton().deleteAllData();
		saveAndRestart();
		// Makes the next buyRoute request fail, so the first download in the queue fails.
		sServer.failNext("buyRoute");
		mMain = start().get();
		return waitForDialog();
	}

	@Test
	public void listedRoutesDownloadOneAtATimeAndAFailedOneIsRetried() throws Exception {
		final AlertDialog dialog = listedButNotStoredWithAFailure();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.updating_error), shadowOf(dialog).getMessage());
		assertNull(stored(2));

		// The positive button retries; once the queue is empty both routes are stored, and no
		// further dialog has been shown.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getSingleton().getRoutesToDownloadList().isEmpty();
			}
		});
		loaded(mMain);
		assertEquals(2, DataManager.getSingleton().getBoughtRouteMap().size());
		assertNotNull(stored(5));
		assertNotNull(stored(2));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void skippingAFailedDownloadDropsTheRest() throws Exception {
		AlertDialog dialog = listedButNotStoredWithAFailure();
		// The negative button drops the whole queue, route 5 included, even though it was never
		// tried.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);

		assertTrue(DataManager.getSingleton().getRoutesToDownloadList().isEmpty());
		assertNull(stored(2));
		assertNull(stored(5));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aPendingProRegistrationIsSentAgainAndRetried() throws Exception {
		final String udid = udid();
		DataManager.getSingleton().getUser().setProInProcess(true);
		saveAndRestart();
		// The first pro registration fails, so the wait ends only after the main screen has sent
		// it again and the server holds this device as pro.
		sServer.failNext("proRegistration");

		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !DataManager.getSingleton().getUser().isProInProcess();
			}
		});
		assertTrue(sServer.isPro(udid));
	}

	@Test
	public void buttonsWaitForInitAndItsFailureShowsADialog() throws Exception {
		String server = WebServiceAPI.SERVER_URL;
		// The socket accepts connections but never answers, so init waits and the buttons stay
		// disabled.
		ServerSocket silent = new ServerSocket(0);
		WebServiceAPI.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		MainActivity main = start().get();
		for (int button : BUTTONS) {
			assertFalse(main.findViewById(button).isEnabled());
		}
		// The connection drops
		silent.close();
		AlertDialog dialog = waitForDialog();
		assertEquals(main.getString(R.string.init_conection_error_text), shadowOf(dialog).getMessage());
		for (int button : BUTTONS) {
			assertTrue(main.findViewById(button).isEnabled());
		}

		// A user the server does not know: its own message
		WebServiceAPI.SERVER_URL = server;
		// The fixture has no user 99; the dialog shows the server's own message instead of the
		// generic text.
		DataManager.getSingleton().getUser().setUserID(99);
		saveAndRestart();
		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals("Wrong user");
			}
		});
	}

	@Test
	public void error113LogsOutAndSendsInitAgain() throws Exception {
		// María is bound to another device
		User user = DataManager.getSingleton().getUser();
		// In the fixture, user 2 is bound to another device; the logged state is saved so that
		// init sends it.
		user.setUserID(2);
		user.setName("María");
		user.setLogged(true);
		saveAndRestart();

		startLoaded();
		user = DataManager.getSingleton().getUser();
		// After the error the user is logged out with the user id reset, init is sent again and
		// gives a master id, and no dialog is shown.
		assertFalse(user.isLogged());
		assertEquals(Long.MIN_VALUE, user.getUserID());
		assertFalse(DataManager.getSingleton().getMasterID().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		MainActivity main = startLoaded();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.loading_MA).getVisibility());
		assertEquals(SearchActivity.class.getName(), click(main, R.id.search_button_MA));
		assertEquals(ProfileNoLoggedActivity.class.getName(), click(main, R.id.my_profile_button_MA));
		DataManager.getSingleton().getUser().setLogged(true);
		// The profile button picks its screen from the logged flag at the time of the click.
		assertEquals(ProfileLoggedActivity.class.getName(), click(main, R.id.my_profile_button_MA));
		// Here no activity check is made, so the app-scheme intents are recorded as they are.
		assertEquals(Intent.ACTION_VIEW + " fb://profile/100000000000000", click(main, R.id.facebook_button_MA));
		assertEquals(Intent.ACTION_VIEW + " twitter://user?screen_name=exampleoutdoors", click(main, R.id.twitter_button_MA));
		assertEquals(Intent.ACTION_VIEW + " http://plus.google.com/100000000000000000000/posts", click(main, R.id.google_button_MA));
	}

	@Test
	public void withoutTheirAppsFacebookAndTwitterOpenInTheBrowser() throws Exception {
		MainActivity main = startLoaded();
		Application app = RuntimeEnvironment.getApplication();
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		// checkActivities makes starting an intent that no activity handles throw. The app-scheme
		// intents then fail and the main screen falls back to http intents, which the fake browser
		// registered above handles.
		shadowOf(app).checkActivities(true);

		assertEquals(Intent.ACTION_VIEW + " http://www.facebook.com/pages/ExampleOutdoors/100000000000000", click(main, R.id.facebook_button_MA));
		assertEquals(Intent.ACTION_VIEW + " http://www.twitter.com/exampleoutdoors", click(main, R.id.twitter_button_MA));
	}

	@Test
	public void myRoutesListsTheBoughtRoutesNearestFirst() throws Exception {
		buy(2, 5);
		saveAndRestart();
		// The user is near route 5 (Andalucía); route 2 is near Madrid
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(36.9);
		here.setLongitude(-4.7);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		MainActivity main = startLoaded();
		// My routes fills the last search list with the bought routes, sorted by distance from
		// that location.
		assertEquals(RouteListActivity.class.getName(), click(main, R.id.my_routes_button_MA));
		ArrayList<Route> list = DataManager.getSingleton().getLastSearchRouteList();
		assertEquals(2, list.size());
		assertEquals(5, list.get(0).getID());
		assertEquals(2, list.get(1).getID());
	}
}
