// Plain stand-in for the Soomla store billing library (not the real one): an amount of a currency sold as
// one item.
package com.soomla.store.domain.virtualCurrencies;

import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.purchaseTypes.PurchaseWithMarket;

public class VirtualCurrencyPack extends PurchasableVirtualItem {

	private final int mCurrencyAmount;
	private final String mCurrencyItemId;

	public VirtualCurrencyPack(String name, String description, String itemId, int currencyAmount,
			String currencyItemId, PurchaseWithMarket purchaseType) {
		super(name, description, itemId, purchaseType);
		mCurrencyAmount = currencyAmount;
		mCurrencyItemId = currencyItemId;
	}

	public int getCurrencyAmount() {
		return mCurrencyAmount;
	}

	public String getCurrencyItemId() {
		return mCurrencyItemId;
	}
}
