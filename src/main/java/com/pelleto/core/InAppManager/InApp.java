/*
 * Describes one purchasable item: its game SKU, its store SKU, whether it is managed, and a price
 * that is filled in later.
 */
package com.pelleto.core.InAppManager;

public class InApp {
	private String mSkuGame;
	private String mSkuMarket;
	private boolean mManaged = false;
	private String  mPrice;

	public String getSkuGame() {
		return mSkuGame;
	}
	
	public String getSkuMarket() {
		return mSkuMarket;
	}
	
	public void setPrice(String price) {
		this.mPrice = price;
	}
	
	public String getPrice() {
		return mPrice;
	}
	
	public boolean getIsManaged() {
		return mManaged;
	}
	
	public InApp(String skuGame, String skuMarket, boolean managed) {
		mSkuGame = skuGame;
		// Store SKUs are kept lower-case, so lookups by store SKU match only the lower-case form;
		// a null skuMarket throws NullPointerException here.
		mSkuMarket = skuMarket.toLowerCase();
		mManaged = managed;
	}
	
	
}
