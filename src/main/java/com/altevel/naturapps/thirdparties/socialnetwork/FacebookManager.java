/*
 * Wraps the app-wide FacebookSession for one activity: the session's state, not this object,
 * decides whether a user is signed in, and singin reports a successful open to the single
 * registered listener. The constructor and lifecycle hooks take the usual arguments but do nothing
 * with them.
 */
package com.altevel.naturapps.thirdparties.socialnetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.stub.FacebookSession;

/**
 * Facebook sign-in and feed posts for one activity, backed by the plain Facebook sign-in
 * stand-in. The session is shared by the whole app, so it stays open across activities.
 */
public class FacebookManager {

	/** Told when a sign-in opens the session. */
	public interface IOnSessionChangeState {
		public void onSessionOpen();
	}

	private IOnSessionChangeState mOnSessionChangeState;

	public FacebookManager(Activity activity, Bundle savedInstanceState) {
	}

	public boolean isSessionOpened() {
		return FacebookSession.isOpened();
	}

	public void setOnSessionChangeState(IOnSessionChangeState onSessionChangeState) {
		mOnSessionChangeState = onSessionChangeState;
	}

	/**
	 * Opens the session. When it opens, the listener is told; a sign-in that fails tells
	 * nothing.
	 */
	public void singin() {
		// Copied before open() so the listener that is told is the one set when sign-in began.
		IOnSessionChangeState listener = mOnSessionChangeState;
		// open() always runs first; the listener is skipped both when it returns false and when
		// none is set.
		if (FacebookSession.open() && listener != null) {
			listener.onSessionOpen();
		}
	}

	/** Posts the text to the user's feed. */
	public void showPublishFeedDialog(String text) {
		FacebookSession.postFeed(text);
	}

	// The stand-in signs in without a login screen, so there is no result or lifecycle state to
	// pass on.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
