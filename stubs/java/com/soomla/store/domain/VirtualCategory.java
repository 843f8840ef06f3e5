// Plain stand-in for the Soomla store billing library (not the real one): a named group of goods.
package com.soomla.store.domain;

import java.util.ArrayList;

public class VirtualCategory {

	private final String mName;
	private final ArrayList<String> mGoodsItemIds;

	public VirtualCategory(String name, ArrayList<String> goodsItemIds) {
		mName = name;
		mGoodsItemIds = goodsItemIds;
	}
}
