/*
 * Shared base for the Robolectric tests. Before each test it starts the stub server once per JVM,
 * since the static field outlives the test instances, points the static WebServiceAPI.SERVER_URL
 * at it, and clears the DataManager and NaturappsDBHelper singletons by reflection so their state
 * does not carry over. waitFor is the polling loop the other helpers and subclasses build on.
 */
package com.altevel.naturapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.altevel.naturapps.businessLayer.WebServiceAPI;
import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the tests: one stub server for the run, the app pointed at it, and the app's
 * singletons started anew for each test (each test has a new application and files dir).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static StubServer sServer;

	@Before
	public void setUpApp() throws Exception {
		if (sServer == null) {
			// Started with port 0; the port actually used is read back with getPort.
			sServer = StubServer.start(0, new File("stubs/data/naturapps.json"));
		}
		// Set before every test because subclasses and single tests point SERVER_URL somewhere
		// else.
		WebServiceAPI.SERVER_URL = "http://127.0.0.1:" + sServer.getPort() + "/";
		reset(DataManager.class);
		reset(NaturappsDBHelper.class);
	}

	protected static void reset(Class<?> singleton) throws Exception {
		// Needs a static field named exactly INSTANCE, and throws NoSuchFieldException otherwise;
		// setting it to null lets the tests' next getSingleton call start from a new instance.
		Field instance = singleton.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds, while requests answer on their threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Limit of 15 seconds. Each round first runs the work posted to the main looper and then
		// checks the condition, sleeping 20 ms so request threads can progress, which gives at
		// most about 750 rounds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws an AssertionError, which ends the test.
		fail("timed out");
	}

	/** Waits until the activity has started another one; returns that intent. */
	protected static Intent started(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// peek leaves the intent in place, so getNextStartedActivity can now take it.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		// Throws if the id is missing or the view is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
