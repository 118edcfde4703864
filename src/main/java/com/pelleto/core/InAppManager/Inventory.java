package com.pelleto.core.InAppManager;

import java.util.HashMap;
import java.util.Map;

// The items owned and the product details, as a query of IabHelper found them
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
