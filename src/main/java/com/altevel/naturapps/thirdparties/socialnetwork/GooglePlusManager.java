/*
 * Holds one PlusClient per manager: connect and disconnect drive it directly, singIn connects and
 * reports the result to the listener, and postMessage shares text through the client.
 */
package com.altevel.naturapps.thirdparties.socialnetwork;

import android.app.Activity;

import com.google.android.gms.plus.stub.PlusClient;

/**
 * Google+ connection and sharing for one activity, backed by the plain Google+ sign-in
 * stand-in. connect() is the silent attempt made when the screen starts; singIn() is the one the
 * user asks for, and tells the listener how it ended.
 */
public class GooglePlusManager {

	/** Told how a sign-in ended. */
	public interface IOnConnected {
		public void onConnected();

		public void onConnectionFailed();
	}

	/**
	 * Created with the manager, so each activity's manager has its own client and connection
	 * state.
	 */
	private final PlusClient mPlusClient = new PlusClient();
	private IOnConnected mOnConnected;

	public GooglePlusManager(Activity activity) {
	}

	public boolean isConnected() {
		return mPlusClient.isConnected();
	}

	public void setOnConnected(IOnConnected onConnected) {
		mOnConnected = onConnected;
	}

	public void connect() {
		mPlusClient.connect();
	}

	public void disconnect() {
		mPlusClient.disconnect();
	}

	public void singIn() {
		IOnConnected listener = mOnConnected;
		// Unlike connect(), this uses the boolean result: true calls onConnected, false calls
		// onConnectionFailed, and with no listener the result is dropped.
		boolean connected = mPlusClient.connect();
		if (listener != null) {
			if (connected) {
				listener.onConnected();
			} else {
				listener.onConnectionFailed();
			}
		}
	}

	/** Shares the text on the user's Google+ stream. */
	public void postMessage(String text) {
		mPlusClient.share(text);
	}

	/** The stand-in signs in without a sign-in screen, so there is no result to handle. */
	public void onActivityResult(int requestCode, int responseCode) {
	}
}
