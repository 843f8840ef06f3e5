/*
 * Callback type that SoomlaManager adds to and removes from StoreInfo's observers.
 */
package com.altevel.naturapps.thirdparties.soomla;

public interface ISoomlaAssetsObserver {
	public void onSoomlaAssetsUpload();
}
