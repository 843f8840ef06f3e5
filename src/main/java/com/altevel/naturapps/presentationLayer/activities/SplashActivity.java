package com.altevel.naturapps.presentationLayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.thirdparties.openudid.OpenUDID_manager;
import com.altevel.naturapps.utils.IdentifiersManager;
import com.altevel.naturapps.utils.LocationService;

public class SplashActivity extends BaseActivity {

	private static final int DELAY_TIME = 3000;
	private static final int TIME_TO_SLEEP = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		OpenUDID_manager.sync(NaturappsApplication.getContext());
		IdentifiersManager.getSingleton().init();
		DataManager.getSingleton().loadData(this.getSharedPreferences("NATURAPPS-DATA", MODE_PRIVATE));

		new LocationService();

		/* After a delay, wait until the identifiers are ready,
		 * then start MainActivity and close this Splash-Screen.*/
		new Handler().postDelayed(new Runnable(){
			// Runs on the main thread after DELAY_TIME (3000 ms). Until both identifier sources
			// are initialized it posts itself again every TIME_TO_SLEEP (100 ms), so the main
			// thread is never blocked. MainActivity therefore opens no sooner than 3 seconds.
			public void run() {  	
				if (!OpenUDID_manager.isInitialized() || !IdentifiersManager.getSingleton().isInitialized()) {
					new Handler().postDelayed(this, TIME_TO_SLEEP);
					return;
				}

				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, DELAY_TIME);
	}
}
