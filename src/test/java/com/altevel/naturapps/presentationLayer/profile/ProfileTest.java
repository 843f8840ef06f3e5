/*
 * Tests the profile screens, login, the account web pages and coupons through the activities,
 * building each screen with Robolectric and reading the intents it starts and the dialogs it
 * shows. Web pages are never loaded in the WebView: PostShadow records the URL and body a screen
 * posts, and fetch sends that same post to the server to check the answer. Logging in is either
 * faked in memory by logIn or done through the login screen by login. Server answers are awaited
 * by polling dialog messages, started activities or callback flags with waitFor.
 */
package com.altevel.naturapps.presentationLayer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.User;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.presentationLayer.activities.*;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = ProfileTest.PostShadow.class)
public class ProfileTest extends AppTestCase {

	/** Keeps what the WebView is asked to post: the framework's shadow does not record postUrl. */
	@Implements(WebView.class)
	public static class PostShadow extends ShadowWebView {
		/**
		 * They hold the last post only, since a later post overwrites them. Both stay null until
		 * the page posts.
		 */
		String url, data;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			this.url = url;
			// The body is decoded with the platform's default charset.
			this.data = new String(postData);
		}
	}

	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		reset(TapjoyManager.class);
		// A new device id for each test, as the splash screen gets it.
		OpenUDID_manager.sync(mApp);
		// The wait ends once the id stored in the openudid_prefs preferences equals the one
		// OpenUDID_manager reports.
		waitFor(() -> mApp.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", "").equals(OpenUDID_manager.getOpenUDID()));
	}

	@Test
	public void notLoggedProfileShowsPointsAndOpensEachScreen() {
		DataManager.getSingleton().getUser().setTapjoyPoints(40);
		Activity a = Robolectric.buildActivity(ProfileNoLoggedActivity.class).setup().get();
		assertEquals(mApp.getString(R.string.user_no_logged), text(a, R.id.user_no_logged_text_PA));
		// For a user who is not logged in, the points row reads "Points: " followed by the user's
		// points.
		assertEquals("Points: 40", text(a, R.id.points_text_PA));
		assertEquals(CreateUserActivity.class.getName(), click(a, R.id.create_account_row_PA).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(a, R.id.access_my_account_row_PA).getComponent().getClassName());
		assertCommonRows(a);
	}

	@Test
	public void loggedProfileShowsNameAndProAndOpensEachScreen() {
		logIn(1, "Ana");
		// Being pro makes the same row show pro_user instead of points.
		DataManager.getSingleton().getUser().setPro(true);
		Activity a = Robolectric.buildActivity(ProfileLoggedActivity.class).setup().get();
		assertEquals("Ana", text(a, R.id.user_name_text_PA));
		assertEquals(mApp.getString(R.string.pro_user), text(a, R.id.points_text_PA));
		assertEquals(EditeUserDataActivity.class.getName(), click(a, R.id.edit_show_data_row_PA).getComponent().getClassName());
		assertEquals(DeleteUserActivity.class.getName(), click(a, R.id.remove_account_row_PA).getComponent().getClassName());
		assertCommonRows(a);
	}

	/**
	 * Each click takes the next started intent, so every check reads the intent its own click
	 * produced.
	 */
	private void assertCommonRows(Activity a) {
		assertEquals(InAppPurchaseActivity.class.getName(), click(a, R.id.get_points_row_PA).getComponent().getClassName());
		assertEquals(ExchangeCouponActivity.class.getName(), click(a, R.id.exchange_coupon_row_PA).getComponent().getClassName());
		assertEquals(RouteListActivity.class.getName(), click(a, R.id.my_routes_row_PA).getComponent().getClassName());
		// Opening my routes leaves the last search list empty rather than null.
		assertEquals(Collections.emptyList(), DataManager.getSingleton().getLastSearchRouteList());
		// Help and legal open the same screen and differ only by textType: 2 for help, 1 for
		// legal. getIntExtra returns 0 when the extra is missing.
		Intent help = click(a, R.id.help_row_PA), legal = click(a, R.id.legal_advice_button_PA);
		assertEquals(TextWebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(2, help.getIntExtra("textType", 0));
		assertEquals(TextWebViewActivity.class.getName(), legal.getComponent().getClassName());
		assertEquals(1, legal.getIntExtra("textType", 0));
	}

	@Test
	public void wrongPasswordGivesTheWrongUserDialog() throws Exception {
		login("test@naturapps.com", "bad");
		waitFor(() -> message() != null);
		assertEquals(mApp.getString(R.string.wrong_user_pass), message());
	}

	@Test
	public void accountOnAnotherDeviceMovesHereThenLoginDownloadsItsRoutes() throws Exception {
		// Route 2 is bought first, so the test can later check that its data is gone.
		buyFreeRoute();
		final LoginActivity first = login("maria@naturapps.com", "abcd");
		waitFor(() -> message() != null);
		assertEquals(mApp.getString(R.string.change_device), message());
		// Accepting the change-device dialog makes the account move to this device.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// changeDevice answered: the screen leaves to log in again.
		waitFor(first::isFinishing);

		final LoginActivity second = login("maria@naturapps.com", "abcd");
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// A new User loaded from the preferences shows the login was written to storage, not only
		// held in memory.
		User saved = new User();
		saved.loadData(mApp.getSharedPreferences(DataManager.NATURAPPS_DATA, Context.MODE_PRIVATE));
		assertEquals(2, saved.getUserID());
		assertTrue(saved.isLogged());
		// The account's route 3 replaces the device's route 2, and route 2 is no longer in the
		// database.
		assertEquals(Collections.singleton(3L), DataManager.getSingleton().getBoughtRouteMap().keySet());
		assertNull(NaturappsDBHelper.getSingleton().requestRoute(2, "es"));
	}

	@Test
	public void createAccountAndRestorePasswordPostTheirPages() throws Exception {
		PostShadow create = posted(Robolectric.buildActivity(CreateUserActivity.class).setup().get());
		assertEquals(WebServiceAPI.SERVER_URL + "new", create.url);
		// fetch repeats the recorded post, so the server's answer can be checked for a form.
		assertTrue(fetch(create).contains("<form"));
		PostShadow restore = posted(Robolectric.buildActivity(RestorePasswordActivity.class).setup().get());
		assertEquals(WebServiceAPI.SERVER_URL + "password", restore.url);
		assertTrue(fetch(restore).contains("<form"));
	}

	@Test
	public void editDataShowsTheUserAndItsExitReturnsToTheProfile() throws Exception {
		logIn(1, "Usuario de prueba");
		Activity a = Robolectric.buildActivity(EditeUserDataActivity.class).setup().get();
		PostShadow page = posted(a);
		assertEquals(WebServiceAPI.SERVER_URL + "edite", page.url);
		assertTrue(fetch(page).contains("test@naturapps.com"));
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView(a), "naturapps://modifyusername/"));
		assertEquals(ProfileLoggedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteAccountNoReturnsYesLogsOutAndWipes() throws Exception {
		buyFreeRoute();
		logIn(1, "Usuario de prueba");
		Activity no = Robolectric.buildActivity(DeleteUserActivity.class).setup().get();
		// The trailing & keeps the check from matching a longer id such as user_id=10.
		assertTrue(posted(no).data.contains("user_id=1&"));
		// The answer "no" only goes back to the profile, and the user stays logged in.
		assertTrue(posted(no).getWebViewClient().shouldOverrideUrlLoading(webView(no), "naturapps://unregister/no"));
		assertEquals(ProfileLoggedActivity.class.getName(), shadowOf(no).getNextStartedActivity().getComponent().getClassName());
		assertTrue(DataManager.getSingleton().getUser().isLogged());

		final Activity yes = Robolectric.buildActivity(DeleteUserActivity.class).setup().get();
		assertTrue(posted(yes).getWebViewClient().shouldOverrideUrlLoading(webView(yes), "naturapps://unregister/yes"));
		// The answer "yes" is handled in the background, so the test waits for the main screen
		// before checking the wiped preferences, bought routes and database.
		waitFor(() -> shadowOf(yes).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(yes).getNextStartedActivity().getComponent().getClassName());
		User saved = new User();
		saved.loadData(mApp.getSharedPreferences(DataManager.NATURAPPS_DATA, Context.MODE_PRIVATE));
		assertFalse(saved.isLogged());
		assertEquals(Long.MIN_VALUE, saved.getUserID());
		assertTrue(DataManager.getSingleton().getBoughtRouteMap().isEmpty());
		assertNull(NaturappsDBHelper.getSingleton().requestRoute(2, "es"));
	}

	@Test
	public void helpAndLegalTextsAskForTheTypeAndTheLoggedUser() throws Exception {
		PostShadow help = posted(Robolectric.buildActivity(TextWebViewActivity.class,
				new Intent(mApp, TextWebViewActivity.class).putExtra("textType", 2)).setup().get());
		assertEquals(WebServiceAPI.SERVER_URL + "text_help", help.url);
		// With nobody logged in, user_id is posted empty.
		assertTrue(help.data.contains("user_id=&text=2&"));
		assertTrue(fetch(help).contains("<h2>Ayuda</h2>"));
		logIn(1, "Usuario de prueba");
		PostShadow legal = posted(Robolectric.buildActivity(TextWebViewActivity.class,
				new Intent(mApp, TextWebViewActivity.class).putExtra("textType", 1)).setup().get());
		assertTrue(legal.data.contains("user_id=1&text=1&"));
		assertTrue(fetch(legal).contains("<h2>Aviso legal</h2>"));
	}

	@Test
	public void couponAwardsItsPointsOnceAndEmptyOrUsedCodesAlert() throws Exception {
		ActivityController<ProfileNoLoggedActivity> profile = Robolectric.buildActivity(ProfileNoLoggedActivity.class).setup();
		Intent intent = click(profile.get(), R.id.exchange_coupon_row_PA);
		// The profile stays paused while the coupon screen is in front, and resuming it shows the
		// new total of 100.
		profile.pause();
		Activity a = Robolectric.buildActivity(ExchangeCouponActivity.class, intent).setup().get();
		a.findViewById(R.id.coupon_BT_ECA).performClick();
		// The empty-code alert appears without waiting, so no server call is involved.
		assertEquals(mApp.getString(R.string.coupon_empty), message());

		exchange(a, "BIENVENIDA", R.string.correct_coupon);
		// A successful exchange clears the code field.
		assertEquals("", text(a, R.id.coupon_code_ECA));
		assertEquals(100, DataManager.getSingleton().getUser().getTapjoyPoints());
		profile.resume();
		assertEquals("Points: 100", text(profile.get(), R.id.points_text_PA));

		// Exchanging the same code again is refused, and the points stay at 100.
		exchange(a, "BIENVENIDA", R.string.invalid_coupon);
		assertEquals(100, DataManager.getSingleton().getUser().getTapjoyPoints());
	}

	@Test
	public void error113LogsOutToTheMainScreen() throws Exception {
		// User 2 is bound to another device.
		logIn(2, "María");
		final Activity a = Robolectric.buildActivity(ExchangeCouponActivity.class).setup().get();
		((TextView) a.findViewById(R.id.coupon_code_ECA)).setText("X");
		a.findViewById(R.id.coupon_BT_ECA).performClick();
		// Error 113 ends in a start of the main screen, with the user logged out and the id reset
		// to Long.MIN_VALUE.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(DataManager.getSingleton().getUser().isLogged());
		assertEquals(Long.MIN_VALUE, DataManager.getSingleton().getUser().getUserID());
	}

	//+---------------------------------------------------------------+

	private static void logIn(long id, String name) {
		// Only the singleton's user object in memory changes. Nothing is sent to the server or
		// saved.
		User user = DataManager.getSingleton().getUser();
		user.setUserID(id);
		user.setName(name);
		user.setLogged(true);
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns. It returns null if the click
		// started nothing, and the caller's getComponent then throws.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the dialog's CharSequence into a String, so the result can be
		// compared with getString results.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * It returns as soon as OK is clicked, before the server answers, so callers wait for the
	 * dialog or the started screen.
	 */
	private static LoginActivity login(String email, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.mail_user_LA)).setText(email);
		((TextView) a.findViewById(R.id.password_LA)).setText(password);
		a.findViewById(R.id.ok_button_LA).performClick();
		return a;
	}

	private void exchange(Activity a, String code, int answer) throws Exception {
		final String expected = mApp.getString(answer);
		((TextView) a.findViewById(R.id.coupon_code_ECA)).setText(code);
		a.findViewById(R.id.coupon_BT_ECA).performClick();
		// The wait needs this exact message, so an older dialog with another message does not end
		// it. For example, the coupon_empty dialog is still the latest when the first exchange
		// waits for correct_coupon.
		waitFor(() -> expected.equals(message()));
	}

	/** The device buys the free route 2, so there are a route and its data to wipe. */
	private static void buyFreeRoute() throws Exception {
		// A one-element array lets the listener set a flag that the lambda can still read, because
		// both capture only an effectively final variable.
		final boolean[] done = { false };
		new BuyRoute().request(OpenUDID_manager.getOpenUDID(), "", 2, 0, "es", new IWebServiceAPIListener() {
			public void onRequestSuccess(WebServiceAPI webServiceAPI) {
				done[0] = true;
			}

			// A failure leaves done false, so the wait never ends because of it.
			public void onRequestFail(WebServiceAPI webServiceAPI, NaturappsException e) {
			}
		});
		waitFor(() -> done[0]);
	}

	private static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview_WVA);
	}

	private static PostShadow posted(Activity a) {
		// This cast works only because the class Config installs PostShadow as the WebView shadow.
		return Shadow.extract(webView(a));
	}

	/** The page the server answers to what the WebView posted. */
	private static String fetch(PostShadow page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page.url).openConnection();
		// setDoOutput makes this request a POST carrying the recorded body. getInputStream throws
		// on an error status.
		c.setDoOutput(true);
		c.getOutputStream().write(page.data.getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The body is read one byte at a time until -1 and then decoded as UTF-8.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toString("UTF-8");
	}
}
