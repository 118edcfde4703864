/*
 * Parses the purchase JSON once in the constructor into order id, SKU, payload and token, and
 * keeps the raw text for toString; with optString a missing field reads as an empty string.
 */
package com.pelleto.core.InAppManager;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as Google Play reports it: the purchase JSON and its signature
public class Purchase {
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		// Throws JSONException when the text is not a JSON object.
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: " + mOriginalJson;
	}
}
