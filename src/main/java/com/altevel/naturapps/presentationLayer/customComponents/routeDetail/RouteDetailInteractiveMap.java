/*
 * Route-detail option that opens RouteMapActivity only for a downloaded route. For any other route
 * it shows an error dialog and starts no activity.
 */
package com.altevel.naturapps.presentationLayer.customComponents.routeDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.activities.RouteMapActivity;

public class RouteDetailInteractiveMap extends RouteDetailOption {

	/**
	 * Holds the same activity the superclass keeps in its own mActivity. This class's methods use
	 * this field.
	 */
	private Activity mActivity;
	
	public RouteDetailInteractiveMap(Activity activity) {
		super(activity, activity.getString(R.string.interactive_map));
		mActivity = activity;
	}

	@Override
	public void onClick(Route route) {
		if (route.isDownloaded()) {
			Intent intent = new Intent(mActivity, RouteMapActivity.class);
			intent.putExtra("ROUTE_EXTRA", route);
			mActivity.startActivity(intent);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
			dialog.setTitle(mActivity.getString(R.string.error));
			dialog.setMessage(mActivity.getString(R.string.error_route_map));
			// With a null listener, pressing the button only dismisses the dialog.
			dialog.setPositiveButton(mActivity.getString(R.string.ok), null);
			dialog.show();
		}
	}
}
