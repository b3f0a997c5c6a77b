/*
 * Single-method callback delivering an int s, texts, links and JSON.
 */
package com.rentano.android.rewards;

import org.json.JSONObject;

public interface ReferralCallback {
    void onResult(int s,String text,String branchLink,String shareMessage, JSONObject jsonObject);
}
