// Plain stand-in for the Soomla store billing library (not the real one): the GoodUnEquippedEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.virtualGoods.VirtualGood;

public class GoodUnEquippedEvent {

	private final VirtualGood mGood;

	public GoodUnEquippedEvent(VirtualGood good) {
		mGood = good;
	}

	public VirtualGood getGood() {
		return mGood;
	}
}
