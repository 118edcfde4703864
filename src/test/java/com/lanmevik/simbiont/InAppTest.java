/*
 * Tests InAppManager's billing flow against an InAppBillingService object that the test binds to
 * Play's billing intent, with ShadowInAppManager recording what the manager reports to the native
 * side. Each test launches its own activity, because installPlay needs it before setup runs.
 * initialize idles the main looper so that asynchronous setup finishes before the manager is read
 * by reflection.
 */
package com.lanmevik.simbiont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;
import com.pelleto.core.InAppManager.IabHelper;
import com.pelleto.core.InAppManager.IabResult;
import com.pelleto.core.InAppManager.InAppManager;
import com.pelleto.core.InAppManager.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameNatives.ShadowInAppManager.class})
public class InAppTest {
    // The game asks for ids such as COFFEE_GAME; COFFEE and PREMIUM are the ids the billing
    // service knows, and the manager is expected to translate between the two.
    private static final String COFFEE_GAME = "com.symbiontgames.symbiont1.coffee.1";
    private static final String COFFEE = "com.lanmevik.simbiont.coffee1";
    private static final String PREMIUM = "com.lanmevik.simbiont.premium1";

    private Symbiont0 activity;
    // Holds the products and owned purchases that addProduct, addOwned and getPurchases work on.
    private InAppBillingService play;

    // Google Play on the device: the stand-in answers the billing intent
    private void installPlay() {
        play = new InAppBillingService(activity);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Two registrations: binding the intent returns play, and the package manager resolves the
        // intent to a service in Play's package.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), play);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
    }

    private InAppManager initialize() throws Exception {
        activity.InAppInitialize();
        // Setup completes through the main looper, so idling it runs the pending callbacks before
        // the manager is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (InAppManager) GameNatives.field(activity, "mInAppManager");
    }

    private void purchased(InAppManager manager, String sku) throws Exception {
        // Calling the private listener directly with an OK result skips the buy screen and hands
        // it a purchase that addOwned has just made owned.
        Field listener = InAppManager.class.getDeclaredField("mPurchaseFinishedListener");
        listener.setAccessible(true);
        ((IabHelper.OnIabPurchaseFinishedListener) listener.get(manager)).onIabPurchaseFinished(
                new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(play.addOwned(sku)));
        // Lets work the listener posts to the main looper finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int owned() {
        // Counts owned in-app items by asking the service directly, with API version 3 and no
        // continuation token.
        return play.getPurchases(3, "", "inapp", null).getStringArrayList(IabHelper.RESPONSE_INAPP_PURCHASE_DATA_LIST).size();
    }

    @Test
    public void pricesAndPurchaseFlowGoThroughPlay() throws Exception {
        activity = GameNatives.launch();
        installPlay();
        play.addProduct(COFFEE, "0,99 €");
        play.addProduct(PREMIUM, "4,99 €");
        InAppManager manager = initialize();

        // Each price comes from the service's product details for the market id that the game id
        // maps to.
        assertEquals("0,99 €", manager.GetPrice(COFFEE_GAME));
        assertEquals("4,99 €", manager.GetPrice("com.symbiontgames.symbiont1.premium.1"));

        // An id with no mapping returns false.
        assertFalse(manager.InAppPurchase("com.symbiontgames.unknown"));
        assertTrue(manager.InAppPurchase(COFFEE_GAME));
        // A known id starts the buy screen as an IntentSender request with request code 10001.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // Cancelling that request reports a user cancel with a null market id.
        manager.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals("[UserCancelledNative null]", GameNatives.calls.toString());
    }

    @Test
    public void setupFailsWithoutPlay() throws Exception {
        activity = GameNatives.launch();
        initialize();
        // With no billing service bound, setup fails and the manager reports the setup error key.
        assertEquals("[ShowBillingErrorMessageNative billing.android.error.billing.setup]", GameNatives.calls.toString());
    }

    @Test
    public void restoreLeavesOutPurchasesWhoseSignatureFails() throws Exception {
        activity = GameNatives.launch();
        installPlay();
        InAppManager manager = initialize();
        // The item becomes owned after setup; its purchase record fails signature checking, so the
        // restore is expected to report the inventory query error and provide nothing.
        play.addOwned(COFFEE);
        GameNatives.calls.clear();

        manager.RestorePurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ShowBillingErrorMessageNative billing.android.error.inventy.query]", GameNatives.calls.toString());
    }

    @Test
    public void verifiedPurchasesAreConsumedUnlessPremiumThenProvided() throws Exception {
        activity = GameNatives.launch();
        installPlay();
        InAppManager manager = initialize();

        purchased(manager, COFFEE);
        // A verified coffee purchase is provided with its order id and token, sets IsPaid in the
        // default preferences, and is consumed, leaving nothing owned.
        assertEquals("[ProvideContentNative " + COFFEE_GAME + " " + COFFEE + " GPA.1 token.1]", GameNatives.calls.toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IsPaid", false));
        assertEquals(0, owned());

        // Premium is provided too but not consumed, leaving one owned item; its record is at index
        // 1 because the coffee's record is still first.
        purchased(manager, PREMIUM);
        assertTrue(GameNatives.calls.get(1).startsWith("ProvideContentNative com.symbiontgames.symbiont1.premium.1 " + PREMIUM));
        assertEquals(1, owned());
    }
}
