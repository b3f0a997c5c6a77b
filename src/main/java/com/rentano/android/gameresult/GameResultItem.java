package com.rentano.android.gameresult;

import org.json.JSONObject;

/**
 * Holds one winner row (an all_score object) for WinnerListAdapter. A null in place of a
 * GameResultItem marks the loading row.
 */
public class GameResultItem {
    JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
