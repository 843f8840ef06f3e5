package com.altevel.naturapps.thirdparties.soomla;

import com.soomla.store.IStoreAssets;
import com.soomla.store.domain.GoogleMarketItem;
import com.soomla.store.domain.NonConsumableItem;
import com.soomla.store.domain.VirtualCategory;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.SingleUseVG;
import com.soomla.store.domain.virtualGoods.VirtualGood;
import com.soomla.store.purchaseTypes.PurchaseWithMarket;

import java.util.ArrayList;
import java.util.Arrays;

/** 
 * Business rules for Naturapps Store 
 * 
 */
public class StoreAssets implements IStoreAssets {

		// Product ID  for a PRO user
	public static final String USUARIO_PRO_PRODUCT_ID = "pro_user";
	
	// Coins item ID
	public static final String COINS_CURRENCY_ITEM_ID = "currency_coins";

	// Item ID for 100, 300 and 1000 packs
	public static final String _100_PACK_ITEM_ID = "coins_2500";
	/**
	 * Item IDs identify packs inside the store. The product IDs below are what GoogleMarketItem
	 * sends to Google Play.
	 */
	public static final String _300_PACK_ITEM_ID = "coins_25000";
	public static final String _1000_PACK_ITEM_ID = "coins_75000";

	// ProductID for 100, 300 and 1000
	public static final String _100_PRODUCT_ID = "100_points";
	public static final String _300_PRODUCT_ID = "300_points";
	public static final String _1000_PRODUCT_ID = "1000_points";

	
	// Item ID for a PRO user		
	public static final String USUARIO_PRO_GOOD_ITEM_ID = "item_86";

	/**
	 * This category refers to the pro good by its item ID, so it must stay equal to the good's ID.
	 */
	public static VirtualCategory PRO_USER_CATEGORY = new VirtualCategory(
			"Pro User", new ArrayList<String>(Arrays.asList(USUARIO_PRO_GOOD_ITEM_ID))
		);
	
	/**
	 * All three packs point to this currency through COINS_CURRENCY_ITEM_ID.
	 */
	public static final VirtualCurrency COINS_CURRENCY = new VirtualCurrency(
		"Coins",							// name
		"",     	       						// description
		COINS_CURRENCY_ITEM_ID					// Item ID					
	);
	
	/**
	 * Costs 0.89 for 100 units, which is 0.0089 per unit.
	 */
	public static final VirtualCurrencyPack _100_PACK = new VirtualCurrencyPack(
			"100",                 					// name
			"100 puntos",       	 				// description
			_100_PACK_ITEM_ID,						// Item ID
			100,				             			// number of currency units in the pack
			COINS_CURRENCY_ITEM_ID,         		// the currency associated with this pack
			new PurchaseWithMarket(					// the way this pack is meant to be bought: 
										            //   with real money via Android Market
					new GoogleMarketItem(			// the Android Market item
							_100_PRODUCT_ID,      		// the product id
								GoogleMarketItem.Managed.UNMANAGED,
							0.89)) 	 						// the price
	);	


	/**
	 * Costs 1.79 for 300 units, about 0.0060 per unit.
	 */
	public static final VirtualCurrencyPack _300_PACK = new VirtualCurrencyPack(
			"300",                 					// name
			"300 puntos",       	 				// description
			_300_PACK_ITEM_ID,						// Item ID
			300,				             			// number of currency units in the pack
			COINS_CURRENCY_ITEM_ID,         		// the currency associated with this pack
			new PurchaseWithMarket(					// the way this pack is meant to be bought: 
										            //   with real money via Android Market
					new GoogleMarketItem(			// the Android Market item
							_300_PRODUCT_ID,      			// the product id
								GoogleMarketItem.Managed.UNMANAGED,
							1.79)) 	 						// the price
	);	

	/**
	 * Costs 3.59 for 1000 units, about 0.0036 per unit.
	 */
	public static final VirtualCurrencyPack _1000_PACK = new VirtualCurrencyPack(
			"1000",                 					// name
			"1000 puntos",       	 				// description
			_1000_PACK_ITEM_ID,						// Item ID
			1000,				             			// number of currency units in the pack
			COINS_CURRENCY_ITEM_ID,         		// the currency associated with this pack
			new PurchaseWithMarket(					// the way this pack is meant to be bought: 
										            //   with real money via Android Market
					new GoogleMarketItem(			// the Android Market item
							_1000_PRODUCT_ID,      		// the product id
								GoogleMarketItem.Managed.UNMANAGED,
							3.59)) 	 						// the price
	);	

	
	// Define USUARIO PRO item
	public static final VirtualGood USUARIO_PRO_GOOD = new SingleUseVG(
		"Usuario Pro",                  				// name
		"P\u00c3\u00a1sate a Pro y disfruta de todas las rutas",       // description
		USUARIO_PRO_GOOD_ITEM_ID,			            // Item Id
		new PurchaseWithMarket(							// the way this pack is meant to be bought: 
                                                         //   with real money via Android Market
				new GoogleMarketItem(						// the Android Market item
					USUARIO_PRO_PRODUCT_ID,         		// the product id
					GoogleMarketItem.Managed.UNMANAGED,
					9.99))									// the price
	);	
	
	
	// Returns the current version of the store
	@Override
	public int getVersion() {
		return 0;
	}

	// Get virtual currencies
	@Override
	public VirtualCurrency[] getCurrencies() {
		return new VirtualCurrency[]{COINS_CURRENCY};
	}

	// Get virtual goods
	@Override
	public VirtualGood[] getGoods() {
		// Only the pro good is sold, so the goods list has a single entry.
		return new VirtualGood[]{USUARIO_PRO_GOOD};
	}

	// Get pack of currencies for sales 
	@Override
	public VirtualCurrencyPack[] getCurrencyPacks() {
		// These three packs make up the list that SoomlaManager.buyVirtualCurrencyPack indexes
		// into.
		return new VirtualCurrencyPack[]{_100_PACK, _300_PACK, _1000_PACK};
	}

	// Define categories
	@Override
	public VirtualCategory[] getCategories() {
		return new VirtualCategory[]{PRO_USER_CATEGORY};
	}

	@Override
	public NonConsumableItem[] getNonConsumableItems() {
		// Returns an empty array rather than null when there are no non-consumable items.
		return new NonConsumableItem[0];
	}
}
