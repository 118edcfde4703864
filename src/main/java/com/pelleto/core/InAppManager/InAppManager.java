/*
 * Runs Google Play in-app billing for the game's item catalogue and reports the results to native
 * code. The constructor starts the billing helper asynchronously. When setup succeeds, an
 * inventory query processes purchases the user already owns and then calls CheckPrices, which
 * loads store prices into the shared InApp objects. InAppPurchase starts a purchase, and the
 * activity must pass its results to onActivityResult; a successful purchase goes to
 * ProcessPurchase, which either consumes it before providing the content or provides it at once.
 * All callbacks share mHelper, and onDestroy sets it to null so callbacks that arrive later return
 * early.
 */
package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InAppManager {
	private final String TAG = "InAppManager";
	/**
	 * Loaded once when the class is initialised. Every static lookup scans this list in order, so
	 * if two entries share a SKU, the first one wins.
	 */
	public static final List<InApp> inAppsList;
	static {
		inAppsList = GameConfig.getInapsList();
	}
	private String mPackageName;
	private Context mContext;
	private IabHelper mHelper;
	private String mBase64EncodedPublicKey;
	/**
	 * Passed as the request code when the purchase flow starts, so the activity result comes back
	 * with it through onActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	
	/**
	 * Accepts either SKU form and returns the store SKU, or "" when no entry matches. For example,
	 * an entry ("coins", "store.coins") gives "store.coins" for both "coins" and "store.coins".
	 */
	public static String getInAppSkuMarket(String sku)
	{
		for (int i = 0; i < inAppsList.size(); i++) 
		{
			InApp inapp = inAppsList.get(i);
			
			if(inapp.getSkuGame().equals(sku) || inapp.getSkuMarket().equals(sku))
			{
				return inapp.getSkuMarket();
			}
		}
		
		return "";
	}
	
	/**
	 * The reverse of getInAppSkuMarket. ProvideContent uses it to turn the store SKU from a
	 * purchase into the game SKU that native code expects.
	 */
	public static String getInAppSkuGame(String sku)
	{
		for (int i = 0; i < inAppsList.size(); i++) 
		{
			InApp inapp = inAppsList.get(i);
			
			if (inapp.getSkuMarket().equals(sku) || inapp.getSkuGame().equals(sku)) 
			{
				return inapp.getSkuGame();
			}
		}
		
		return "";
	}
	
	/**
	 * Returns null when no entry matches, and callers check for that themselves.
	 */
	public static InApp getInAppBySku(String sku)
	{
		InApp inApp = null;
		
		for (int i = 0; i < inAppsList.size(); i++) 
		{
			inApp = inAppsList.get(i);
			
			if (inApp.getSkuMarket().equals(sku) || inApp.getSkuGame().equals(sku)) 
			{
				return inApp;
			}
		}
		
		return null;
	}
	
	/**
	 * An unknown SKU makes getInAppBySku return null, and the NullPointerException is logged and
	 * turned into "". A known SKU returns null until the price query has set its price.
	 */
	public String GetPrice(String sku)
	{
		String result = "";
		
		try {
			result = getInAppBySku(sku).getPrice();
		} 
		catch (Exception e) 
		{
			Logger.e(e);
		}
		
		return result;
	}
	
	/**
	 * The context must be an Activity, because RestorePurchases and InAppPurchase cast it to one.
	 */
	public InAppManager(Context context, String base64EncodedPublicKey)
	{
		InitJniBrige();
		 
		mPackageName = context.getPackageName();
		mBase64EncodedPublicKey = base64EncodedPublicKey;
		mContext = context;
		
		// Create the helper, passing it our context and the public key to verify signatures with
		Logger.d(TAG, "Creating IAB helper.");
		
		mHelper = new IabHelper(mContext, mBase64EncodedPublicKey);
		
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Logger.d(TAG, "Starting setup.");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Logger.d(TAG, "Setup finished.");

				// When setup fails, native code gets an error message and no inventory or price
				// query runs.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					ShowMessage("billing.android.error.billing.setup",
							result.toString());
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Logger.d(TAG, "Setup successful. Querying inventory.");
				try {
					// Exceptions from starting the query are printed here, not passed to the
					// caller.
					if(mHelper.mSetupDone)
						mHelper.queryInventoryAsync(mGotInventoryListener);


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs the inventory query again on the UI thread through the same listener. Owned items are
	 * therefore processed again, meaning non-premium ones are consumed and premium ones provided,
	 * and the prices are then refreshed.
	 */
	public void RestorePurchases()
	{
		Logger.d(TAG, "RestorePurchases");
		
		Activity a = (Activity) mContext;
		a.runOnUiThread(new Runnable() 
		{  
			  public void run()
			  {
				  try {
					  if(mHelper.mSetupDone)
						  mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			  }
			});
	} 
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Content is provided only after a successful consume. If the consume fails, the purchase
		// stays owned and is processed again the next time the inventory is queried.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (mHelper == null)
				return;
			if (result.isSuccess()) {
				Logger.d(TAG, "Consumption successful. Provisioning.");
				ProvideContent(purchase);
			} else {
				ShowMessage("billing.android.error.consume.fail", result.toString());
			}
			
			Logger.d(TAG, "End consumption flow.");
		}
	};
	
	
	/**
	 * Logs a null postfix as empty text but passes it to native code unchanged.
	 */
	private void ShowMessage(String message, String postfix)
	{
		Logger.d(TAG, "ShowMessage: " + message + " " + (postfix != null ?postfix : ""));
		ShowBillingErrorMessageNative(message, postfix);
	}
	
	/**
	 * Sends native code the game SKU (empty when the SKU is not in the catalogue), the store SKU,
	 * the order id and the token. It then sets the IsPaid flag in the default shared preferences,
	 * and commit writes that flag synchronously.
	 */
	private void ProvideContent(Purchase purchase)
	{
		String sku = purchase.getSku();
		Logger.d(TAG, "PURCHASE SUCCESSFULL: " + sku);
		
		ProvideContentNative(getInAppSkuGame(sku), purchase.getSku(), purchase.getOrderId(), purchase.getToken());
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IsPaid", true);
		editor.commit();
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Walks the catalogue, not the inventory, so owned purchases whose SKU is not in the
		// catalogue are ignored. The price query starts only after a successful inventory query.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Logger.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) 
			{
				ShowMessage("billing.android.error.inventy.query",
						result.toString());
				return;
			}

			Logger.d(TAG, "Query inventory was successful.");
			for (int i = 0; i < inAppsList.size(); i++) 
			{
				InApp inapp = inAppsList.get(i);
				Logger.d(TAG, "Processing: " + inapp.getSkuMarket());
				Purchase purchase = inventory.getPurchase(inapp.getSkuMarket());
				if (purchase != null
						&& verifyDeveloperPayload(purchase)) {
					ProcessPurchase(purchase);
				}
			}

			Logger.d(TAG, "Initial inventory query finished;.");
			
			CheckPrices();
		}
	};
	
	/**
	 * Asks for store details of every catalogue SKU, with an empty second SKU list. If setup has
	 * not finished, no query is made and prices stay unset.
	 */
	public void CheckPrices() {
		List<String> skus = new ArrayList<String>();
		List<String> moreSkus = new ArrayList<String>();
		
		for (int i = 0; i < inAppsList.size(); i++) 
		{
			InApp inapp = inAppsList.get(i);
			skus.add(inapp.getSkuMarket());
		}

		try {
			if (mHelper.mSetupDone)
				mHelper.queryInventoryAsync(true, skus, moreSkus,
						mGotPricesListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	IabHelper.QueryInventoryFinishedListener mGotPricesListener = new IabHelper.QueryInventoryFinishedListener() {
		// Maps each returned detail back to its catalogue entry and stores the price on the shared
		// static InApp, which is where GetPrice reads it. A detail SKU missing from the catalogue
		// throws inside the try, which logs the error and leaves the remaining entries without a
		// price.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) 
		{	
			if (mHelper == null)
			{
				return;
			}

			if (result.isFailure()) {
				Logger.e(TAG, "Can't get inventory for prices");
				return;
			}

			if (inventory != null) 
			{
				try 
				{
					Set<Map.Entry<String, SkuDetails>> set = inventory.mSkuMap.entrySet();
					
					for (Map.Entry<String, SkuDetails> it : set)
				    {
						SkuDetails skuDetails = it.getValue();
						InApp inApp = getInAppBySku(skuDetails.getSku());
						
						String value = skuDetails.getPrice();
						Logger.d(TAG, "key: " + inApp.getSkuMarket() + " value: " + value);
						
						inApp.setPrice(value);
					}
					Logger.d(TAG, "mGotPricesListener query finished;.");
				}
				catch (Exception e) {
					Logger.e(TAG, e);
				}
			}
		}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// The game is told about every failure: it gets the purchase's SKU when a purchase
			// object exists and null otherwise, and no error message is shown.
			if (result.isFailure()) {
				Logger.d(TAG, "Purchase failed or cancelled, let's make callback anyway, game logics rely on it");
				
				
				
				if(purchase == null)
				{
					UserCancelledNative(null);
				}
				else
				{
					UserCancelledNative(purchase.getSku());
				}
				
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				ShowMessage("billing.android.error.bad.payload", "");
				return;
			}

			Logger.d(TAG, "Purchase successful.");

			ProcessPurchase(purchase);
		}
	};
	
	/**
	 * Accepts a game or store SKU and launches the flow with the store SKU. Returning true means
	 * only that the flow started; the outcome arrives later in mPurchaseFinishedListener.
	 */
	public boolean InAppPurchase(String sku)
	{
		Logger.d(TAG, "Launching purchase flow for: " + sku);

		boolean result = false;
		
		if (getInAppBySku(sku) == null) 
		{
			Logger.e(TAG, "Developer error: Can't find sku in the mInApps: " + sku);
			result = false;
		} 
		else 
		{
			String payload = "";
			sku = getInAppBySku(sku).getSkuMarket();
			
			try {
				mHelper.launchPurchaseFlow((Activity) mContext, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
				result = true;
				
			} catch (Exception e) {
				Logger.e(TAG, "something gone wrong!");
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}	
	
	/**
	 * Must be called from the activity's onActivityResult. It returns false after onDestroy or
	 * when the helper does not handle the result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Logger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (mHelper == null) 
		{
			return false;
		}

		// pass on the activity result to the helper for handling
		
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			Logger.d(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}
		
		return false;
	}

	// The developer payload is read but not checked; every purchase is accepted
	boolean verifyDeveloperPayload(Purchase p) 
	{
		p.getDeveloperPayload();
		return true;
	}
	
	// =================================================================================
	//	In-App billing
	// =================================================================================

	void ProcessPurchase(Purchase purchase) {
		boolean consume;
		String sku = purchase.getSku();

		InApp inApp = getInAppBySku(sku);
		
		if (inApp == null) 
		{
			ShowMessage("billing.android.error.unknown.sku", purchase.getSku());
			return;
		}
		
		if(!purchase.getSku().equals("com.lanmevik.simbiont.premium1")
		   && !purchase.getSku().equals("com.lanmevik.simbiont.premium2")
		   && !purchase.getSku().equals("com.lanmevik.simbiont.premium3"))
		{
			consume = true;
		}
		else
		{
			consume = false;
		}

		Logger.d(TAG, "purchased, sku: " + purchase.getSku() + ", consume: " + consume);

		// Everything except the premium items is consumed before the content is provided
		if (consume) {
			Logger.d(TAG, "Starting consumption");
			try {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Logger.e(e);
			} 
		}
		else
		{
			ProvideContent(purchase);
		}
	}

	/**
	 * Setting mHelper to null makes the pending setup, inventory, price, consume and purchase
	 * callbacks return without acting.
	 */
	public void onDestroy() {
		Logger.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Logger.e(e);
			} 
			mHelper = null;
		}
	}
	
    /**
     * Runs from both constructors before any other work, so the native side is set up before any
     * callbacks into it.
     */
    public native void InitJniBrige();
    
	public native void ProvideContentNative(String gameSku, String marketSku, String orderId, String token);
	
	public native void ShowBillingErrorMessageNative(String message, String postfix);
	
	public native void UserCancelledNative(String marketSku);
}
