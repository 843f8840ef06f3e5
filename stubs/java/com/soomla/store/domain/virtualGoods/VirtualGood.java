// Plain stand-in for the Soomla store billing library (not the real one): a good sold by the store.
package com.soomla.store.domain.virtualGoods;

import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.purchaseTypes.PurchaseWithMarket;

public abstract class VirtualGood extends PurchasableVirtualItem {

	public VirtualGood(String name, String description, String itemId, PurchaseWithMarket purchaseType) {
		super(name, description, itemId, purchaseType);
	}
}
