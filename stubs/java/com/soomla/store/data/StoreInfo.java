// Plain stand-in for the Soomla store billing library (not the real one): the goods, currencies and
// currency packs of the assets given to Soomla.initialize, and the app's observers, which are told
// when the assets are loaded or synchronized.
package com.soomla.store.data;

import com.altevel.naturapps.thirdparties.soomla.ISoomlaAssetsObserver;
import com.soomla.store.IStoreAssets;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.VirtualGood;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreInfo {

	private static List<VirtualGood> sGoods = new ArrayList<VirtualGood>();
	private static List<VirtualCurrencyPack> sCurrencyPacks = new ArrayList<VirtualCurrencyPack>();
	private static List<VirtualCurrency> sCurrencies = new ArrayList<VirtualCurrency>();
	private static final List<ISoomlaAssetsObserver> OBSERVERS = new CopyOnWriteArrayList<ISoomlaAssetsObserver>();

	public static void setStoreAssets(IStoreAssets storeAssets) {
		sGoods = new ArrayList<VirtualGood>(Arrays.asList(storeAssets.getGoods()));
		sCurrencyPacks = new ArrayList<VirtualCurrencyPack>(Arrays.asList(storeAssets.getCurrencyPacks()));
		sCurrencies = new ArrayList<VirtualCurrency>(Arrays.asList(storeAssets.getCurrencies()));
		notifyObservers();
	}

	public static List<VirtualGood> getGoods() {
		return sGoods;
	}

	public static List<VirtualCurrencyPack> getCurrencyPacks() {
		return sCurrencyPacks;
	}

	/** The currency with this item id, or null. */
	public static VirtualCurrency getCurrency(String itemId) {
		// An unknown id gives null here, whereas the library's item lookups throw
		// VirtualItemNotFoundException instead.
		for (VirtualCurrency currency : sCurrencies) {
			if (currency.getItemId().equals(itemId)) {
				return currency;
			}
		}
		return null;
	}

	public static void addObserver(ISoomlaAssetsObserver observer) {
		OBSERVERS.add(observer);
	}

	public static void deleteObserver(ISoomlaAssetsObserver observer) {
		OBSERVERS.remove(observer);
	}

	/** Tells every observer the assets are ready; may run on any thread. */
	public static void notifyObservers() {
		for (ISoomlaAssetsObserver observer : OBSERVERS) {
			observer.onSoomlaAssetsUpload();
		}
	}
}
