/*
 * Turns the push library's registration-finished broadcast into an app-specific broadcast named
 * after the package, so activities learn that a new APID is available; all other actions are
 * ignored.
 */
package com.altevel.naturapps.thirdparties.urbanAirship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * Receives the push service's broadcasts. When a registration finishes it broadcasts the
 * package name plus APID_UPDATED_ACTION_SUFFIX, which the open activity listens for to show the
 * new APID.
 */
public class IntentReceiver extends BroadcastReceiver {

	public static final String APID_UPDATED_ACTION_SUFFIX = ".apid.updated";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_REGISTRATION_FINISHED.equals(intent.getAction())) {
			Intent apidUpdated = new Intent(UAirship.getPackageName() + APID_UPDATED_ACTION_SUFFIX);
			// setPackage limits delivery of the rebroadcast to this app.
			apidUpdated.setPackage(context.getPackageName());
			context.sendBroadcast(apidUpdated);
		}
	}
}
