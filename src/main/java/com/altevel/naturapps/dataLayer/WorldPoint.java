/*
 * A geographic position as two doubles, passed between components as a Parcelable, with latitude
 * written and read first.
 */
package com.altevel.naturapps.dataLayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude/longitude pair in degrees.
 */
public class WorldPoint implements Parcelable {
	private double mLatitude;
	private double mLongitude;

	/**
	 * Both coordinates stay 0.0 until set, and the setters accept any value without a range check.
	 */
	public WorldPoint() {
	}

	private WorldPoint(Parcel in) {
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Swapping these two writes without swapping the reads would silently exchange latitude
		// and longitude.
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
	}

	public static final Parcelable.Creator<WorldPoint> CREATOR = new Parcelable.Creator<WorldPoint>() {
		public WorldPoint createFromParcel(Parcel in) {
			return new WorldPoint(in);
		}

		public WorldPoint[] newArray(int size) {
			return new WorldPoint[size];
		}
	};
}
