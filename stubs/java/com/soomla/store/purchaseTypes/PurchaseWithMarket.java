// Plain stand-in for the Soomla store billing library (not the real one): a purchase paid through the
// market. There is no market, so buy() is answered as unpaid: it posts PlayPurchaseStartedEvent and
// PlayPurchaseCancelledEvent, and nothing is given (see StoreController.completePurchaseForTest).
package com.soomla.store.purchaseTypes;

import com.soomla.store.BusProvider;
import com.soomla.store.domain.GoogleMarketItem;
import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.events.PlayPurchaseCancelledEvent;
import com.soomla.store.events.PlayPurchaseStartedEvent;
import com.soomla.store.exceptions.InsufficientFundsException;

public class PurchaseWithMarket {

	private final GoogleMarketItem mGoogleMarketItem;
	private PurchasableVirtualItem mAssociatedItem;

	public PurchaseWithMarket(GoogleMarketItem googleMarketItem) {
		mGoogleMarketItem = googleMarketItem;
	}

	public GoogleMarketItem getGoogleMarketItem() {
		return mGoogleMarketItem;
	}

	/** Set by the item this purchase type belongs to. */
	public void setAssociatedItem(PurchasableVirtualItem item) {
		mAssociatedItem = item;
	}

	public void buy() throws InsufficientFundsException {
		BusProvider.getInstance().post(new PlayPurchaseStartedEvent(mAssociatedItem));
		BusProvider.getInstance().post(new PlayPurchaseCancelledEvent(mAssociatedItem));
	}
}
