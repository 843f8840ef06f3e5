/*
 * Orders routes by great-circle distance in kilometres from the user's stored location to each
 * route's geoposition, nearest first. With no location known, every pair compares equal, so the
 * sort leaves the order unchanged.
 */
package com.altevel.naturapps.utils.comparators;

import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.Route;
import com.altevel.naturapps.utils.LocationService;

import java.util.Comparator;

public class DistanceCarToRouteComparator implements Comparator<Route> {

	public DistanceCarToRouteComparator() {
	}

	@Override
	public int compare(Route route1, Route route2) {
		double car1 = 0;
		double car2 = 0;
		if(DataManager.getSingleton().getUserLocation() != null){
			car1 = LocationService.distanceKmBetweenTwoWorldPoints(route1.getGeoposition(),DataManager.getSingleton().getUserLocation());
			car2 = LocationService.distanceKmBetweenTwoWorldPoints(route2.getGeoposition(),DataManager.getSingleton().getUserLocation());
		}
		// For distances of 3.2 and 5.0 km this returns -1, so the nearer route sorts first.
		return car1 < car2 ? -1 : car1 > car2 ? 1 : 0;
	}

}
