// Stand-in for the Unity Ads SDK (an ad service, not rebuilt here). Once initialized every
// placement is ready, and showing one plays a blank video that runs to its end.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public enum UnityAdsError { NOT_INITIALIZED }

    public enum FinishState { SKIPPED, COMPLETED }

    private static final String DEFAULT_PLACEMENT = "video";
    private static IUnityAdsListener sListener;

    private UnityAds() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
    }

    public static boolean isReady(String placementId) {
        return sListener != null;
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            android.util.Log.w("UnityAds", "NOT_INITIALIZED: show before initialize, " + placementId);
            return;
        }
        sListener.onUnityAdsStart(placementId);
        sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
