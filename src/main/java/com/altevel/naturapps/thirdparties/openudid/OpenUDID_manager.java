/*
 * Keeps a per-installation random id: sync loads it from private SharedPreferences on a background
 * thread, creating and storing one on the first run, then publishes it through static volatile
 * fields that other threads poll.
 */
package com.altevel.naturapps.thirdparties.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * One random id per installation: made on the first sync and kept in SharedPreferences, so later
 * starts read the same id.
 */
public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	private static volatile String sOpenUDID = null;
	private static volatile boolean sInitialized = false;

	/** Gets the id ready on a background thread; isInitialized() turns true when it is. */
	public static void sync(final Context context) {
		// Reset first so callers wait for this sync to finish, even if an earlier sync already
		// had.
		sInitialized = false;
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				String id = prefs.getString(PREF_KEY, null);
				if (id == null) {
					// 64 random bits as hex, e.g. "9f3c0a17b2e4d615"
					id = new BigInteger(64, new SecureRandom()).toString(16);
					prefs.edit().putString(PREF_KEY, id).commit();
				}
				// The id is set before the flag, so through volatile ordering a reader that sees
				// isInitialized() true also sees the id.
				sOpenUDID = id;
				sInitialized = true;
			}
		}).start();
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	/** Null until sync has finished. */
	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
