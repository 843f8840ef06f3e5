// Plain stand-in for the Soomla store billing library (not the real one): an item bought with a purchase
// type.
package com.soomla.store.domain;

import com.soomla.store.purchaseTypes.PurchaseWithMarket;

public abstract class PurchasableVirtualItem extends VirtualItem {

	private final PurchaseWithMarket mPurchaseType;

	public PurchasableVirtualItem(String name, String description, String itemId, PurchaseWithMarket purchaseType) {
		super(name, description, itemId);
		mPurchaseType = purchaseType;
		purchaseType.setAssociatedItem(this);
	}

	public PurchaseWithMarket getPurchaseType() {
		return mPurchaseType;
	}
}
