// Plain stand-in for the Soomla store billing library (not the real one): the CurrencyBalanceChangedEvent bus event.
package com.soomla.store.events;

import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;

public class CurrencyBalanceChangedEvent {

	private final VirtualCurrency mCurrency;
	private final int mBalance;
	private final int mAmountAdded;

	public CurrencyBalanceChangedEvent(VirtualCurrency currency, int balance, int amountAdded) {
		mCurrency = currency;
		mBalance = balance;
		mAmountAdded = amountAdded;
	}

	public VirtualCurrency getCurrency() {
		return mCurrency;
	}

	public int getBalance() {
		return mBalance;
	}

	public int getAmountAdded() {
		return mAmountAdded;
	}
}
