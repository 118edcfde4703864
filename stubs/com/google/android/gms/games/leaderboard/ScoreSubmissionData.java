// Stand-in for Google Play Games services (a sign-in service, not rebuilt here): what a score
// submission left on the leaderboard, the player's best, for every time span.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    public static final class Result {
        public final long rawScore;

        public Result(long rawScore) {
            this.rawScore = rawScore;
        }
    }

    private final String mLeaderboardId;
    private final Result mBest;

    public ScoreSubmissionData(String leaderboardId, long best) {
        mLeaderboardId = leaderboardId;
        mBest = new Result(best);
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public Result getScoreResult(int timeSpan) {
        return mBest;
    }
}
