// Plain stand-in for the Soomla store billing library (not the real one): the ItemPurchasedEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class ItemPurchasedEvent {

	private final PurchasableVirtualItem mItem;

	public ItemPurchasedEvent(PurchasableVirtualItem item) {
		mItem = item;
	}

	public PurchasableVirtualItem getPurchasableVirtualItem() {
		return mItem;
	}
}
