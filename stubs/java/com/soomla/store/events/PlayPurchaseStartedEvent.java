// Plain stand-in for the Soomla store billing library (not the real one): the PlayPurchaseStartedEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class PlayPurchaseStartedEvent {

	private final PurchasableVirtualItem mItem;

	public PlayPurchaseStartedEvent(PurchasableVirtualItem item) {
		mItem = item;
	}

	public PurchasableVirtualItem getPurchasableVirtualItem() {
		return mItem;
	}
}
