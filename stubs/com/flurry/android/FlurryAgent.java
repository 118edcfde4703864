// Stand-in for the Flurry analytics SDK: its servers can't be reached from here, so it keeps
// the session (key, version, user id) and writes each event it is given to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String sApiKey;
    private static String sVersionName;
    private static String sUserId;
    private static boolean sInSession;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    public static void onStartSession(Context context, String apiKey) {
        sApiKey = apiKey;
        sInSession = true;
        Log.i(TAG, "session started, key " + sApiKey + ", version " + sVersionName + ", user " + sUserId);
    }

    public static void onEndSession(Context context) {
        if (sInSession) {
            Log.i(TAG, "session ended, key " + sApiKey);
        }
        sInSession = false;
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId + ", user " + sUserId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters + ", user " + sUserId);
    }
}
