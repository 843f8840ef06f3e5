// Plain stand-in for the Soomla store billing library (not the real one): the PlayPurchaseEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class PlayPurchaseEvent {

	private final PurchasableVirtualItem mItem;

	public PlayPurchaseEvent(PurchasableVirtualItem item) {
		mItem = item;
	}

	public PurchasableVirtualItem getPurchasableVirtualItem() {
		return mItem;
	}
}
