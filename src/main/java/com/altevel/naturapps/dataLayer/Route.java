/*
 * Models a route with its per-language texts, geometry, pricing, images, points of interest and
 * local download state, and moves it between Android components as a Parcelable. The int constants
 * give the coded values for route type, difficulty and a proximity band. The type and difficulty
 * fields are plain ints, and nothing here checks them against these constants. writeToParcel and
 * the private Parcel constructor must write and read every field in the same order, with booleans
 * packed into small arrays. Identity rests on the numeric ID alone: equals compares it, and
 * DataManager uses it as the key of its bought-route map.
 */
package com.altevel.naturapps.dataLayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class Route implements Parcelable {
	public static final int ROUTE_TYPE_CIRCULAR = 1;
	public static final int ROUTE_TYPE_ROUND_TRIP = 2;
	public static final int ROUTE_TYPE_CROSSING = 3;
	public static final int ROUTE_DIFFICULTY_VERY_EASY = 1;
	public static final int ROUTE_DIFFICULTY_EASY = 2;
	public static final int ROUTE_DIFFICULTY_MEDIUM = 3;
	public static final int ROUTE_DIFFICULTY_HARD = 4;
	/**
	 * These are distance bands: under 5 km, 5 to 15 km, and over 15 km. No field in this class
	 * stores a band.
	 */
	public static final int ROUTE_PROXIMITY_LESS_THAN_5_KM = 1;
	public static final int ROUTE_PROXIMITY_BETWEEN_5_AND_15_KM = 2;
	public static final int ROUTE_PROXIMITY_MORE_THAN_15_KM = 3;
	private long mID;
	private long mTimestamp;
	private HashMap<String, RouteInformation> mRouteInformationMap;
	private WorldPoint mGeoposition;
	private float mDistance;
	private int mDuration;
	private int mType;
	private boolean mAffinityFamily;
	private boolean mAffinityCycletourist;
	private int mDifficulty;
	private int mRiseRate;
	private int mDropRate;
	private String mProfileUrl;
	private RoutePromoted mRoutePromoted;
	private int mPrice;
	private int mLikes;
	private WorldPoint mStartPoint;
	private WorldPoint mEndPoint;
	private ArrayList<Image> mImageList;
	private boolean mBought;
	private ArrayList<Poi> mPoiList;
	private String mMapUrl;
	private String mMapPath;
	private boolean mIsDownloaded;
	private boolean mIsUpdated;

	/**
	 * A new route starts with empty collections and every flag false. The geometry, strings and
	 * promotion stay null until set.
	 */
	public Route() {
		mRouteInformationMap = new HashMap<String, RouteInformation>();
		mImageList = new ArrayList<Image>();
		mBought = false;
		mPoiList = new ArrayList<Poi>();
		mIsDownloaded = false;
		mIsUpdated = false;
	}

	/**
	 * Every step mirrors writeToParcel; adding or reordering a field on only one side shifts every
	 * later read onto the wrong value.
	 */
	private Route(Parcel in) {
		mID = in.readLong();
		mTimestamp = in.readLong();
		// The class loader lets Parcel rebuild the map's RouteInformation values.
		mRouteInformationMap = in.readHashMap(RouteInformation.class
				.getClassLoader());
		mGeoposition = in.readParcelable(WorldPoint.class.getClassLoader());
		mDistance = in.readFloat();
		mDuration = in.readInt();
		mType = in.readInt();
		// readBooleanArray fills an existing array, which must be the same length as the one
		// written. Here that is two: mAffinityFamily, then mAffinityCycletourist.
		boolean[] booleanArray = new boolean[2];
		in.readBooleanArray(booleanArray);
		mAffinityFamily = booleanArray[0];
		mAffinityCycletourist = booleanArray[1];
		mDifficulty = in.readInt();
		mRiseRate = in.readInt();
		mDropRate = in.readInt();
		mProfileUrl = in.readString();
		mRoutePromoted = in.readParcelable(RoutePromoted.class
				.getClassLoader());
		mPrice = in.readInt();
		mLikes = in.readInt();
		mStartPoint = in.readParcelable(WorldPoint.class.getClassLoader());
		mEndPoint = in.readParcelable(WorldPoint.class.getClassLoader());
		// Images travel by Java serialization rather than as Parcelables, so each Image must be
		// Serializable. The cast is unchecked.
		mImageList = (ArrayList<Image>) in.readSerializable();
		// A one-element array carries mBought, matching the single-flag array written in
		// writeToParcel.
		boolean[] newBooleanArray = new boolean[1];
		in.readBooleanArray(newBooleanArray);
		mBought = newBooleanArray[0];
		mPoiList = in.readArrayList(Poi.class.getClassLoader());
		mMapUrl = in.readString();
		mMapPath = in.readString();
		// The last array holds downloaded, then updated, in the order they were written.
		boolean[] downloadedUpdatedArray = new boolean[2];
		in.readBooleanArray(downloadedUpdatedArray);
		mIsDownloaded = downloadedUpdatedArray[0];
		mIsUpdated = downloadedUpdatedArray[1];
	}

	public long getID() {
		return mID;
	}

	public void setID(long ID) {
		mID = ID;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		mTimestamp = timestamp;
	}

	public HashMap<String, RouteInformation> getRouteInformationMap() {
		return mRouteInformationMap;
	}

	/**
	 * Entries are keyed by each RouteInformation's language, so a second entry for the same
	 * language replaces the first.
	 */
	public void addRouteInformation(RouteInformation routeInformation) {
		mRouteInformationMap.put(routeInformation.getLanguage(),
				routeInformation);
	}

	public WorldPoint getGeoposition() {
		return mGeoposition;
	}

	public void setGeopositon(WorldPoint geoposition) {
		mGeoposition = geoposition;
	}

	public float getDistance() {
		return mDistance;
	}

	public void setDistance(float distance) {
		mDistance = distance;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public boolean isAffinityFamily() {
		return mAffinityFamily;
	}

	public void setAffinityFamily(boolean affinityFamily) {
		mAffinityFamily = affinityFamily;
	}

	public boolean isAffinityCycletourist() {
		return mAffinityCycletourist;
	}

	public void setAffinityCycletourist(boolean affinityCycletourist) {
		mAffinityCycletourist = affinityCycletourist;
	}

	public int getDifficulty() {
		return mDifficulty;
	}

	public void setDifficulty(int difficulty) {
		mDifficulty = difficulty;
	}

	public int getRiseRate() {
		return mRiseRate;
	}

	public void setRiseRate(int riseRate) {
		mRiseRate = riseRate;
	}

	public int getDropRate() {
		return mDropRate;
	}

	public void setDropRate(int dropRate) {
		mDropRate = dropRate;
	}

	public String getProfileUrl() {
		return mProfileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		mProfileUrl = profileUrl;
	}

	public RoutePromoted getRoutePromoted() {
		return mRoutePromoted;
	}
	
	public void setRoutePromoted(RoutePromoted routePromoted) {
		mRoutePromoted = routePromoted;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		mPrice = price;
	}

	public int getLikes() {
		return mLikes;
	}

	public void setLikes(int likes) {
		mLikes = likes;
	}

	public WorldPoint getStartPoint() {
		return mStartPoint;
	}

	public void setStartPoint(WorldPoint startPoint) {
		mStartPoint = startPoint;
	}

	public WorldPoint getEndPoint() {
		return mEndPoint;
	}

	public void setEndPoint(WorldPoint endPoint) {
		mEndPoint = endPoint;
	}

	public ArrayList<Image> getImageList() {
		return mImageList;
	}

	public void addImage(Image image) {
		mImageList.add(image);
	}

	public boolean isBought() {
		return mBought;
	}

	public void setBought(boolean bought) {
		mBought = bought;
	}

	public ArrayList<Poi> getPoiList() {
		return mPoiList;
	}

	public void addPoi(Poi poi) {
		mPoiList.add(poi);
	}

	public String getMapUrl() {
		return mMapUrl;
	}

	public void setMapUrl(String mapUrl) {
		mMapUrl = mapUrl;
	}

	public String getMapPath() {
		return mMapPath;
	}

	public void setMapPath(String mapPath) {
		mMapPath = mapPath;
	}
	
	public boolean isDownloaded() {
		return mIsDownloaded;
	}

	public void setDownloaded(boolean dowloaded) {
		mIsDownloaded = dowloaded;
	}
	
	public boolean isUpdated() {
		return mIsUpdated;
	}

	public void setUpdated(boolean updated) {
		mIsUpdated = updated;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mID);
		dest.writeLong(mTimestamp);
		dest.writeMap(mRouteInformationMap);
		dest.writeParcelable(mGeoposition, flags);
		dest.writeFloat(mDistance);
		dest.writeInt(mDuration);
		dest.writeInt(mType);
		// The order of this packing fixes the index at which each flag is read back in the Parcel
		// constructor.
		dest.writeBooleanArray(new boolean[] { mAffinityFamily,
				mAffinityCycletourist });
		dest.writeInt(mDifficulty);
		dest.writeInt(mRiseRate);
		dest.writeInt(mDropRate);
		dest.writeString(mProfileUrl);
		dest.writeParcelable(mRoutePromoted, flags);				
		dest.writeInt(mPrice);
		dest.writeInt(mLikes);
		dest.writeParcelable(mStartPoint, flags);
		dest.writeParcelable(mEndPoint, flags);
		dest.writeSerializable(mImageList);
		dest.writeBooleanArray(new boolean[] { mBought });
		// writeList writes each Poi as a generic value, which the Parcel constructor reads back
		// with the Poi class loader.
		dest.writeList(mPoiList);
		dest.writeString(mMapUrl);
		dest.writeString(mMapPath);
		dest.writeBooleanArray(new boolean[] { mIsDownloaded, mIsUpdated });
	}
	
	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
		public Route createFromParcel(Parcel in) {
			return new Route(in);
		}

		public Route[] newArray(int size) {
			return new Route[size];
		}
	};
	
	/**
	 * Two routes are equal when their IDs match and every other field is ignored, so an older and
	 * a newer copy of one route compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		Route route = (Route) object;

		return (route.getID() == mID);
	}
}
