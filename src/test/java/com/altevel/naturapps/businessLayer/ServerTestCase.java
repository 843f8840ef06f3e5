/*
 * Base for tests that change server state. JUnit runs the superclass @Before first, so ownServer
 * runs after setUpApp and replaces SERVER_URL with a server of this test's own, which is stopped
 * after the test. Answer records the outcome of one request, and await polls it through waitFor,
 * giving null or the error code.
 */
package com.altevel.naturapps.businessLayer;

import com.altevel.naturapps.AppTestCase;
import com.altevel.naturapps.businessLayer.interfaces.IWebServiceAPIListener;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.error.NaturappsException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * A fresh stub server for each test (coupons, devices and purchases start anew), and a listener
 * that waits for the answer of one request.
 */
public abstract class ServerTestCase extends AppTestCase {

	protected StubServer mServer;

	@Before
	public void ownServer() throws Exception {
		mServer = StubServer.start(0, new File("stubs/data/naturapps.json"));
		WebServiceAPI.SERVER_URL = "http://127.0.0.1:" + mServer.getPort() + "/";
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	public static class Answer implements IWebServiceAPIListener {
		/**
		 * Volatile because the callbacks may run on a request thread while the test thread polls.
		 */
		volatile boolean mDone;
		volatile NaturappsException mError;

		public void onRequestSuccess(WebServiceAPI webServiceAPI) {
			mDone = true;
		}

		public void onRequestFail(WebServiceAPI webServiceAPI, NaturappsException error) {
			// The error is stored before mDone, so a thread that sees done also sees the error.
			mError = error;
			mDone = true;
		}
	}

	/** Waits for the answer; null on success, else the error code. */
	protected static Integer await(final Answer answer) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer.mDone;
			}
		});
		// Null means success; otherwise the error's code, which tests unbox with an int cast.
		return answer.mError == null ? null : answer.mError.getErrorCode();
	}

	/** Ids of DataManager's last search list. */
	protected static List<Long> lastSearch() {
		List<Long> ids = new ArrayList<Long>();
		// Keeps the list's order, so tests can compare the ids in order.
		for (Route route : DataManager.getSingleton().getLastSearchRouteList()) {
			ids.add(route.getID());
		}
		return ids;
	}
}
