// Plain stand-in for the Facebook sign-in service (not the real one): one session for the app,
// which signs the device's account in when the app asks (no login screen, no check); feed posts
// are recorded, not sent. A test may sign the account out to make the sign-in fail.
package com.facebook.stub;

import java.util.ArrayList;
import java.util.List;

public class FacebookSession {

	/** Whether the device's account is signed in, so that open() succeeds; a test may clear it. */
	public static boolean signedIn = true;

	/** The texts posted to the feed, in order (for tests). */
	public static final List<String> FEED = new ArrayList<String>();

	private static boolean sOpened = false;

	public static boolean isOpened() {
		return sOpened;
	}

	/** Opens the session if an account is signed in; returns whether it is open. */
	public static boolean open() {
		sOpened = sOpened || signedIn;
		return sOpened;
	}

	/** Posts to the feed of the open session; does nothing while closed. */
	public static void postFeed(String text) {
		if (sOpened) {
			FEED.add(text);
		}
	}

	/** Test hook: closes the session, signs the account back in and forgets the posts. */
	public static void reset() {
		sOpened = false;
		signedIn = true;
		FEED.clear();
	}
}
