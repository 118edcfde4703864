/*
 * Holds one static call list shared by every test class: the shadows append one line per callback,
 * launch clears it, and tests compare its toString against the expected text. A test class opts in
 * to ShadowCoreActivity or ShadowInAppManager through its @Config shadows; without them, nothing
 * is recorded.
 */
package com.lanmevik.simbiont;

import com.pelleto.core.Activity.CoreActivity;
import com.pelleto.core.InAppManager.InAppManager;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// Records what reaches the game's C++ half through the JNI methods, and launches the game as Android does.
public class GameNatives {
    public static final List<String> calls = new ArrayList<String>();

    public static Symbiont0 launch() {
        // Clearing before setup keeps the callbacks made while the activity is created, started
        // and resumed, since setup runs that whole sequence.
        calls.clear();
        return Robolectric.buildActivity(Symbiont0.class).setup().get();
    }

    // A field of the game's activity, which only the game's C++ half reaches
    public static Object field(Object owner, String name) throws Exception {
        // Looks only in the direct superclass of the owner's class, so a field declared elsewhere
        // throws NoSuchFieldException.
        Field field = owner.getClass().getSuperclass().getDeclaredField(name);
        // Lets the test read the field whatever its access modifier.
        field.setAccessible(true);
        return field.get(owner);
    }

    @Implements(CoreActivity.class)
    public static class ShadowCoreActivity extends ShadowActivity {
        @Implementation
        protected void ChartboostRewardNative(int reward) {
            calls.add("ChartboostRewardNative " + reward);
        }

        @Implementation
        protected void UnityAdsRewardNative(int reward) {
            calls.add("UnityAdsRewardNative " + reward);
        }

        @Implementation
        protected void GameCenterAuthCallback(int didSucceed) {
            calls.add("GameCenterAuthCallback " + didSucceed);
        }

        @Implementation
        protected void GoogleGamesScorePosted(boolean didSucceed, String leaderboardID, int score) {
            calls.add("GoogleGamesScorePosted " + didSucceed + " " + leaderboardID + " " + score);
        }

        @Implementation
        protected void GoogleGamesLeaderboardScoresGot(String scores) {
            calls.add("GoogleGamesLeaderboardScoresGot " + scores);
        }
    }

    @Implements(InAppManager.class)
    public static class ShadowInAppManager {
        @Implementation
        protected void ProvideContentNative(String gameSku, String marketSku, String orderId, String token) {
            // Records the four values in order, separated by spaces; a null prints as null.
            calls.add("ProvideContentNative " + gameSku + " " + marketSku + " " + orderId + " " + token);
        }

        @Implementation
        protected void ShowBillingErrorMessageNative(String message, String postfix) {
            // The postfix is left out of the record, so tests match on the message key alone.
            calls.add("ShowBillingErrorMessageNative " + message);
        }

        @Implementation
        protected void UserCancelledNative(String marketSku) {
            // A null marketSku is recorded as null, as InAppTest expects after a cancelled
            // purchase.
            calls.add("UserCancelledNative " + marketSku);
        }
    }
}
