/*
 * Tests the activity's Chartboost, Unity Ads and Flurry calls under Robolectric. The shadowed
 * reward callbacks append to GameNatives.calls, and Flurry's output is read back through
 * ShadowLog. Each test checks rewards by the exact order and values of the recorded calls, and
 * analytics by the exact logged text.
 */
package com.lanmevik.simbiont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameNatives.ShadowCoreActivity.class})
public class AdsTest {
    private Symbiont0 activity;

    @Before
    public void launch() {
        activity = GameNatives.launch();
        // Clearing after launch drops whatever was logged during startup, so flurryLog holds only
        // what the test body caused.
        ShadowLog.clear();
    }

    // Puts a newline after each FlurryAgent message, so an empty log gives the empty string and a
    // whole session can be compared in one assertion.
    private String flurryLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void chartboostInterstitialRewardsWhenClosed() {
        assertTrue(activity.ChartboostIsVideoOfferAvailable("spontaneousAds"));

        activity.ChartboostVideoShow("spontaneousAds");
        // Back closes the shown ad: one reward of 1 is expected and the activity must not be
        // finishing, so the ad, not the activity, took the press.
        activity.onBackPressed();
        assertEquals("[ChartboostRewardNative 1]", GameNatives.calls.toString());
        assertTrue(Chartboost.hasInterstitial("spontaneousAds"));
        assertFalse(activity.isFinishing());

        // A location that was never cached shows nothing, so Chartboost does not take back and the
        // call count stays at 1.
        activity.ChartboostVideoShow("neverCached");
        assertFalse(Chartboost.onBackPressed());
        assertEquals(1, GameNatives.calls.size());
    }

    @Test
    public void unityAdsRewardAFinishedVideoAndReportErrors() {
        assertTrue(activity.UnityAdsIsVideoOfferAvailable("rewardedVideo"));
        activity.UnityAdsVideoShow("rewardedVideo");
        assertEquals("[UnityAdsRewardNative 1]", GameNatives.calls.toString());

        // An error pays a reward of 0 and logs a Flurry event; the expected text is built from a
        // HashMap with the same two keys so that its printed order matches.
        activity.onUnityAdsError(UnityAds.UnityAdsError.NOT_INITIALIZED, "no game id");
        assertEquals("[UnityAdsRewardNative 1, UnityAdsRewardNative 0]", GameNatives.calls.toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("error", "NOT_INITIALIZED");
        params.put("arg", "no game id");
        assertTrue(flurryLog().contains("event unityAdsError " + params));
    }

    @Test
    public void analyticsReachFlurry() throws Exception {
        // The wrapper field is declared in the activity's superclass and is read by reflection.
        FlurryWrapper analytics = (FlurryWrapper) GameNatives.field(activity, "mFlurryWrapper");
        analytics.AnalyticsSetAppVersion("1.0");
        analytics.AnalyticsSetUserId("player7");
        analytics.AnalyticsStartSession("FLURRY_KEY");
        analytics.AnalyticsEventSend("levelDone");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("level", "3");
        analytics.AnalyticsEventSendWithParams("levelFailed", params);
        // The string form of parameters is expected to send nothing, since the asserted log has no
        // notSent line; version and user set before the session appear on the session line.
        analytics.AnalyticsEventSendWithParams("notSent", "level=3");

        assertEquals("session started, key FLURRY_KEY, version 1.0, user player7\n"
                + "event levelDone, user player7\n"
                + "event levelFailed {level=3}, user player7\n", flurryLog());
    }
}
