/*
 * Does for FragmentActivity subclasses what BaseActivity does for plain ones, with the same
 * lifecycle pairing. onStart and onStop adjust the shared OPEN_ACTIVITIES counter and start or end
 * a Flurry session. onResume and onPause resume or pause Tapjoy and register or unregister the
 * APID-updated receiver. Both the receiver and onResume route through updateApidField, which logs
 * the current APID at debug level. Overriding subclasses must call super so each increment,
 * session and registration gets its matching undo.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.altevel.naturapps.thirdparties.urbanAirship.IntentReceiver;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * This fragment activity get the apid and can manage the advertising banners
 * with tapjoy.
 * 
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	private IntentFilter mApidUpdateFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApidUpdateFilter = new IntentFilter();
		mApidUpdateFilter.addAction(UAirship.getPackageName()
				+ IntentReceiver.APID_UPDATED_ACTION_SUFFIX);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Add open activities
		NaturappsApplication.OPEN_ACTIVITIES++;

		// Flurry analytics
		FlurryAgent.onStartSession(NaturappsApplication.getContext(),
				"YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registration lasts only while the activity is resumed.
		this.registerReceiver(apidUpdateReceiver, mApidUpdateFilter);
		updateApidField();

		TapjoyManager.getSingleton().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		TapjoyManager.getSingleton().pause();

		// An IllegalArgumentException from an unregistered receiver is logged, not rethrown.
		try {
			this.unregisterReceiver(apidUpdateReceiver);
		} catch (IllegalArgumentException e) {
			Logger.error(e.getMessage());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Remove open activities
		NaturappsApplication.OPEN_ACTIVITIES--;

		// Flurry analytics
		FlurryAgent.onEndSession(NaturappsApplication.getContext());
	}

	private BroadcastReceiver apidUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateApidField();
		}

	};

	/**
	 * Updates the APID UI field (sending to Android logs) with the current
	 * APID.
	 */
	private void updateApidField() {
		String apid = PushManager.shared().getAPID();
		// A disabled push setting or a null APID both log an empty string.
		if (!PushManager.shared().getPreferences().isPushEnabled()
				|| null == apid) {
			apid = "";
		}

		Log.d("APID", apid);
	}
}
