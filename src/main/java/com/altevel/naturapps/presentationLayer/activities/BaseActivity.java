/*
 * Base for the app's plain activities that ties shared services to the activity lifecycle. onStart
 * and onStop raise and lower the application-wide OPEN_ACTIVITIES counter and open or close a
 * Flurry session. onResume and onPause resume or pause the Tapjoy singleton and register or
 * unregister a receiver for the push APID-updated broadcast. Both that receiver and onResume call
 * updateApidField, which writes the current APID to the debug log. Subclasses must call through to
 * these overrides so the counter and sessions stay paired.
 */
package com.altevel.naturapps.presentationLayer.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.thirdparties.tapjoy.TapjoyManager;
import com.altevel.naturapps.thirdparties.urbanAirship.IntentReceiver;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * This activity get the apid and can manage the advertising banners with tapjoy.
 * 
 *
 */
public abstract class BaseActivity  extends Activity {
	private IntentFilter mApidUpdateFilter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mApidUpdateFilter = new IntentFilter();
        // The action is the package name plus the receiver's suffix, so only this app's APID
        // broadcast matches.
        mApidUpdateFilter.addAction(UAirship.getPackageName() + IntentReceiver.APID_UPDATED_ACTION_SUFFIX);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//Add open activities
		NaturappsApplication.OPEN_ACTIVITIES++;
		
		//Flurry analytics
	    FlurryAgent.onStartSession(NaturappsApplication.getContext(), "YOUR_FLURRY_API_KEY");
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // Registered only while resumed, and onPause undoes it.
        this.registerReceiver(apidUpdateReceiver, mApidUpdateFilter);
        updateApidField();
        
        TapjoyManager.getSingleton().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        TapjoyManager.getSingleton().pause();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That is logged and the pause goes on.
        try {
            this.unregisterReceiver(apidUpdateReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(e.getMessage());
        }
    }
	    
	@Override
	protected void onStop() {
		super.onStop();
		
		//Remove open activities
		NaturappsApplication.OPEN_ACTIVITIES--;
		
		//Flurry analytics
		FlurryAgent.onEndSession(NaturappsApplication.getContext());
	}
	
    private BroadcastReceiver apidUpdateReceiver = new BroadcastReceiver() {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            updateApidField();
        }
        
    };

    /**
     * Updates the APID  UI field (sending to Android logs) with the current APID.
     */
    private void updateApidField() {
        String apid = PushManager.shared().getAPID();
        // When push is disabled or no APID exists yet, an empty value is logged.
        if (!PushManager.shared().getPreferences().isPushEnabled() || null == apid) {
            apid = "";
        }

        Log.d("APID", apid);
    }
}
