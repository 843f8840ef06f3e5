/*
 * Plain mutable holder for one image's remote URL, local file path and author, serialized whole by
 * the Parcelable classes that carry it.
 */
package com.altevel.naturapps.dataLayer;

import java.io.Serializable;

/**
 * An image: its remote URL, its local path once downloaded, and its author. Serializable because
 * Route and Poi write it with writeSerializable.
 */
public class Image implements Serializable {
	/**
	 * Must change if the fields change incompatibly; otherwise reading older serialized data fails
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String mUrl;
	private String mPath;
	private String mAuthor;

	public Image() {
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}
}
