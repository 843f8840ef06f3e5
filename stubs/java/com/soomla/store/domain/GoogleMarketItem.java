// Plain stand-in for the Soomla store billing library (not the real one): the market product behind a
// purchase, with its price.
package com.soomla.store.domain;

public class GoogleMarketItem {

	public enum Managed {
		MANAGED, UNMANAGED
	}

	private final String mProductId;
	private final Managed mManaged;
	private final double mPrice;

	public GoogleMarketItem(String productId, Managed managed, double price) {
		mProductId = productId;
		mManaged = managed;
		mPrice = price;
	}

	public String getProductId() {
		return mProductId;
	}

	public double getPrice() {
		return mPrice;
	}
}
