/*
 * Two strings, a banner image URL and a link URL, passed between components as a Parcelable.
 */
package com.altevel.naturapps.dataLayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Promotion attached to a route: the banner image URL and the link it opens.
 */
public class RoutePromoted implements Parcelable {
	private String mImageUrl;
	private String mLinkUrl;

	/**
	 * A new instance holds empty strings rather than null; only a parcel carrying nulls yields
	 * null fields.
	 */
	public RoutePromoted() {
		mImageUrl = "";
		mLinkUrl = "";
	}

	/**
	 * Reads the image URL before the link, matching writeToParcel.
	 */
	private RoutePromoted(Parcel in) {
		mImageUrl = in.readString();
		mLinkUrl = in.readString();
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mImageUrl);
		dest.writeString(mLinkUrl);
	}

	public static final Parcelable.Creator<RoutePromoted> CREATOR = new Parcelable.Creator<RoutePromoted>() {
		public RoutePromoted createFromParcel(Parcel in) {
			return new RoutePromoted(in);
		}

		public RoutePromoted[] newArray(int size) {
			return new RoutePromoted[size];
		}
	};
}
