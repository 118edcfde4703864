// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here). Its interstitials are
// blank: caching one marks the location as cached, showing it tells the delegate, and a back
// press closes the one on screen. No network, no views.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Set<String> sCached = new HashSet<String>();
    private static ChartboostDelegate sDelegate;
    private static String sShowing;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sCached.clear();
        sShowing = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (sDelegate != null) {
                    sDelegate.didInitialize();
                }
            }
        });
    }

    /**
     * The level is ignored here, unlike the real SDK, which sets its log verbosity.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * Caching completes within this call, firing didCacheInterstitial before it returns; the real
     * SDK fetches the ad over the network and reports later.
     */
    public static void cacheInterstitial(String location) {
        if (sDelegate.shouldRequestInterstitial(location)) {
            sCached.add(location);
            sDelegate.didCacheInterstitial(location);
        }
    }

    public static boolean hasInterstitial(String location) {
        return sCached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!sCached.contains(location)) {
            sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (sDelegate.shouldDisplayInterstitial(location)) {
            sCached.remove(location);
            sDelegate.willDisplayInterstitial(location);
            sShowing = location;
            sDelegate.didDisplayInterstitial(location);
        }
    }

    public static boolean onBackPressed() {
        if (sShowing == null) {
            return false;
        }
        String location = sShowing;
        sShowing = null;
        sDelegate.didDismissInterstitial(location);
        sDelegate.didCloseInterstitial(location);
        return true;
    }
}
