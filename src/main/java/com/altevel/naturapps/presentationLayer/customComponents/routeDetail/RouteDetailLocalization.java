/*
 * Route-detail option that opens MapSearchActivity in initial-point mode, passing the route under
 * "ROUTE_EXTRA".
 */
package com.altevel.naturapps.presentationLayer.customComponents.routeDetail;

import android.app.Activity;
import android.content.Intent;

import com.altevel.naturapps.R;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.presentationLayer.activities.MapSearchActivity;

public class RouteDetailLocalization extends RouteDetailOption {

	public RouteDetailLocalization(Activity activity) {
		super(activity, activity.getString(R.string.location_initial_point));
	}

	@Override
	public void onClick(Route route) {
		Intent intent = new Intent(mActivity, MapSearchActivity.class);
		// Selects the map mode. In this mode CustomInfoWindowAdapter hides the info-window arrow.
		intent.putExtra(MapSearchActivity.TYPE_MAP_EXTRA, MapSearchActivity.TYPE_SHOW_INITIAL_POINT);
		intent.putExtra("ROUTE_EXTRA", route);
		mActivity.startActivity(intent);
	}
}
