/*
 * Drives one paid route through its whole stored life as a user would: buying it from the server
 * detail with points, downloading it into the app's files directory, reopening it from the list as
 * a stored copy, marking it updated and fetching it again, and clearing it. Each step taps the
 * detail's single action button and waits for the label of the next state. The files under the
 * route's folder are read back to tell a download apart from a purchase alone.
 */
package com.altevel.naturapps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Route 5 (Caminito del Rey, 100 points) bought, downloaded, updated and cleared from its detail. */
public class BuyDownloadTest extends RouteTestCase {

	/**
	 * Clicks the action button and blocks until its label reads the expected state and the loading
	 * view is no longer shown. Waiting on both means the next assertion sees the finished request,
	 * not the screen between the tap and the answer.
	 */
	private static void tapUntil(final Activity detail, final String button) throws Exception {
		detail.findViewById(R.id.route_action_button_RDA).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.route_action_button_RDA).equals(button) && detail.findViewById(R.id.loading_RDA).isShown() == false;
			}
		});
	}

	/**
	 * The route's map tile file. It exists only after a download; a purchase alone leaves it
	 * absent, as the first test checks.
	 */
	private static File map(Activity activity) {
		return new File(activity.getFilesDir(), "5/map/route5.mbtiles");
	}

	/** Search, open the server detail, buy with enough points and download. */
	private static Activity buyAndDownload(MainActivity main) throws Exception {
		Activity detail = RouteDetailTest.openDetail(textSearch(main, "Caminito"), 0);
		// 150 points cover the 100-point price and leave 50 after the purchase.
		DataManager.getSingleton().getUser().setTapjoyPoints(150);
		// The first tap buys, and the label turns to Download. The second tap downloads, and the
		// label turns to Delete from phone.
		tapUntil(detail, "Download");
		tapUntil(detail, "Delete from phone");
		return detail;
	}

	@Test
	public void buyNeedsPointsThenDownloadSavesTheFiles() throws Exception {
		MainActivity main = startApp(MADRID);
		Activity detail = RouteDetailTest.openDetail(textSearch(main, "Caminito"), 0);
		// With no points the tap opens no screen, only a dialog, so tap returns null.
		assertNull(tap(detail, R.id.route_action_button_RDA));
		assertEquals(detail.getString(R.string.no_points), dialogMessage());

		DataManager.getSingleton().getUser().setTapjoyPoints(150);
		tapUntil(detail, "Download");
		// 150 - 100 = 50: the price is taken once, at purchase.
		assertEquals(50, DataManager.getSingleton().getUser().getTapjoyPoints());
		// Buying adds the Interactive map option ahead of the two options a server detail shows
		// before purchase.
		assertEquals(Arrays.asList("Interactive map", "Starting point", "Description"), RouteDetailTest.options(detail));
		// Bought but not yet downloaded, so there are no tiles on disk.
		assertFalse(map(detail).exists());

		tapUntil(detail, "Delete from phone");
		assertTrue(map(detail).exists());
		// Images are stored under the same route folder as the map.
		assertTrue(new File(detail.getFilesDir(), "5/img/route5_2.png").exists());
	}

	@Test
	public void storedRouteOpensFromTheListAndClears() throws Exception {
		MainActivity main = startApp(MADRID);
		buyAndDownload(main);
		Activity list = textSearch(main, "Caminito");
		// The row reads the stored state, not the price.
		assertEquals("On phone", text(row(list, 0), R.id.in_mobile_text_RR));

		// the stored copy, with no request
		final Activity detail = tapRow(list, 0);
		assertFalse(detail.findViewById(R.id.loading_RDA).isShown());
		assertEquals("Delete from phone", text(detail, R.id.route_action_button_RDA));
		// Clearing asks for confirmation first. The returned value is ignored because only a
		// dialog appears.
		tap(detail, R.id.route_action_button_RDA);
		assertEquals(detail.getString(R.string.confirm_clear_message), dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted on the paused main looper before the wait starts.
		shadowOf(Looper.getMainLooper()).idle();
		// The label goes back to Download, not Buy, because the route stays bought after its files
		// are gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.route_action_button_RDA).equals("Download");
			}
		});
		assertFalse(map(detail).exists());
		assertFalse(new File(detail.getFilesDir(), "5/img/route5_2.png").exists());
	}

	@Test
	public void updatedRouteIsRemovedAndDownloadedAgain() throws Exception {
		MainActivity main = startApp(MADRID);
		buyAndDownload(main);
		// what init does when the server has a newer copy
		DataManager.getSingleton().getBoughtRouteMap().get(5L).setUpdated(true);
		// My routes lists bought routes. The updated flag turns the row's label to Update.
		Activity myRoutes = tap(main, R.id.my_routes_button_MA);
		assertEquals("Update", text(row(myRoutes, 0), R.id.in_mobile_text_RR));

		Activity detail = tapRow(myRoutes, 0);
		assertEquals("Update", text(detail, R.id.route_action_button_RDA));
		// Update removes the stored copy and downloads it again, ending in the same state as a
		// first download.
		tapUntil(detail, "Delete from phone");
		Route stored = DataManager.getSingleton().getBoughtRouteMap().get(5L);
		// The fresh copy clears the flag and carries the server's two points of interest.
		assertFalse(stored.isUpdated());
		assertEquals(2, stored.getPoiList().size());
		assertTrue(map(detail).exists());
	}

	/**
	 * Native graphics mode decodes the stored file for real, so the width and height checked below
	 * come from its pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void storedRouteDetailShowsItsStoredImage() throws Exception {
		MainActivity main = startApp(MADRID);
		buyAndDownload(main);
		final Activity detail = tapRow(tap(main, R.id.my_routes_button_MA), 0);
		// The progress bar turning invisible marks the end of the image load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.progressBar_RDA).getVisibility() == View.INVISIBLE;
			}
		});
		// decoded from the stored copy of the stub's route5_1.png, 64 x 48
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.route_image_RDA)).getDrawable()).getBitmap();
		assertEquals(64, bitmap.getWidth());
		assertEquals(48, bitmap.getHeight());
	}
}
