/*
 * Tests Google Play Games sign-in, scores and screens, with the device's accounts set through
 * ShadowAccountManager. signIn replaces every account with a single Google account before
 * authenticating, so the signed-in player is the one from the last signIn. Declining is read from
 * the gcGPSDeclined shared preferences, and results reach the test through the callbacks recorded
 * in GameNatives.calls.
 */
package com.lanmevik.simbiont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.games.achievement.Achievements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameNatives.ShadowCoreActivity.class})
public class GamesTest {
    private Symbiont0 activity;
    private ShadowAccountManager accounts;

    @Before
    public void launch() {
        activity = GameNatives.launch();
        accounts = shadowOf(AccountManager.get(activity));
    }

    private void signIn(String account) {
        // Disconnecting first makes the following authenticate sign in as the new account rather
        // than keep the previous player.
        activity.GoogleGamesDisconnect();
        accounts.removeAllAccounts();
        accounts.addAccount(new Account(account, "com.google"));
        activity.GoogleGamesAuthenticate();
    }

    private boolean declined() {
        return activity.getSharedPreferences("gcGPSDeclined", 0).getBoolean("ConnectionDeclined", false);
    }

    @Test
    public void signsInWithTheDevicesGoogleAccount() {
        signIn("me@gmail.com");
        assertEquals("[GameCenterAuthCallback 1]", GameNatives.calls.toString());
        assertTrue(activity.GoogleGamesIsAuthenticated());
        assertFalse(declined());

        // Disconnecting alone clears the signed-in state.
        activity.GoogleGamesDisconnect();
        assertFalse(activity.GoogleGamesIsAuthenticated());
    }

    @Test
    public void withoutAccountTheAddAccountScreenIsOfferedOnce() {
        ShadowActivity shadow = shadowOf(activity);
        // With no account, authenticate starts the system add-account screen for a result;
        // cancelling it stores the decline flag.
        activity.GoogleGamesAuthenticate();
        ShadowActivity.IntentForResult addAccount = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.intent.getAction());
        shadow.receiveResult(addAccount.intent, Activity.RESULT_CANCELED, null);
        assertTrue(declined());

        activity.GoogleGamesAuthenticate();
        // The cancel recorded no callback, so the only one expected is the failure 0 from this
        // second attempt, answered OK while there is still no account.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("[GameCenterAuthCallback 0]", GameNatives.calls.toString());
        assertFalse(activity.GoogleGamesIsAuthenticated());
    }

    @Test
    public void scoresArePostedAndRankedAgainstOtherPlayers() {
        // Before sign-in, a posted score calls back false with the leaderboard id reported as zero
        // and score 0, and the query answers with an empty string.
        activity.GoogleGamesPostScoreWithCallback("board", 10);
        activity.GoogleGamesGetLeaderboardScores("board");
        assertEquals("[GoogleGamesScorePosted false zero 0, GoogleGamesLeaderboardScoresGot ]", GameNatives.calls.toString());

        // A second player posts 500 first, so the later query has two players to rank.
        signIn("rival@gmail.com");
        activity.GoogleGamesPostScore("board", 500);
        signIn("me@gmail.com");
        GameNatives.calls.clear();
        // The plain post records no callback, and the 200 post still reports 300, so callbacks
        // carry the player's best score rather than the one just posted.
        activity.GoogleGamesPostScore("board", 100);
        activity.GoogleGamesPostScoreWithCallback("board", 300);
        activity.GoogleGamesPostScoreWithCallback("board", 200);
        activity.GoogleGamesGetLeaderboardScores("board");
        // The board id comes first, then each player's name, rank and score, each followed by a
        // semicolon; 500 beats 300, so the signed-in player is rank 2.
        assertEquals("[GoogleGamesScorePosted true board 300, GoogleGamesScorePosted true board 300, "
                + "GoogleGamesLeaderboardScoresGot board;me@gmail.com;2;300;rival@gmail.com;1;500;]", GameNatives.calls.toString());
    }

    @Test
    public void leaderboardAndAchievementScreensOpenForResult() {
        signIn("me@gmail.com");
        // An achievement posted with a value of 100 must appear in the unlocked list below.
        activity.GoogleGamesPostAchievement("firstWin", 100);

        activity.GoogleGamesShowLeaderboards();
        // Leaderboards open with request code 2 and achievements with request code 1.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.GoogleGamesShowAchievements();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, achievements.requestCode);
        assertEquals("[firstWin]", achievements.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED).toString());
    }
}
