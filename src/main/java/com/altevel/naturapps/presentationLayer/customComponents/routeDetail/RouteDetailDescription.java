/*
 * Route-detail option labelled with the description string that opens DescriptionActivity for the
 * given route.
 */
package com.altevel.naturapps.presentationLayer.customComponents.routeDetail;

import android.app.Activity;
import android.content.Intent;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.activities.DescriptionActivity;

public class RouteDetailDescription extends RouteDetailOption {

	public RouteDetailDescription(Activity activity) {
		super(activity, activity.getString(R.string.description));
	}

	@Override
	public void onClick(Route route) {
		Intent intent = new Intent(mActivity, DescriptionActivity.class);
		// The receiving screen must read the route with the same "ROUTE_EXTRA" key.
		intent.putExtra("ROUTE_EXTRA", route);
		mActivity.startActivity(intent);
	}
}
