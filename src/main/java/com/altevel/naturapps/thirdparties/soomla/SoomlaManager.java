/*
 * Lazily created singleton that wraps the Soomla store. init must run once before sync or
 * purchases. It creates the event handler, the store assets and the parameter map, calls
 * Soomla.initialize, and then sets mInitialized. Later calls check that flag and, when it is
 * unset, only log an error. Purchases pick items by their position in the lists StoreInfo returns.
 */
package com.altevel.naturapps.thirdparties.soomla;

import android.util.Log;

import com.soomla.store.IStoreAssets;
import com.soomla.store.Soomla;
import com.soomla.store.data.StoreInfo;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.VirtualGood;
import com.soomla.store.exceptions.InsufficientFundsException;
import com.soomla.store.hooks.IStoreHook;
import com.soomla.store.hotlanes.HotlanesPolice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoomlaManager {
	  private static SoomlaManager INSTANCE = null;
	  private boolean mInitialized = false;
	  
		// Tag object for debugging information.
	  	private static final String TAG = "SoomlaManager";
	  
		// Custom secret used by Soomla
		private static final String CUSTOM_SECRET = "YOUR_CUSTOM_SECRET";

		// Google Play license public key
		private static final  String PRIVATE_KEY = "YOUR_ANDROID_PUBLIC_KEY";
		
		// The master key
		private static final String MASTER_KEY = "YOUR_MASTER_KEY";
		
		// The gen time
		private static final long GEN_TIME = 1392649341027L;
		
		/**
		 * There is no locking here, so the first call should be made from a single thread or two
		 * instances could be created.
		 */
		public static SoomlaManager getSingleton() {
			if (INSTANCE == null) {
				INSTANCE = new SoomlaManager();
			}
			return INSTANCE;
		}
		
		private SoomlaManager() {}
		
		public boolean isInitialized() {
			return mInitialized;
		}
		
		public void addSoomlaAssetsObserver(ISoomlaAssetsObserver observer) {
			StoreInfo.addObserver(observer);
		}
		
		public void deleteSoomlaAssetsObserver(ISoomlaAssetsObserver observer) {
			StoreInfo.deleteObserver(observer);
		}
		
		public List<VirtualGood> getVirtualGoodList() {
			return StoreInfo.getGoods();
		}
		
		public List<VirtualCurrencyPack> getVirtualCurrencyPackList() {
			return StoreInfo.getCurrencyPacks();
		}
		
		public void init() {
			
			// A second call logs an error and changes nothing.
			if ( !mInitialized ) {

				// Handle events
				new IAPEventHandler();
				
			    // In-App Billing initialization
			    IStoreAssets storeAssets = new StoreAssets();
			    
			    // Double-brace initialisation creates an anonymous HashMap subclass; the keys are
			    // the names passed to Soomla.initialize.
			    HashMap<String, Object> storeParams = new HashMap<String, Object>() {{
			        put("androidPublicKey", PRIVATE_KEY);
			        put("customSecret", CUSTOM_SECRET);
			        put("masterKey", MASTER_KEY);
			        put("genTime", GEN_TIME);
			    }};
			    
			    // Empty anonymous list, so no store hooks are installed.
			    List<IStoreHook> storeHooks = new ArrayList<IStoreHook>() {};

		        Soomla.initialize(storeAssets, storeParams, storeHooks);
		        
		        // Set only after initialize returns, so if it throws, the manager stays
		        // uninitialised.
		        mInitialized = true;
		        
			} else {
				Log.e(TAG, "SoomlaManager can not be initialized twice!");
			}
		}

		public void synchronizeData() {
			if ( mInitialized ) {
	        	final HotlanesPolice police = HotlanesPolice.getInstance();
	        	police.sync();
			} else {
				Log.e(TAG, "SoomlaManager is not initialized!");
			}

		}
		
		/**
		 * key is an index into StoreInfo.getGoods(), not an item id. A key at or past the list
		 * size makes List.get throw IndexOutOfBoundsException.
		 */
		public void buyVirtualGood(int key) throws InsufficientFundsException {
			if (mInitialized) {
				VirtualGood good = StoreInfo.getGoods().get(key);
				good.getPurchaseType().buy();
			} else {
				Log.e(TAG, "SoomlaManager is not initialized!");
			}
		}
		
		/**
		 * Same index rule as buyVirtualGood, applied to the currency pack list.
		 */
		public void buyVirtualCurrencyPack(int key) throws InsufficientFundsException {
			if ( mInitialized ) {
				VirtualCurrencyPack pack = StoreInfo.getCurrencyPacks().get(key);
				pack.getPurchaseType().buy();
			} else {
				Log.e(TAG, "SoomlaManager is not initialized!");
			}
		}

}
