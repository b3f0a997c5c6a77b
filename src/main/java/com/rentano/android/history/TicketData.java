/*
 * Wraps one ticket's JSON object as a row in the recent-played list.
 */
package com.rentano.android.history;

import org.json.JSONObject;

public class TicketData {
    JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
