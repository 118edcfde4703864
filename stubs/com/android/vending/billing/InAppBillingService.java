// Stand-in for Google Play's in-app billing service (version 3): a catalogue of products with
// prices and the items the user owns, both empty until a test adds to them. It cannot sign, so
// nothing it reports passes the app's signature check.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.pelleto.core.InAppManager.IabHelper.*;

public class InAppBillingService extends IInAppBillingService.Stub {
    private final Context mContext;
    private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
    private final Map<String, String> mOwned = new LinkedHashMap<String, String>(); // purchase token to purchase JSON
    private int mOrders;

    public InAppBillingService(Context context) {
        mContext = context;
    }

    public void addProduct(String sku, String price) {
        mCatalogue.put(sku, price);
    }

    // Returns the purchase's JSON as Play reports it
    public String addOwned(String sku) {
        mOrders++;
        String json = String.format("{\"orderId\":\"GPA.%d\",\"productId\":\"%s\",\"purchaseToken\":\"token.%d\",\"developerPayload\":\"\"}",
                mOrders, sku, mOrders);
        mOwned.put("token." + mOrders, json);
        return json;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, code);
        return bundle;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList(GET_SKU_DETAILS_ITEM_LIST)) {
            if (mCatalogue.containsKey(sku)) {
                details.add(String.format("{\"productId\":\"%s\",\"type\":\"inapp\",\"price\":\"%s\"}", sku, mCatalogue.get(sku)));
            }
        }
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST, details);
        return bundle;
    }

    /**
     * developerPayload is ignored here, whereas Play echoes it back in the purchase's
     * developerPayload field.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!mCatalogue.containsKey(sku)) {
            return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putParcelable(RESPONSE_BUY_INTENT, PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * continuationToken is ignored and all owned items come in one bundle; the real service pages
     * long lists with a continuation token.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(mOwned.values()));
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < mOwned.size(); i++) {
            // Unlike Play, which returns a Base64 signature per purchase, this stub gives an empty
            // string.
            signatures.add("");
        }
        bundle.putStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST, signatures);
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
