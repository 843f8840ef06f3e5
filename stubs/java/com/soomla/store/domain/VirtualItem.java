// Plain stand-in for the Soomla store billing library (not the real one): an item of the store.
package com.soomla.store.domain;

public abstract class VirtualItem {

	private final String mName;
	private final String mDescription;
	private final String mItemId;

	public VirtualItem(String name, String description, String itemId) {
		mName = name;
		mDescription = description;
		mItemId = itemId;
	}

	public String getName() {
		return mName;
	}

	public String getItemId() {
		return mItemId;
	}
}
