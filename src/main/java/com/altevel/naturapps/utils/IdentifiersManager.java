/*
 * Holds the device's Android id and advertising id in one instance, created lazily, for the whole
 * process. init() starts a thread that reads both ids and only then sets the volatile flag.
 * Callers should check isInitialized() before using the getters, which return null until the
 * thread has finished. Because the flag is written after the ids, a thread that sees it true also
 * sees both ids.
 */
package com.altevel.naturapps.utils;

import android.content.Context;
import android.provider.Settings;

import com.altevel.naturapps.NaturappsApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's Android id and advertising id, read once on a background thread because the
 * advertising id service may block.
 */
public class IdentifiersManager {

	private static IdentifiersManager INSTANCE = null;

	private volatile boolean mInitialized = false;
	private String mAndroidID;
	private String mAdvertisingID;

	public static IdentifiersManager getSingleton() {
		if (INSTANCE == null) {
			INSTANCE = new IdentifiersManager();
		}
		return INSTANCE;
	}

	private IdentifiersManager() {
	}

	/** isInitialized() turns true once both ids are read. */
	public void init() {
		final Context context = NaturappsApplication.getContext();
		new Thread(new Runnable() {
			public void run() {
				mAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				mAdvertisingID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				mInitialized = true;
			}
		}).start();
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public String getAndroidID() {
		return mAndroidID;
	}

	public String getAdvertisingID() {
		return mAdvertisingID;
	}
}
