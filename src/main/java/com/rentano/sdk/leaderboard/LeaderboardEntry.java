/*
 * Wraps one leaderboard row's JSON object, set from responses and read by LeaderboardAdapter.
 */
package com.rentano.sdk.leaderboard;

import org.json.JSONObject;

public class LeaderboardEntry {

    JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }



}
