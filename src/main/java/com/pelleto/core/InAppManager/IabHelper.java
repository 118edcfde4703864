/*
 * Wraps the billing service bound for one app: startSetup binds to the Play Store's service and,
 * once it connects, checks version 3 in-app support, and every later call goes through the
 * mService it sets. A purchase spans two calls: launchPurchaseFlow saves the request code and
 * listener in fields and starts the buy screen, and handleActivityResult, fed from the activity's
 * onActivityResult, checks the returned data and signature and calls that saved listener.
 * queryInventoryAsync and consumeAsync make their service calls on the calling thread and only
 * post the listener call to the main looper.
 */
package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.pelleto.core.Common.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

// Talks to Google Play's in-app billing service (version 3): setup, inventory, purchase flow and consumption.
// Results reach their listeners on the main thread.
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	/**
	 * The helper's own codes are negative, kept apart from the service's codes above, which are
	 * zero or positive.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Used together with the Play Store package set on the intent in startSetup, so only that
	 * app's service is matched.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final int API_VERSION = 3;

	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	/**
	 * True only after the service connected and reported in-app support at version 3; dispose
	 * clears it.
	 */
	public boolean mSetupDone = false;
	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	String mSignatureBase64;
	/**
	 * mRequestCode and mPurchaseListener hold the one purchase in flight between
	 * launchPurchaseFlow and handleActivityResult, and a new launch replaces both; mRequestCode is
	 * 0 until the first launch.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Bound to the main looper, so listener calls posted through it run on the UI thread whatever
	 * thread made the request.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so neither the helper nor its binding holds the context
		// passed in, which may be an activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Logger.d(mDebugTag, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Created on each setup and kept in mServiceConn, since dispose needs this same object to
		// unbind.
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				// mService is usable from here, but the listener is told only after the support
				// check below, so callers wait for that.
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						// Returns with mSetupDone still false; e.g. a service answering
						// BILLING_UNAVAILABLE (3) gives the listener an IabResult with code 3.
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					mSetupDone = true;
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage("com.android.vending");
		// No matching service means no bind: the listener gets code 3 at once and mService stays
		// null.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		// The outcome arrives later through onServiceConnected; BIND_AUTO_CREATE starts the
		// service if it is not running.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() throws IabAsyncInProgressException {
		logDebug("Disposing.");
		// Unbinds only while mService is set; after this, startSetup has to run again before any
		// other call.
		if (mService != null)
			mContext.unbindService(mServiceConn);
		mSetupDone = false;
		mService = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		try {
			logDebug("Constructing buy intent for " + sku);
			// Needs setup to have connected first, since mService is used here without a null
			// check.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Saved before the buy screen starts, so handleActivityResult can match the
				// returned request code and reach this listener.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			// Any non-OK code from getBuyIntent is passed on; e.g. an unknown SKU gives
			// ITEM_UNAVAILABLE (4) with this message and a null purchase.
			result = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException | RemoteException e) {
			// A RemoteException also lands here and is reported as SEND_INTENT_FAILED, not
			// REMOTE_EXCEPTION.
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		// Failures reach the listener synchronously on the caller's thread, not through mHandler.
		listener.onIabPurchaseFinished(result, null);
	}

	// Takes the result of the purchase flow; false when the request code is not the purchase's
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets the activity pass every result here and handle the rest itself when this returns
		// false.
		if (requestCode != mRequestCode)
			return false;

		IabResult result;
		Purchase purchase = null;
		// A missing extra counts as OK (0) and no data at all as BAD_RESPONSE (-1002); a cancelled
		// result still reads as USER_CANCELLED with null data, because resultCode is checked
		// first.
		int responseCode = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(responseCode, "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			// The signature is checked before the JSON is parsed; a null purchase data or
			// signature makes verifyPurchase throw inside its try and return false, so it shows up
			// as VERIFICATION_FAILED (-1003).
			if (!verifyPurchase(mSignatureBase64, purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE))) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					// Fails only on malformed JSON; missing fields do not fail the parse.
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase result: " + result);
		// Called directly on the thread that delivered the activity result, with purchase null on
		// every failure.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Owned items only; no product details are requested.
		queryInventoryAsync(false, null, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) {
		// Filled by the queries below and handed to the listener even when a query fails part way.
		final Inventory inv = new Inventory();
		IabResult result;
		try {
			result = queryPurchases(inv);
			// Product details are fetched only after the owned-items query succeeds, so a failed
			// signature check also skips them; with querySkuDetails true a null moreItemSkus
			// throws when copied and ends in the catch below.
			if (result.isSuccess() && querySkuDetails)
				result = querySkuDetails(inv, moreItemSkus);
		} catch (Exception e) {
			// Any exception, from a service call or from parsing JSON, turns into this one code.
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
		}
		final IabResult finalResult = result;
		// Posted even when called on the main thread, so the listener always runs after this
		// method has returned.
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(finalResult, inv);
			}
		});
	}

	// Owned items, each one's signature verified; one that does not verify is left out and fails the query
	IabResult queryPurchases(Inventory inv) throws Exception {
		// A null continuation token asks for the list from its start.
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IabResult(response, "Error refreshing inventory (querying owned items).");

		ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
		boolean verificationFailed = false;
		// The two lists are parallel: the signature at index i signs the purchase JSON at the same
		// index; two purchases with one SKU leave the later in the map.
		for (int i = 0; i < purchaseDataList.size(); ++i) {
			if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
				Purchase purchase = new Purchase(purchaseDataList.get(i));
				inv.mPurchaseMap.put(purchase.getSku(), purchase);
			} else {
				Logger.w(mDebugTag, "Purchase signature verification FAILED: " + purchaseDataList.get(i));
				verificationFailed = true;
			}
		}
		// Verified purchases stay in inv either way; e.g. three owned items with one bad signature
		// give inv two purchases and code -1003.
		return verificationFailed
				? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	IabResult querySkuDetails(Inventory inv, List<String> skus) throws Exception {
		Bundle querySkus = new Bundle();
		// The SKUs are copied into a new list for the request bundle; SKUs the service does not
		// list are simply absent from mSkuMap.
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = skuDetails.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IabResult(response, "Error refreshing inventory (querying prices of items).");

		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			SkuDetails details = new SkuDetails(json);
			inv.mSkuMap.put(details.getSku(), details);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		IabResult result;
		try {
			// Runs on the calling thread; the service's code is passed on as it is, e.g.
			// ITEM_NOT_OWNED (8) for a token it does not hold.
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
		} catch (Exception e) {
			// Any exception is reported as REMOTE_EXCEPTION, including one thrown for a null
			// purchase.
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
		}
		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, finalResult);
			}
		});
	}

	// SHA1withRSA over the purchase JSON, checked with the app's base64 X.509 public key
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		try {
			// The key is decoded on every call; a bad key, bad Base64 or null input throws and
			// ends in the catch as false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform's default charset, which has to match the bytes the
			// signature was made over.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.e("IabHelper", e);
			return false;
		}
	}
}
