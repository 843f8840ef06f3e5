// Plain stand-in for the Soomla store billing library (not the real one): the GoodEquippedEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.virtualGoods.VirtualGood;

public class GoodEquippedEvent {

	private final VirtualGood mGood;

	public GoodEquippedEvent(VirtualGood good) {
		mGood = good;
	}

	public VirtualGood getGood() {
		return mGood;
	}
}
