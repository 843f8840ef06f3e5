// Plain stand-in for the Soomla store billing library (not the real one): the GoodBalanceChangedEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.virtualGoods.VirtualGood;

public class GoodBalanceChangedEvent {

	private final VirtualGood mGood;
	private final int mBalance;

	public GoodBalanceChangedEvent(VirtualGood good, int balance) {
		mGood = good;
		mBalance = balance;
	}

	public VirtualGood getGood() {
		return mGood;
	}

	public int getBalance() {
		return mBalance;
	}
}
