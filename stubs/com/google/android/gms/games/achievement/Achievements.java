// Stand-in for Google Play Games services (a sign-in service, not rebuilt here): achievements,
// kept in memory per player. The achievements screen's intent lists the player's unlocked ones.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Achievements {
    public static final String EXTRA_UNLOCKED = "unlocked";

    private final Map<String, ArrayList<String>> mUnlocked = new HashMap<String, ArrayList<String>>();

    private ArrayList<String> unlocked(GoogleApiClient client) {
        String playerId = client.getPlayer().getPlayerId();
        if (!mUnlocked.containsKey(playerId)) {
            mUnlocked.put(playerId, new ArrayList<String>());
        }
        return mUnlocked.get(playerId);
    }

    public void unlock(GoogleApiClient client, String id) {
        if (client.isConnected() && !unlocked(client).contains(id)) {
            unlocked(client).add(id);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        if (client.isConnected()) {
            intent.putStringArrayListExtra(EXTRA_UNLOCKED, unlocked(client));
        }
        return intent;
    }
}
