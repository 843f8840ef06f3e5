/*
 * Runs the splash screen under Robolectric, whose main looper only moves forward as the test idles
 * it. The tests check three things: the splash hands over to the main screen after three seconds,
 * it keeps waiting without blocking when the identifiers arrive late from another thread, and what
 * the main screen saves when destroyed is loaded by the next splash start. Every test reads the
 * shared DataManager singleton, so a test resets it wherever it needs a fresh load.
 */
package com.altevel.naturapps.presentationLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;
import com.altevel.naturapps.presentationLayer.activities.SplashActivity;
import com.altevel.naturapps.utils.IdentifiersManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestCase {

	// As a device does, refuse receivers registered without an export flag where the target SDK needs one
	@Before
	public void validateReceivers() {
		// Setting it before each test and clearing it after each one keeps the flag from reaching
		// other test classes that run in the same JVM.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
	}

	@After
	public void stopValidatingReceivers() {
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	@Test
	public void splashOpensMainWhichSendsInit() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling 2900 ms and then 100 ms more pins the hand-over between 2.9 and 3.0 seconds of
		// main-looper time, and the null check proves it did not happen earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The main screen is built from the very intent the splash started. After loading, a
		// non-empty master ID and no alert dialog show that init went through.
		MainActivityTest.loaded(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
		assertFalse(DataManager.getSingleton().getMasterID().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void splashWaitsForLateIdentifiersWithoutBlockingTheMainThread() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The identifiers are read anew and arrive two seconds late.
		reset(IdentifiersManager.class);
		final IdentifiersManager identifiers = IdentifiersManager.getSingleton();
		Thread late = new Thread(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			identifiers.init();
		});
		late.start();
		// idleFor returns after 3000 ms of looper time while the thread may still be sleeping, so
		// the main thread was not blocked, and nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash).getNextStartedActivity());

		late.join();
		waitFor(() -> identifiers.isInitialized());
		// After init, 100 ms more of looper time lets the splash notice the identifiers and start
		// the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainSavesDataManagerWhenDestroyedAndTheNextStartLoadsIt() throws Exception {
		ActivityController<MainActivity> main = MainActivityTest.start();
		MainActivityTest.loaded(main.get());
		String master = DataManager.getSingleton().getMasterID();
		DataManager.getSingleton().getUser().setTapjoyPoints(70);
		// Destroying the main screen is what saves the data. The reset below then leaves the next
		// splash only storage to load it from.
		main.pause().stop().destroy();

		reset(DataManager.class);
		// No looper idle follows setup, so the master ID and the 70 points must be loaded during
		// setup itself.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(master, DataManager.getSingleton().getMasterID());
		assertEquals(70, DataManager.getSingleton().getUser().getTapjoyPoints());
	}
}
