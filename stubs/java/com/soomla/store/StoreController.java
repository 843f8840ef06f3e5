// Plain stand-in for the Soomla store billing library (not the real one): keeps the balances. No payment
// service exists, so a purchase is never paid (see PurchaseWithMarket.buy); only a test can
// complete one, through completePurchaseForTest.
package com.soomla.store;

import com.soomla.store.data.StoreInfo;
import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.VirtualGood;
import com.soomla.store.events.CurrencyBalanceChangedEvent;
import com.soomla.store.events.GoodBalanceChangedEvent;
import com.soomla.store.events.ItemPurchasedEvent;
import com.soomla.store.events.PlayPurchaseEvent;

import java.util.HashMap;

public class StoreController {

	/**
	 * Balances live only in this map for the life of the process and start at zero, while the
	 * library keeps them in its own storage across runs.
	 */
	private static final HashMap<String, Integer> BALANCES = new HashMap<String, Integer>();

	/**
	 * Test hook: acts as if the market had been paid for the item with this market product id.
	 * Posts PlayPurchaseEvent, then the balance change (pack: its currency grows by the pack
	 * amount; good: +1), then ItemPurchasedEvent. Throws IllegalArgumentException for a product
	 * id the store does not sell.
	 */
	public static void completePurchaseForTest(String productId) {
		PurchasableVirtualItem item = null;
		for (VirtualCurrencyPack pack : StoreInfo.getCurrencyPacks()) {
			if (pack.getPurchaseType().getGoogleMarketItem().getProductId().equals(productId)) {
				item = pack;
			}
		}
		for (VirtualGood good : StoreInfo.getGoods()) {
			if (good.getPurchaseType().getGoogleMarketItem().getProductId().equals(productId)) {
				item = good;
			}
		}
		if (item == null) {
			throw new IllegalArgumentException("No item for product " + productId);
		}
		BusProvider.getInstance().post(new PlayPurchaseEvent(item));
		if (item instanceof VirtualCurrencyPack) {
			VirtualCurrencyPack pack = (VirtualCurrencyPack) item;
			VirtualCurrency currency = StoreInfo.getCurrency(pack.getCurrencyItemId());
			int balance = add(currency.getItemId(), pack.getCurrencyAmount());
			BusProvider.getInstance().post(new CurrencyBalanceChangedEvent(currency, balance, pack.getCurrencyAmount()));
		} else {
			int balance = add(item.getItemId(), 1);
			BusProvider.getInstance().post(new GoodBalanceChangedEvent((VirtualGood) item, balance));
		}
		BusProvider.getInstance().post(new ItemPurchasedEvent(item));
	}

	private static int add(String itemId, int amount) {
		Integer old = BALANCES.get(itemId);
		int balance = (old == null ? 0 : old) + amount;
		BALANCES.put(itemId, balance);
		return balance;
	}
}
