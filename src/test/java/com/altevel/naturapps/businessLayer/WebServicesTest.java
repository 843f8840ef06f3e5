/*
 * End-to-end tests of the web-service request classes against the stub server's fixture data. Each
 * test sends requests with one fixed device id, waits with await, and then checks both the fields
 * the request object parsed and what was written into DataManager and the database. The expected
 * values (which routes match which search, the users and their passwords, the promotion codes)
 * come from the fixture, and each test gets a fresh server from ServerTestCase, so purchases and
 * used codes do not carry over between tests.
 */
package com.altevel.naturapps.businessLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.altevel.naturapps.businessLayer.webServices.AddPoints;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.businessLayer.webServices.ChangeDevice;
import com.altevel.naturapps.businessLayer.webServices.Disclaimer;
import com.altevel.naturapps.businessLayer.webServices.Init;
import com.altevel.naturapps.businessLayer.webServices.Login;
import com.altevel.naturapps.businessLayer.webServices.ProRegistration;
import com.altevel.naturapps.businessLayer.webServices.PromotionCode;
import com.altevel.naturapps.businessLayer.webServices.RouteDetail;
import com.altevel.naturapps.businessLayer.webServices.SearchRoutes;
import com.altevel.naturapps.businessLayer.webServices.SearchRoutesLT;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebServicesTest extends ServerTestCase {

	/**
	 * One device id for every request, so the server links the purchases and logins of a test to
	 * the same device.
	 */
	private static final String DEVICE = "device-test";

	/**
	 * Fails the test unless the login succeeds, and returns the request so the parsed user fields
	 * can be read.
	 */
	private Login login(String email, String password) throws Exception {
		Login login = new Login();
		Answer answer = new Answer();
		login.request(DEVICE, "ad", "android", "", email, password, "es", answer);
		assertNull(await(answer));
		return login;
	}

	@Test
	public void initRegistersDeviceAndListsOwnedRoutes() throws Exception {
		Answer a = new Answer();
		// Buying stores routes 2 and 5 locally, which gives the database rows that the edits below
		// change.
		new BuyRoute().request(DEVICE, "", 2, 0, "es", a);
		assertNull(await(a));
		a = new Answer();
		new BuyRoute().request(DEVICE, "", 5, 100, "es", a);
		assertNull(await(a));
		// Route 2 stored with an older timestamp, route 5 no longer stored
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("NaturAppsDB.sqlite", Context.MODE_PRIVATE, null);
		// Lowering the stored timestamp makes the local copy of route 2 older than the server's;
		// deleting route 5's RutasUsuario row removes it from the device's routes while the server
		// still counts it as bought.
		db.execSQL("UPDATE Ruta SET timestamp = 1 WHERE _id = 2");
		db.execSQL("DELETE FROM RutasUsuario WHERE idRuta = 5");
		db.close();
		// As MainActivity does before init
		DataManager.getSingleton().getBoughtRouteMap().clear();
		for (Route route : NaturappsDBHelper.getSingleton().requestRoutesInDeviceForLanguage("es")) {
			DataManager.getSingleton().addBoughtRoute(route);
		}

		Init init = new Init();
		a = new Answer();
		// init is expected to give a master id, mark route 2 as updated because the server's copy
		// is newer, and list route 5 for download because it is bought on the server but missing
		// on the device.
		init.request(DEVICE, "ad", "android", 0, "es", a);
		assertNull(await(a));
		assertFalse(DataManager.getSingleton().getMasterID().isEmpty());
		assertTrue(init.areThereRoutesToUpdate());
		assertTrue(DataManager.getSingleton().getBoughtRouteMap().get(2L).isUpdated());
		assertEquals(Arrays.asList(5L), DataManager.getSingleton().getRoutesToDownloadList());

		// A logged user gets the routes of the account
		login("test@naturapps.com", "1234");
		init = new Init();
		a = new Answer();
		// After login, this init lists only the account's route 1 for download, in place of the
		// earlier list.
		init.request(DEVICE, "ad", "android", 1, 0, "es", a);
		assertNull(await(a));
		assertEquals(Arrays.asList(1L), DataManager.getSingleton().getRoutesToDownloadList());
	}

	@Test
	public void loginGivesUserOrErrorOrChangeDevice() throws Exception {
		Login login = login("test@naturapps.com", "1234");
		// The id and name come from the fixture user.
		assertEquals(1, login.getUserID());
		assertEquals("Usuario de prueba", login.getUserName());
		assertFalse(login.isChangedDevice());
		assertEquals(Arrays.asList(1L), DataManager.getSingleton().getRoutesToDownloadList());

		Answer a = new Answer();
		// Same account, wrong password: the request fails with WRONG_PASSWORD.
		new Login().request(DEVICE, "ad", "android", "", "test@naturapps.com", "9999", "es", a);
		assertEquals(NaturappsException.WRONG_PASSWORD, (int) await(a));

		// maria is bound to another device
		assertTrue(login("maria@naturapps.com", "abcd").isChangedDevice());
	}

	@Test
	public void searchesFillLastSearchListWithMatchingRoutes() throws Exception {
		Answer a = new Answer();
		// Each search replaces DataManager's last search list. The expected ids are the fixture
		// routes that match the keyword, lie near the given coordinates, or pass the advanced
		// filters.
		new SearchRoutesLT().requestSearchByKey(DEVICE, "", Long.MIN_VALUE, "cares", Double.MIN_NORMAL, Double.MIN_NORMAL, "es", a);
		assertNull(await(a));
		assertEquals(Arrays.asList(1L), lastSearch());

		a = new Answer();
		new SearchRoutesLT().requestSearchByProximity(DEVICE, "", Long.MIN_VALUE, 40.84, -3.95, "es", a);
		assertNull(await(a));
		assertEquals(Arrays.asList(2L), lastSearch());

		a = new Answer();
		new SearchRoutesLT().requestAdvancedSearch(DEVICE, "", Long.MIN_VALUE, "2", "", "3", true, false, Double.MIN_NORMAL, Double.MIN_NORMAL, "es", a);
		assertNull(await(a));
		assertEquals(Arrays.asList(5L), lastSearch());

		a = new Answer();
		// SearchRoutes fills the same list as SearchRoutesLT.
		new SearchRoutes().requestSearchByKey(DEVICE, "", Long.MIN_VALUE, "jaen", Double.MIN_NORMAL, Double.MIN_NORMAL, "es", a);
		assertNull(await(a));
		assertEquals(Arrays.asList(3L), lastSearch());

		a = new Answer();
		// RouteDetail also puts its single route into the last search list, with the information
		// for the requested language.
		new RouteDetail().request(DEVICE, "", 4, "en", a);
		assertNull(await(a));
		assertEquals(Arrays.asList(4L), lastSearch());
		assertEquals("Mulhacen ascent", DataManager.getSingleton().getLastSearchRouteList().get(0).getRouteInformationMap().get("en").getName());
	}

	@Test
	public void promotionCodeGivesPointsOnce() throws Exception {
		PromotionCode code = new PromotionCode();
		Answer a = new Answer();
		code.request(DEVICE, "", "VERANO", "es", a);
		assertNull(await(a));
		// The points a valid code gives, as set in the fixture.
		assertEquals(250, code.getPoints());

		a = new Answer();
		// A code this device has already used and a code that does not exist both give
		// CODE_NOT_AVAILABLE.
		new PromotionCode().request(DEVICE, "", "VERANO", "es", a);
		assertEquals(NaturappsException.CODE_NOT_AVAILABLE, (int) await(a));
		a = new Answer();
		new PromotionCode().request(DEVICE, "", "NINGUNO", "es", a);
		assertEquals(NaturappsException.CODE_NOT_AVAILABLE, (int) await(a));
	}

	@Test
	public void accountServicesAnswerFromServerState() throws Exception {
		Answer a = new Answer();
		// The flag is set first so the test can check that a successful ProRegistration clears it
		// and makes the user pro.
		DataManager.getSingleton().getUser().setProInProcess(true);
		new ProRegistration().request(DEVICE, "", "es", a);
		assertNull(await(a));
		assertTrue(DataManager.getSingleton().getUser().isPro());
		assertFalse(DataManager.getSingleton().getUser().isProInProcess());
		Init init = new Init();
		a = new Answer();
		init.request(DEVICE, "ad", "android", 0, "es", a);
		assertNull(await(a));
		// A later init reports the pro state the server now holds.
		assertTrue(init.isPro());

		// maria (user 2) is bound to another device until this one asks for the change
		a = new Answer();
		new AddPoints().request(DEVICE, "", 2, 10, 0, "es", a);
		// AddPoints for user 2 is refused while the account is bound elsewhere; ChangeDevice moves
		// it to this device, after which login no longer reports a change and AddPoints succeeds.
		assertEquals(NaturappsException.DEVICE_NOT_BELONG_YOU, (int) await(a));
		a = new Answer();
		new ChangeDevice().request(DEVICE, "", 2, "es", a);
		assertNull(await(a));
		Login login = login("maria@naturapps.com", "abcd");
		assertFalse(login.isChangedDevice());
		assertTrue(login.isPro());
		assertEquals(Arrays.asList(3L), DataManager.getSingleton().getRoutesToDownloadList());
		a = new Answer();
		new AddPoints().request(DEVICE, "", 2, 10, 0, "es", a);
		assertNull(await(a));

		Disclaimer disclaimer = new Disclaimer();
		a = new Answer();
		disclaimer.request(DEVICE, "", "en", a);
		assertNull(await(a));
		// The English disclaimer text from the fixture.
		assertTrue(disclaimer.getDisclaimer().startsWith("Hiking has risks"));
	}

	@Test
	public void failuresGiveTheirCodes() throws Exception {
		Answer a = new Answer();
		// Hashing altered data makes the security code sent differ from the one the server
		// computes, so the server answers WRONG_SECURITY_CODE.
		new Disclaimer() {
			@Override
			protected String generateSecurityCode(String data) {
				return super.generateSecurityCode(data + "x");
			}
		}.request(DEVICE, "", "es", a);
		assertEquals(NaturappsException.WRONG_SECURITY_CODE, (int) await(a));

		String server = WebServiceAPI.SERVER_URL;
		// Points requests at the server's files path, whose answers are not the JSON the request
		// expects.
		WebServiceAPI.SERVER_URL = server + "files/";
		a = new Answer();
		new Disclaimer().request(DEVICE, "", "es", a);
		assertEquals(NaturappsException.RESPONSE_JSON_IS_NOT_COMPATIBLE, (int) await(a));

		// Nothing answers on port 1 of the loopback, so the connection fails and the request
		// reports NOT_CONNECTED_TO_INTERNET.
		WebServiceAPI.SERVER_URL = "http://127.0.0.1:1/";
		a = new Answer();
		new Disclaimer().request(DEVICE, "", "es", a);
		assertEquals(NaturappsException.NOT_CONNECTED_TO_INTERNET, (int) await(a));
	}
}
