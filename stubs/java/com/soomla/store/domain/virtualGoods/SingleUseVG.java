// Plain stand-in for the Soomla store billing library (not the real one): a good that can be bought many
// times.
package com.soomla.store.domain.virtualGoods;

import com.soomla.store.purchaseTypes.PurchaseWithMarket;

public class SingleUseVG extends VirtualGood {

	public SingleUseVG(String name, String description, String itemId, PurchaseWithMarket purchaseType) {
		super(name, description, itemId, purchaseType);
	}
}
