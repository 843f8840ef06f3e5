// Plain stand-in for the Facebook sign-in service (not the real one): one session for the app,
// which opens only when the device's account is signed in; feed posts are recorded, not sent.
package com.facebook.stub;

import java.util.ArrayList;
import java.util.List;

public class FacebookSession {

	/** Test hook: whether an account is signed in on the device, so that open() succeeds. */
	public static boolean signedIn = false;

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

	/** Test hook: closes the session, signs the account out and forgets the posts. */
	public static void reset() {
		sOpened = false;
		signedIn = false;
		FEED.clear();
	}
}
