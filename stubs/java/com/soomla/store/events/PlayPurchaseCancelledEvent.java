// Plain stand-in for the Soomla store billing library (not the real one): the PlayPurchaseCancelledEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class PlayPurchaseCancelledEvent {

	private final PurchasableVirtualItem mItem;

	public PlayPurchaseCancelledEvent(PurchasableVirtualItem item) {
		mItem = item;
	}

	public PurchasableVirtualItem getPurchasableVirtualItem() {
		return mItem;
	}
}
