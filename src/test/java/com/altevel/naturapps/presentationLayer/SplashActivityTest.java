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
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
	}

	@After
	public void stopValidatingReceivers() {
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	@Test
	public void splashOpensMainWhichSendsInit() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivityTest.loaded(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
		assertFalse(DataManager.getSingleton().getMasterID().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mainSavesDataManagerWhenDestroyedAndTheNextStartLoadsIt() throws Exception {
		ActivityController<MainActivity> main = MainActivityTest.start();
		MainActivityTest.loaded(main.get());
		String master = DataManager.getSingleton().getMasterID();
		DataManager.getSingleton().getUser().setTapjoyPoints(70);
		main.pause().stop().destroy();

		reset(DataManager.class);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(master, DataManager.getSingleton().getMasterID());
		assertEquals(70, DataManager.getSingleton().getUser().getTapjoyPoints());
	}
}
