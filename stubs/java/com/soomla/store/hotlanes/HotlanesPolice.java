// Plain stand-in for the Soomla store billing library (not the real one): there is no store server to
// synchronize with, so sync() keeps the assets as they are and tells the observers they are ready.
package com.soomla.store.hotlanes;

import com.soomla.store.data.StoreInfo;

public class HotlanesPolice {

	private static final HotlanesPolice INSTANCE = new HotlanesPolice();

	public static HotlanesPolice getInstance() {
		return INSTANCE;
	}

	public void sync() {
		StoreInfo.notifyObservers();
	}
}
