/*
 * Checks how the search screens and the route detail react in two cases: when the server cannot be
 * reached, and when its answer logs the user out. The first case points the shared server address
 * at a closed local port and then restores it. The second swaps the user id to 2, after which each
 * screen must finish and open main over a cleared stack with the id reset.
 */
package com.altevel.naturapps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ErrorsTest extends RouteTestCase {

	/**
	 * The logout outcome: main opens with clear-top, the calling screen is finishing, and the user
	 * id is back to Long.MIN_VALUE.
	 */
	private static void assertLoggedOutToMain(Activity activity, Activity opened) {
		assertTrue(opened instanceof MainActivity);
		assertTrue((opened.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
		assertEquals(Long.MIN_VALUE, DataManager.getSingleton().getUser().getUserID());
	}

	@Test
	public void searchesShowFailuresAndCode113LogsOut() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity search = tap(main, R.id.search_button_MA);
		Activity advanced = tap(search, R.id.advanced_search_button_SA);
		((TextView) search.findViewById(R.id.search_SA)).setText("Cares");
		String server = WebServiceAPI.SERVER_URL;
		// Nothing listens on port 1 of the loopback address, so every request fails to connect.
		WebServiceAPI.SERVER_URL = "http://127.0.0.1:1/";
		assertNull(tap(search, R.id.search_button_SA));
		assertEquals(search.getString(R.string.conection_error_text), dialogMessage());
		// A failed search leaves its button enabled so the user can try again.
		assertTrue(search.findViewById(R.id.search_button_SA).isEnabled());
		assertNull(tap(advanced, R.id.search_button_ASA));
		assertEquals(search.getString(R.string.conection_error_text), dialogMessage());

		// Restored before the logout cases so their requests reach the server.
		WebServiceAPI.SERVER_URL = server;
		// maria's account is bound to another device
		DataManager.getSingleton().getUser().setUserID(2);
		assertLoggedOutToMain(search, tap(search, R.id.search_button_SA));
		// Set again because the first logout reset it.
		DataManager.getSingleton().getUser().setUserID(2);
		assertLoggedOutToMain(advanced, tap(advanced, R.id.search_button_ASA));
	}

	@Test
	public void detailShowsFailuresAndCode113LogsOut() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity list = textSearch(main, "Caminito");
		String server = WebServiceAPI.SERVER_URL;
		WebServiceAPI.SERVER_URL = "http://127.0.0.1:1/";
		final Activity failed = tapRow(list, 0);
		// The detail's own request fails while loading, so the test waits for the dialog rather
		// than for a started activity.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != null;
			}
		});
		assertEquals(failed.getString(R.string.conection_error_text), dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the error closes the detail, which has no route to show.
		assertTrue(failed.isFinishing());

		WebServiceAPI.SERVER_URL = server;
		Activity detail = RouteDetailTest.openDetail(list, 0);
		DataManager.getSingleton().getUser().setTapjoyPoints(150);
		DataManager.getSingleton().getUser().setUserID(2);
		assertLoggedOutToMain(detail, tap(detail, R.id.route_action_button_RDA));
		// The purchase refused by logout spends no points.
		assertEquals(150, DataManager.getSingleton().getUser().getTapjoyPoints());
	}
}
