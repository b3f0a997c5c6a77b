/*
 * Part of the stand-in game server: routes for vault, blings, winnings, withdrawals, referrals, free tickets, orders and won products.
 */
package com.rentano.standin;

import org.json.JSONObject;

class RewardRoutes {
    /** Set in server.state (any value) to answer the withdrawal form with the bank account not yet given. */
    static final String UNVERIFIED = "rewards.unverified";

    static void register(GameServer server) {
        // profile/forms/ answers the two verification forms of this area from the data file's "FORM <name>"
        // entries; other form names fall through to the next route or the data file.
        server.route("profile/forms/", call -> {
            String name = call.body == null ? "" : call.body.optString("name");   // multipart form uploads carry no JSON body
            if (name.equals("withdrawal_verification")) {
                JSONObject form = server.answer("FORM withdrawal_verification");
                if (server.state.containsKey(UNVERIFIED)) {
                    form.getJSONObject("user_values").put("bank_account", JSONObject.NULL);
                }
                return form;
            }
            if (name.equals("product_verification")) return server.answer("FORM product_verification");
            return null;
        });
        // A withdrawal is accepted up to the usable balance of the withdrawal form.
        server.route("wallet/withdrawn", call -> {
            double amount = call.body.getDouble("amount");
            double usable = server.answer("FORM withdrawal_verification").getJSONObject("userWalletData").getDouble("usable_bal");
            if (amount > usable) {
                return new JSONObject().put("status", 0).put("message", "You can withdraw up to " + usable);
            }
            return new JSONObject().put("status", 1).put("message", "Withdrawal of " + amount + " to "
                    + call.body.optString("payment_method") + " " + call.body.optString("number") + " requested.");
        });
        server.route("product/claim/", call -> new JSONObject().put("status", 1).put("message",
                "Claim for product " + call.body.get("product_id") + " received. We will ship it to: " + call.body.getString("address")));
    }
}
