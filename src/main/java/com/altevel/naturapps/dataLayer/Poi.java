/*
 * Carries one point of interest between Android components: its id, a map of PoiInformation keyed
 * by language code, a WorldPoint and an Image. writeToParcel and the private Parcel constructor
 * reached through CREATOR must keep the same field order, because a Parcel is read back strictly
 * in sequence.
 */
package com.altevel.naturapps.dataLayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A point of interest of a route: its per-language texts, position and image; passed between
 * components as a Parcelable.
 */
public class Poi implements Parcelable {
	private long mID;
	/**
	 * One entry per language code; see addPoiInformation.
	 */
	private HashMap<String, PoiInformation> mPoiInformationMap;
	private WorldPoint mGeoposition;
	private Image mImage;

	public Poi() {
		// Starts empty so addPoiInformation can put entries without a null check.
		mPoiInformationMap = new HashMap<String, PoiInformation>();
	}

	/**
	 * Reads must follow writeToParcel field for field.
	 */
	@SuppressWarnings("unchecked")
	private Poi(Parcel in) {
		mID = in.readLong();
		// The class loader lets readHashMap rebuild the PoiInformation values, and the raw map it
		// returns is why the constructor suppresses unchecked warnings.
		mPoiInformationMap = in.readHashMap(PoiInformation.class.getClassLoader());
		mGeoposition = in.readParcelable(WorldPoint.class.getClassLoader());
		// Image is Serializable, not Parcelable, as in Route.
		mImage = (Image) in.readSerializable();
	}

	public long getID() {
		return mID;
	}

	public void setID(long ID) {
		mID = ID;
	}

	public HashMap<String, PoiInformation> getPoiInformationMap() {
		return mPoiInformationMap;
	}

	/**
	 * A second entry for the same language replaces the first.
	 */
	public void addPoiInformation(PoiInformation poiInformation) {
		// The key is the entry's own language, so a PoiInformation with a null language is stored
		// under the null key.
		mPoiInformationMap.put(poiInformation.getLanguage(), poiInformation);
	}

	public WorldPoint getGeoposition() {
		return mGeoposition;
	}

	public void setGeopositon(WorldPoint geoposition) {
		mGeoposition = geoposition;
	}

	public Image getImage() {
		return mImage;
	}

	public void setImage(Image image) {
		mImage = image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mID);
		// writeMap writes each value with writeValue, so PoiInformation values must be a type
		// Parcel can write.
		dest.writeMap(mPoiInformationMap);
		dest.writeParcelable(mGeoposition, flags);
		dest.writeSerializable(mImage);
	}

	public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {
		public Poi createFromParcel(Parcel in) {
			return new Poi(in);
		}

		public Poi[] newArray(int size) {
			return new Poi[size];
		}
	};
}
