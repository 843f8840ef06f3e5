/*
 * Per-language route texts passed between components: five strings written to a Parcel in a fixed
 * order by writeToParcel and read back in that same order by the private constructor that CREATOR
 * calls.
 */
package com.altevel.naturapps.dataLayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-language route text: name, description, province and municipality.
 */
public class RouteInformation implements Parcelable {
	private String mLanguage;
	private String mName;
	private String mDescription;
	private String mProvince;
	private String mMunicipality;

	/**
	 * Fields stay null until set, and null strings survive the parcel round trip as null.
	 */
	public RouteInformation() {
	}

	/**
	 * Must read in the same order writeToParcel writes.
	 */
	private RouteInformation(Parcel in) {
		mLanguage = in.readString();
		mName = in.readString();
		mDescription = in.readString();
		mProvince = in.readString();
		mMunicipality = in.readString();
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		mProvince = province;
	}

	public String getMunicipality() {
		return mMunicipality;
	}

	public void setMunicipality(String municipality) {
		mMunicipality = municipality;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract: a new field must be written and read at the same position in
		// both methods, or every later string shifts into the wrong field.
		dest.writeString(mLanguage);
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeString(mProvince);
		dest.writeString(mMunicipality);
	}

	/**
	 * Parcel finds the constructor through CREATOR; newArray backs arrays of this type.
	 */
	public static final Parcelable.Creator<RouteInformation> CREATOR = new Parcelable.Creator<RouteInformation>() {
		public RouteInformation createFromParcel(Parcel in) {
			return new RouteInformation(in);
		}

		public RouteInformation[] newArray(int size) {
			return new RouteInformation[size];
		}
	};
}
