/* Stand-in for Play Games' leaderboards client (the services can't run here): keeps the score per leaderboard. */
package com.google.android.gms.games;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> scores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        Log.d("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
        synchronized (scores) {
            scores.put(leaderboardId, score);
        }
    }

    /** Test-only: the score a leaderboard keeps, or null. */
    public static Long score(String leaderboardId) {
        synchronized (scores) {
            return scores.get(leaderboardId);
        }
    }
}
