// Stand-in for Google Play Games services (a sign-in service, not rebuilt here): a player's place on a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player mScoreHolder;
    private final long mRank;
    private final long mRawScore;

    public LeaderboardScore(Player scoreHolder, long rank, long rawScore) {
        mScoreHolder = scoreHolder;
        mRank = rank;
        mRawScore = rawScore;
    }

    public Player getScoreHolder() {
        return mScoreHolder;
    }

    public long getRank() {
        return mRank;
    }

    public long getRawScore() {
        return mRawScore;
    }
}
