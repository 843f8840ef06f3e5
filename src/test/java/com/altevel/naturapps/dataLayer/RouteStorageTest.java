/*
 * Tests how routes are stored on the device. Buying stores the route's row and its first image;
 * downloading adds the other images, the map and each POI's media; removing deletes the downloaded
 * files but keeps the bought route and its first image. Files live under getFilesDir in folders
 * named by route id, with names taken from the stub fixture.
 */
package com.altevel.naturapps.dataLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altevel.naturapps.businessLayer.ServerTestCase;
import com.altevel.naturapps.businessLayer.webServices.BuyRoute;
import com.altevel.naturapps.businessLayer.webServices.DownloadRoute;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.error.NaturappsException;
import com.altevel.naturapps.utils.RouteFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RouteStorageTest extends ServerTestCase {

	private static final String DEVICE = "device-test";

	private static File file(String path) {
		// Resolves paths against the files dir of the test's application, which is new for each
		// test.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
	}

	@Test
	public void buyDownloadAndRemoveRoute() throws Exception {
		NaturappsDBHelper db = NaturappsDBHelper.getSingleton();
		Answer a = new Answer();
		new BuyRoute().request(DEVICE, "", 1, 200, "es", a);
		assertNull(await(a));
		// A purchase marks the route as bought in the map and stores its first image and its row,
		// but the route is not cached until it is downloaded.
		assertTrue(DataManager.getSingleton().getBoughtRouteMap().get(1L).isBought());
		assertTrue(file("1/img/route1_1.png").isFile());
		assertFalse(file("1/img/route1_2.png").exists());
		assertEquals("Ruta del Cares", db.requestRoute(1, "es").getRouteInformationMap().get("es").getName());
		assertFalse(db.isRouteCached(1));

		a = new Answer();
		new DownloadRoute().request(DEVICE, "", 1, "es", a);
		assertNull(await(a));
		// Every file the download should write; the same list checks the removal later.
		String[] files = { "1/img/route1_2.png", "1/map/route1.mbtiles", "1/101/poiImg/poi101.png", "1/101/poiAud/poi101_es.mp3",
				"1/101/poiAud/poi101_en.mp3", "1/102/poiVid/poi102.mp4" };
		for (String path : files) {
			assertTrue(path, file(path).isFile());
		}
		assertTrue(db.isRouteCached(1));
		List<Route> stored = db.requestRoutesInDeviceForLanguage("es");
		assertEquals(1, stored.size());
		Route route = stored.get(0);
		assertTrue(route.isDownloaded());
		// The map path is stored as an absolute path under the files dir.
		assertEquals(file("1/map/route1.mbtiles").getPath(), route.getMapPath());
		assertEquals(2, route.getImageList().size());
		assertEquals(2, route.getPoiList().size());
		PoiInformation info = route.getPoiList().get(0).getPoiInformationMap().get("es");
		assertEquals("Mirador de Culiembro", info.getName());
		// each language reads its own audio
		assertEquals(file("1/101/poiAud/poi101_es.mp3").getPath(), info.getAudioPath());
		info = db.requestRoute(1, "en").getPoiList().get(0).getPoiInformationMap().get("en");
		assertEquals(file("1/101/poiAud/poi101_en.mp3").getPath(), info.getAudioPath());

		// As RouteDetailActivity does, with the route of the bought map
		RouteFunctions.removeRoute(DataManager.getSingleton().getBoughtRouteMap().get(1L));
		for (String path : files) {
			assertFalse(path, file(path).exists());
		}
		// After removal the first image and the route row remain, but the row has no POIs and is
		// no longer cached.
		assertTrue(file("1/img/route1_1.png").isFile());
		assertFalse(db.isRouteCached(1));
		assertTrue(db.requestRoute(1, "es").getPoiList().isEmpty());
	}

	@Test
	public void updateStoresTheImagesOfARouteStoredWithoutAny() throws Exception {
		NaturappsDBHelper db = NaturappsDBHelper.getSingleton();
		Answer a = new Answer();
		new BuyRoute().request(DEVICE, "", 1, 200, "es", a);
		assertNull(await(a));
		// Route 1 stored again as route 9 without its POIs (their ids are taken) and without images.
		Route route = DataManager.getSingleton().getBoughtRouteMap().get(1L);
		List<Image> images = new ArrayList<Image>(route.getImageList());
		route.getImageList().clear();
		route.getPoiList().clear();
		route.setID(9);
		assertTrue(db.insertRoute(route));
		// Inserting with an empty image list stores no images.
		assertTrue(db.requestRoute(9, "es").getImageList().isEmpty());

		route.getImageList().addAll(images);
		// updateRoute must add the images of a route that was stored with none; both are then read
		// back.
		assertTrue(db.updateRoute(route));
		assertEquals(2, db.requestRoute(9, "es").getImageList().size());
	}

	@Test
	public void buyWithoutEnoughPointsStoresNothing() throws Exception {
		Answer a = new Answer();
		// The server refuses the purchase with WRONG_ROUTE, and neither the database nor the
		// bought map gets the route.
		new BuyRoute().request(DEVICE, "", 4, 399, "es", a);
		assertEquals(NaturappsException.WRONG_ROUTE, (int) await(a));
		assertNull(NaturappsDBHelper.getSingleton().requestRoute(4, "es"));
		assertFalse(DataManager.getSingleton().getBoughtRouteMap().containsKey(4L));
	}
}
