// Plain stand-in for the Soomla store billing library (not the real one): the ItemPurchaseStartedEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class ItemPurchaseStartedEvent {

	private final PurchasableVirtualItem mItem;

	public ItemPurchaseStartedEvent(PurchasableVirtualItem item) {
		mItem = item;
	}

	public PurchasableVirtualItem getPurchasableVirtualItem() {
		return mItem;
	}
}
