// Stand-in for Google Play Games services (a sign-in service, not rebuilt here): leaderboards kept
// in memory, each player's best score per leaderboard, ranked highest first. A call on a client
// that is not connected gives a result that is not a success and carries no data.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
    abstract static class StatusResult implements Result {
        private final Status mStatus;

        StatusResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    public static class SubmitScoreResult extends StatusResult {
        private final ScoreSubmissionData mScoreData;

        SubmitScoreResult(Status status, ScoreSubmissionData scoreData) {
            super(status);
            mScoreData = scoreData;
        }

        public ScoreSubmissionData getScoreData() {
            return mScoreData;
        }
    }

    public static class LoadPlayerScoreResult extends StatusResult {
        private final LeaderboardScore mScore;

        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            super(status);
            mScore = score;
        }

        public LeaderboardScore getScore() {
            return mScore;
        }
    }

    public static class LoadScoresResult extends StatusResult {
        private final LeaderboardScoreBuffer mScores;

        LoadScoresResult(Status status, LeaderboardScoreBuffer scores) {
            super(status);
            mScores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return mScores;
        }
    }

    private static final Status SUCCESS = new Status(Status.SUCCESS);
    private static final Status SIGN_IN_REQUIRED = new Status(ConnectionResult.SIGN_IN_REQUIRED);

    // leaderboard id to player id to that player's best score
    private final Map<String, Map<String, Long>> mBest = new HashMap<String, Map<String, Long>>();

    private long submit(GoogleApiClient client, String leaderboardId, long score) {
        if (!mBest.containsKey(leaderboardId)) {
            mBest.put(leaderboardId, new HashMap<String, Long>());
        }
        Map<String, Long> board = mBest.get(leaderboardId);
        String playerId = client.getPlayer().getPlayerId();
        if (!board.containsKey(playerId) || board.get(playerId) < score) {
            board.put(playerId, score);
        }
        return board.get(playerId);
    }

    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>();
        if (mBest.containsKey(leaderboardId)) {
            entries.addAll(mBest.get(leaderboardId).entrySet());
        }
        // Every board ranks highest first in this stub; Play Games boards can also rank the lower
        // score first.
        Collections.sort(entries, Collections.reverseOrder(Map.Entry.<String, Long>comparingByValue()));
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        for (Map.Entry<String, Long> entry : entries) {
            scores.add(new LeaderboardScore(new Player(entry.getKey()), scores.size() + 1, entry.getValue()));
        }
        return scores;
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        if (client.isConnected()) {
            submit(client, leaderboardId, score);
        }
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        if (!client.isConnected()) {
            return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(SIGN_IN_REQUIRED, null));
        }
        long best = submit(client, leaderboardId, score);
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(SUCCESS, new ScoreSubmissionData(leaderboardId, best)));
    }

    /**
     * span and leaderboardCollection are ignored here as well.
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        if (!client.isConnected()) {
            return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(SIGN_IN_REQUIRED, null));
        }
        LeaderboardScore own = null;
        for (LeaderboardScore score : ranked(leaderboardId)) {
            if (score.getScoreHolder().getPlayerId().equals(client.getPlayer().getPlayerId())) {
                own = score;
            }
        }
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(SUCCESS, own));
    }

    /**
     * span and leaderboardCollection are ignored and all stored scores are ranked together; the
     * real service filters by time span and by public or social collection.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        if (!client.isConnected()) {
            return new PendingResult<LoadScoresResult>(new LoadScoresResult(SIGN_IN_REQUIRED, null));
        }
        List<LeaderboardScore> scores = ranked(leaderboardId);
        return new PendingResult<LoadScoresResult>(new LoadScoresResult(SUCCESS,
                new LeaderboardScoreBuffer(scores.subList(0, Math.min(maxResults, scores.size())))));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
