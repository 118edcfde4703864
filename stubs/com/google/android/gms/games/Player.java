// Stand-in for Google Play Games services (a sign-in service, not rebuilt here): a player, named
// after the Google account that signed in.
package com.google.android.gms.games;

public class Player {
    private final String mPlayerId;

    public Player(String playerId) {
        mPlayerId = playerId;
    }

    public String getDisplayName() {
        return mPlayerId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }
}
