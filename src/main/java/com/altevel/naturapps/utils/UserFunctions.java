package com.altevel.naturapps.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.altevel.naturapps.dataBaseLayer.NaturappsDBHelper;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.User;
import com.altevel.naturapps.presentationLayer.activities.MainActivity;

/**
 * This class implements all functions related to: user logout.
 *
 */
public class UserFunctions {
	/**
	 * Perform different functions to logout user.
	 * @param activity
	 */
	public static void logout(Activity activity){

		DataManager.getSingleton().getBoughtRouteMap().clear();
		User user = DataManager.getSingleton().getUser();
		user.setEmail("");
		user.setName("");
		// Long.MIN_VALUE stands for no user ID.
		user.setUserID(Long.MIN_VALUE);
		user.setPro(false);
		user.setLogged(false);

		// The cleared user is saved before the database is wiped.
		SharedPreferences preferences = activity.getSharedPreferences(DataManager.NATURAPPS_DATA, Activity.MODE_PRIVATE);
		DataManager.getSingleton().saveData(preferences);

		NaturappsDBHelper.getSingleton().deleteAllData();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing MainActivity, and finish
	 * closes the calling activity.
	 */
	public static void logoutAndGoToMainActivity(Activity activity){
		logout(activity);
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
