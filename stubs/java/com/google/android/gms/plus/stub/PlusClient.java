// Plain stand-in for the Google+ sign-in service (not the real one): a client connects the
// device's account when the app asks (no sign-in screen, no check); shared posts are recorded,
// not sent. A test may sign the account out to make the connection fail.
package com.google.android.gms.plus.stub;

import java.util.ArrayList;
import java.util.List;

public class PlusClient {

	/** Whether the device's account is signed in, so that connect() succeeds; a test may clear it. */
	public static boolean signedIn = true;

	/** The texts shared, in order (for tests). */
	public static final List<String> POSTS = new ArrayList<String>();

	private boolean mConnected = false;

	public boolean isConnected() {
		return mConnected;
	}

	/** Connects if an account is signed in; returns whether it is connected. */
	public boolean connect() {
		// This connects at once and returns the result, whereas the library's connect returns
		// nothing and reports through connection callbacks.
		mConnected = signedIn;
		return mConnected;
	}

	public void disconnect() {
		mConnected = false;
	}

	/** Shares the text while connected; does nothing otherwise. */
	public void share(String text) {
		if (mConnected) {
			POSTS.add(text);
		}
	}

	/** Test hook: signs the account back in and forgets the posts. */
	public static void reset() {
		signedIn = true;
		POSTS.clear();
	}
}
