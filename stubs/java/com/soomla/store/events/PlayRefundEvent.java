// Plain stand-in for the Soomla store billing library (not the real one): the PlayRefundEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class PlayRefundEvent {

	private final PurchasableVirtualItem mItem;

	public PlayRefundEvent(PurchasableVirtualItem item) {
		mItem = item;
	}

	public PurchasableVirtualItem getPurchasableVirtualItem() {
		return mItem;
	}
}
