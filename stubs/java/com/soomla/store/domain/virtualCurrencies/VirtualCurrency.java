// Plain stand-in for the Soomla store billing library (not the real one): a currency of the store.
package com.soomla.store.domain.virtualCurrencies;

import com.soomla.store.domain.VirtualItem;

public class VirtualCurrency extends VirtualItem {

	public VirtualCurrency(String name, String description, String itemId) {
		super(name, description, itemId);
	}
}
