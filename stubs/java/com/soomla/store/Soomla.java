// Plain stand-in for the Soomla store billing library (not the real one): initialize loads the store
// assets into StoreInfo. The keys and hooks are not used, and no billing service is contacted.
package com.soomla.store;

import com.soomla.store.data.StoreInfo;
import com.soomla.store.hooks.IStoreHook;

import java.util.List;
import java.util.Map;

public class Soomla {

	public static void initialize(IStoreAssets storeAssets, Map<String, Object> storeParams, List<IStoreHook> storeHooks) {
		StoreInfo.setStoreAssets(storeAssets);
	}
}
