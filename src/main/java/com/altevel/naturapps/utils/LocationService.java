/*
 * Tracks the device position for the rest of the app: it registers itself with the Android
 * LocationManager for network and GPS updates and passes each fix through updateUserLocation. The
 * constructor seeds a first fix from the last known location, trying the network provider first
 * and GPS only if that gave nothing. isBetterLocation compares each candidate with
 * mCurrentLocation, the only state the instance keeps, and each accepted fix is published to
 * DataManager as a WorldPoint. A static helper gives the approximate distance in km between two
 * WorldPoints.
 */
package com.altevel.naturapps.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.altevel.naturapps.NaturappsApplication;
import com.altevel.naturapps.dataLayer.DataManager;
import com.altevel.naturapps.dataLayer.WorldPoint;

/**
 * Servicio que actualiza la localización del usuario
 */
public class LocationService implements LocationListener {

	/**
	 * Conversor de grados a radianes
	 */
	private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180f);

	/**
	 * Radio de la tierra en Km
	 */
	private static final int RADIUS = 6371; // km

	/**
	 * Diferencia mínima en metros para actualizar la posición
	 */
	private static final float MIN_UPDATE_METERS = 10;

	/**
	 * Diferencia mínima en milisegundos para actualizar la posición
	 */
	private static final long MIN_UPDATE_TIME = 5000;

	/**
	 * Two minutes (120000 ms); fixes further apart in time than this are judged by time alone,
	 * ignoring accuracy.
	 */
	private static final long MIN_TIME_CHECK_LOCATION = 1000 * 60 * 2;

	/**
	 * Null until the first fix is accepted; while null, any candidate is accepted.
	 */
	private Location mCurrentLocation = null;

	/**
	 * Constructor
	 */
	public LocationService() {
		// Any exception here, for example a missing location permission, is caught and ignored.
		// Registrations made before it stay in place, and mCurrentLocation may remain null.
		try {
			LocationManager locationManager = (LocationManager) NaturappsApplication
					.getContext().getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSProviderEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkProviderEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Location location = null;

			if (isNetworkProviderEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, MIN_UPDATE_TIME,
						MIN_UPDATE_METERS, this);
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location != null)
					updateUserLocation(location);
			}

			if (isGPSProviderEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME,
						MIN_UPDATE_METERS, this);

				// Both providers stay registered for updates; only the seeding from the last known
				// GPS fix is skipped when the network already supplied one.
				if (location == null) {
					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (location != null)
						updateUserLocation(location);
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		updateUserLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Calcula la distancia en Km
	 * 
	 * @param worldPoint1
	 * @param worldPoint2
	 * @return
	 */
	public static double distanceKmBetweenTwoWorldPoints(WorldPoint worldPoint1,
			WorldPoint worldPoint2) {
		double x_1 = worldPoint1.getLongitude() * DEGREES_TO_RADIANS;
		double y_1 = worldPoint1.getLatitude() * DEGREES_TO_RADIANS;
		double x_2 = worldPoint2.getLongitude() * DEGREES_TO_RADIANS;
		double y_2 = worldPoint2.getLatitude() * DEGREES_TO_RADIANS;
		// Equirectangular approximation: the longitude difference is scaled by the cosine of the
		// mean latitude, then Pythagoras is applied. Two equator points 1° apart give x ≈ 0.01745
		// rad, y = 0, d ≈ 6371 × 0.01745 ≈ 111.2 km.
		double x = (x_2 - x_1) * Math.cos((y_1 + y_2) / 2);
		double y = (y_2 - y_1);
		double dd = (x * x) + (y * y);
		double d = RADIUS * Math.sqrt(dd);

		return d;
	}

	private void updateUserLocation(Location location) {
		// determine whether to update the current location to the new location
		if (isBetterLocation(location)) {
			mCurrentLocation = location;

			WorldPoint userLocation = new WorldPoint();
			userLocation.setLatitude(location.getLatitude());
			userLocation.setLongitude(location.getLongitude());

			DataManager.getSingleton().setUserLocation(userLocation);
		}
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 */
	private boolean isBetterLocation(Location location) {
		boolean isBetterLocation = false;

		if (mCurrentLocation == null) {
			isBetterLocation = true;
		} else {
			// Positive means the candidate is newer; for example, +150000 ms exceeds 120000, so it
			// wins regardless of accuracy.
			long timeDelta = location.getTime() - mCurrentLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > MIN_TIME_CHECK_LOCATION;
			boolean isSignificantlyOlder = timeDelta < -MIN_TIME_CHECK_LOCATION;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				isBetterLocation = true;
			} else if (isSignificantlyOlder) {
				isBetterLocation = false;
			} else {
				// Accuracy is a radius, so smaller is better. The int cast truncates, so 10.4 m
				// against 10 m gives 0 and counts as neither more nor less accurate.
				int accuracyDelta = (int) (location.getAccuracy() - mCurrentLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				boolean isFromSameProvider = isSameProvider(
						location.getProvider(), mCurrentLocation.getProvider());

				// Inside the two-minute window, a more accurate fix always wins. A newer fix wins
				// if it is no less accurate, or if it is at most 200 m worse and comes from the
				// same provider.
				if (isMoreAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isLessAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					isBetterLocation = true;
				}
			}
		}

		return isBetterLocation;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		// Null-safe equality, so two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
