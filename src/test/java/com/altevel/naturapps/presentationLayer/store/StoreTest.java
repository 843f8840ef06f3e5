/*
 * Robolectric tests for the in-app store screen, paid point packs and PRO, coupon points, and
 * spending points on a route. Each result is checked in three places: the in-memory user, the user
 * saved in shared preferences, and a local server started for each test. Setup starts that server
 * from a JSON data file, points WebServiceAPI at it and resets the Tapjoy and Soomla managers, the
 * static event bus and the store observers. It then waits for the open device id that the server
 * keys points and PRO by. Helpers build the store and route list screens once their data is ready,
 * find route rows by id, and reload the saved user.
 */
package com.altevel.naturapps.presentationLayer.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.SearchRoutesLT;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.dataLayer.User;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.presentationLayer.activities.ExchangeCouponActivity;
import com.altevel.naturapps.presentationLayer.activities.InAppPurchaseActivity;
import com.altevel.naturapps.presentationLayer.activities.ProfileNoLoggedActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteDetailActivity;
import com.altevel.naturapps.presentationLayer.activities.RouteListActivity;
import com.altevel.naturapps.presentationLayer.activities.TextWebViewActivity;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.thirdparties.soomla.SoomlaManager;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.soomla.store.BusProvider;
import com.soomla.store.StoreController;
import com.soomla.store.data.StoreInfo;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The store screen, paid purchases (only through the stand-in's test call) and the points' way. */
public class StoreTest extends AppTestCase {

	/**
	 * Started on a free port (0) before each test and stopped after it, so getCalls counts and the
	 * stored points start at zero.
	 */
	private StubServer mServer;
	private User mUser;

	@Before
	public void setUpStore() throws Exception {
		// Own server: coupons and the device's points and PRO must start anew in each test
		mServer = StubServer.start(0, new File("stubs/data/naturapps.json"));
		// SERVER_URL is static, so every web request that follows goes to this test's server.
		WebServiceAPI.SERVER_URL = "http://127.0.0.1:" + mServer.getPort() + "/";
		reset(TapjoyManager.class);
		reset(SoomlaManager.class);
		// BUS and OBSERVERS are private statics. A new bus that accepts any thread, plus an
		// emptied observer list, drops subscribers left by earlier tests before this test's
		// purchase events are posted.
		Field bus = BusProvider.class.getDeclaredField("BUS");
		bus.setAccessible(true);
		bus.set(null, new Bus(ThreadEnforcer.ANY));
		Field observers = StoreInfo.class.getDeclaredField("OBSERVERS");
		observers.setAccessible(true);
		((List<?>) observers.get(null)).clear();
		// The open device id is set up in the background, and the server checks below look points
		// and PRO up by it, so setup waits until it is initialized.
		OpenUDID_manager.sync(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OpenUDID_manager.isInitialized();
			}
		});
		// The singleton's user is the one the screens read, so values set on it in a test are what
		// they display.
		mUser = DataManager.getSingleton().getUser();
	}

	@After
	public void tearDownStore() {
		mServer.stop();
	}

	@Test
	public void storeShowsUserPointsAndPricesAndBuyingIsUnpaid() throws Exception {
		// The buy buttons are clicked, but no purchase is ever completed. Points, PRO state and
		// the server's addPoints and proRegistration counts must stay untouched.
		mUser.setLogged(true);
		mUser.setName("Ana");
		mUser.setTapjoyPoints(40);
		Activity store = store();
		assertEquals("Ana", text(store, R.id.user_name_text_IAPA));
		assertEquals("Points: 40", text(store, R.id.points_text_IAPA));
		assertEquals("0,89", text(store, R.id.value_points_1_text_IAPA));
		assertEquals("1,79", text(store, R.id.value_points_2_text_IAPA));
		assertEquals("3,59", text(store, R.id.value_points_3_text_IAPA));
		assertEquals("9,99", text(store, R.id.value_points_pro_text_IAPA));

		for (int id : new int[] { R.id.buy_points_1_IAPA, R.id.buy_points_2_IAPA, R.id.buy_points_3_IAPA, R.id.buy_points_pro_IAPA }) {
			store.findViewById(id).performClick();
		}
		// Runs the main-thread work the clicks posted, so any effect they had would show before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, mUser.getTapjoyPoints());
		assertFalse(mUser.isPro() || mUser.isProInProcess());
		assertEquals("Points: 40", text(store, R.id.points_text_IAPA));
		assertEquals(0, mServer.getCalls("addPoints") + mServer.getCalls("proRegistration"));
	}

	@Test
	public void paidPackAddsItsPointsToUserScreenAndServer() throws Exception {
		mUser.setTapjoyPoints(40);
		Activity store = store();
		// Completes the 1000_points pack. 40 + 1000 = 1040 must show on screen and in the saved
		// prefs, and reach the server after exactly one addPoints call.
		StoreController.completePurchaseForTest("1000_points");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Points: 1040", text(store, R.id.points_text_IAPA));
		assertEquals(1040, saved().getTapjoyPoints());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mServer.getCalls("addPoints") == 1;
			}
		});
		assertEquals(1040, mServer.getPoints(OpenUDID_manager.getOpenUDID()));
	}

	@Test
	public void paidProRegistersUserAndRoutesCostNothing() throws Exception {
		Activity store = store();
		// PRO is set in memory at once. The saved copy marks the registration as in process until
		// the server call ends and the in-memory flag clears.
		StoreController.completePurchaseForTest("pro_user");
		assertTrue(mUser.isPro());
		assertTrue(saved().isProInProcess());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !mUser.isProInProcess();
			}
		});
		assertTrue(mServer.isPro(OpenUDID_manager.getOpenUDID()));

		// Once PRO, the profile and route list show PRO user instead of points, the more-points
		// button is invisible, and route 4's row reads Free.
		Activity profile = Robolectric.buildActivity(ProfileNoLoggedActivity.class).setup().get();
		assertEquals("PRO user", text(profile, R.id.points_text_PA));
		RouteListActivity list = routeList();
		assertEquals("PRO user", text(list, R.id.points_text_RLA));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.more_points_button_RLA).getVisibility());
		View row = row(list, 4);
		assertEquals("Free", ((TextView) row.findViewById(R.id.in_mobile_text_RR)).getText().toString());
	}

	@Test
	public void failedProRegistrationIsRetriedThreeTimes() throws Exception {
		// A user bound to another device: the server refuses the registration (113)
		mUser.setUserID(2);
		// With the registration refused, one first call plus three retries gives four
		// proRegistration calls, and the user stays in process.
		store();
		StoreController.completePurchaseForTest("pro_user");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mServer.getCalls("proRegistration") == 4;
			}
		});
		assertTrue(mUser.isProInProcess());
	}

	@Test
	public void freePointsOpenOfferWallAndLegalAdviceOpensLegalText() throws Exception {
		Activity store = store();
		// Free points start an ACTION_VIEW intent for Tapjoy's offer wall through the application,
		// and add no points.
		store.findViewById(R.id.free_points_IAPA).performClick();
		Intent offers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offers.getAction());
		assertEquals(TapjoyManager.OFFER_WALL_URL, offers.getDataString());
		assertEquals(0, mUser.getTapjoyPoints());

		store.findViewById(R.id.legal_advice_button_IAPA).performClick();
		// Legal advice starts TextWebViewActivity from the store with textType 1. The 0 is only
		// the default returned if the extra were missing.
		Intent legal = shadowOf(store).getNextStartedActivity();
		assertEquals(TextWebViewActivity.class.getName(), legal.getComponent().getClassName());
		assertEquals(1, legal.getIntExtra("textType", 0));
	}

	@Test
	public void couponPointsAndRouteSpendReachUserScreenAndServer() throws Exception {
		Activity coupon = Robolectric.buildActivity(ExchangeCouponActivity.class).setup().get();
		((EditText) coupon.findViewById(R.id.coupon_code_ECA)).setText("VERANO");
		// Redeeming VERANO must save 250 points locally and reach the server for this device once
		// addPoints has been called once.
		coupon.findViewById(R.id.coupon_BT_ECA).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mServer.getCalls("addPoints") == 1;
			}
		});
		assertEquals(250, saved().getTapjoyPoints());
		assertEquals(250, mServer.getPoints(OpenUDID_manager.getOpenUDID()));

		RouteListActivity list = routeList();
		assertEquals("250 points", text(list, R.id.points_text_RLA));
		ListView listView = (ListView) list.findViewById(R.id.route_list_RLA);
		// Route 3 is found by its id rather than a fixed position. Its row and position are passed
		// so the list's click handler starts the detail screen.
		int position = position(list, 3);
		listView.performItemClick(row(list, 3), position, position);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(RouteDetailActivity.class, detailIntent).setup().get();
		// Buying costs 150 points, so 250 - 150 = 100 must reach memory, prefs and the server, and
		// also the counter of the route list that is still open.
		assertEquals("Buy (150 points)", text(detail, R.id.route_action_button_RDA));
		detail.findViewById(R.id.route_action_button_RDA).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mUser.getTapjoyPoints() == 100;
			}
		});
		assertEquals(100, saved().getTapjoyPoints());
		assertEquals(100, mServer.getPoints(OpenUDID_manager.getOpenUDID()));
		assertEquals("100 points", text(list, R.id.points_text_RLA));
	}

	/**
	 * Returns only once the first buy button is enabled, so clicks in the tests do not land on a
	 * disabled button.
	 */
	private Activity store() throws Exception {
		final Activity store = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.findViewById(R.id.buy_points_1_IAPA).isEnabled();
			}
		});
		return store;
	}

	/** The search that fills the route list, then the list. */
	private RouteListActivity routeList() throws Exception {
		// Runs a proximity search with Double.MIN_VALUE coordinates and a listener that ignores
		// the result. Only its side effect matters: the list screen is built after DataManager
		// holds the last search list.
		new SearchRoutesLT().requestSearchByProximity(OpenUDID_manager.getOpenUDID(), null, mUser.getUserID(), Double.MIN_VALUE,
				Double.MIN_VALUE, "es", new IWebServiceAPIListener() {
					public void onRequestSuccess(WebServiceAPI api) {
					}

					public void onRequestFail(WebServiceAPI api, NaturappsException e) {
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getSingleton().getLastSearchRouteList() != null;
			}
		});
		return Robolectric.buildActivity(RouteListActivity.class).setup().get();
	}

	/**
	 * Linear scan by route id. A route that is not in the list fails the test with an
	 * AssertionError naming that id.
	 */
	private static int position(RouteListActivity list, long routeID) {
		ListView listView = (ListView) list.findViewById(R.id.route_list_RLA);
		for (int i = 0; i < listView.getCount(); i++) {
			if (((Route) listView.getItemAtPosition(i)).getID() == routeID) {
				return i;
			}
		}
		throw new AssertionError("route " + routeID);
	}

	private static View row(RouteListActivity list, long routeID) {
		ListView listView = (ListView) list.findViewById(R.id.route_list_RLA);
		// Asks the adapter for a fresh row view with no view to recycle, so its text can be read
		// even though the list was never laid out.
		return listView.getAdapter().getView(position(list, routeID), null, listView);
	}

	private User saved() {
		// A new User loaded from the NATURAPPS_DATA preferences shows what was persisted, apart
		// from the in-memory singleton.
		User user = new User();
		user.loadData(RuntimeEnvironment.getApplication().getSharedPreferences(DataManager.NATURAPPS_DATA, Context.MODE_PRIVATE));
		return user;
	}
}
