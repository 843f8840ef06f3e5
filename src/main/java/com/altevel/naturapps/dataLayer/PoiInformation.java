/*
 * Carries one point of interest's name, description and media references for a single language,
 * and moves them between Android components as a Parcelable. writeToParcel writes the seven
 * strings in a fixed order, and the private Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The two must change together, or values will land in the wrong
 * fields. Any field may be null, because writeString and readString carry null through.
 */
package com.altevel.naturapps.dataLayer;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiInformation implements Parcelable {
	private String mLanguage;
	private String mName;
	private String mDescription;
	private String mAudioUrl;
	private String mAudioPath;
	private String mVideoUrl;
	private String mVideoPath;

	public PoiInformation() {
	}

	/**
	 * This order must match writeToParcel exactly, since a Parcel holds values in sequence with no
	 * field names.
	 */
	private PoiInformation(Parcel in) {
		mLanguage = in.readString();
		mName = in.readString();
		mDescription = in.readString();
		mAudioUrl = in.readString();
		mAudioPath = in.readString();
		mVideoUrl = in.readString();
		mVideoPath = in.readString();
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

	public String getAudioURL() {
		return mAudioUrl;
	}

	public void setAudioURL(String audioURL) {
		mAudioUrl = audioURL;
	}

	public String getAudioPath() {
		return mAudioPath;
	}

	public void setAudioPath(String audioPath) {
		mAudioPath = audioPath;
	}
	
	public String getVideoURL() {
		return mVideoUrl;
	}	

	public void setVideoURL(String videoURL) {
		mVideoUrl = videoURL;
	}

	public String getVideoPath() {
		return mVideoPath;
	}

	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLanguage);
		dest.writeString(mName);
		dest.writeString(mDescription);
		dest.writeString(mAudioUrl);
		dest.writeString(mAudioPath);
		dest.writeString(mVideoUrl);
		dest.writeString(mVideoPath);
	}

	/**
	 * Android looks up this static field by the name CREATOR when unparcelling, so it must stay
	 * public, static and named this way.
	 */
	public static final Parcelable.Creator<PoiInformation> CREATOR = new Parcelable.Creator<PoiInformation>() {
		public PoiInformation createFromParcel(Parcel in) {
			return new PoiInformation(in);
		}

		public PoiInformation[] newArray(int size) {
			return new PoiInformation[size];
		}
	};
}
