// Plain stand-in for the Google+ sign-in service (not the real one): a client connects only when
// the device's account is signed in; shared posts are recorded, not sent.
package com.google.android.gms.plus.stub;

import java.util.ArrayList;
import java.util.List;

public class PlusClient {

	/** Test hook: whether an account is signed in on the device, so that connect() succeeds. */
	public static boolean signedIn = false;

	/** The texts shared, in order (for tests). */
	public static final List<String> POSTS = new ArrayList<String>();

	private boolean mConnected = false;

	public boolean isConnected() {
		return mConnected;
	}

	/** Connects if an account is signed in; returns whether it is connected. */
	public boolean connect() {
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

	/** Test hook: signs the account out and forgets the posts. */
	public static void reset() {
		signedIn = false;
		POSTS.clear();
	}
}
