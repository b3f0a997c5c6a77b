/*
 * Part of the stand-in game server: routes for vault, blings, winnings, withdrawals, referrals, free tickets, orders and won products.
 */
package com.rentano.standin;

import org.json.JSONObject;

class RewardRoutes {
    /** Set in server.state (any value) to answer the withdrawal form with the bank account not yet given. */
    static final String UNVERIFIED = "rewards.unverified";
    /** Set in server.state (a JSONObject: document name -> its value or null) for the documents on file in the withdrawal and claim forms. */
    static final String DOCUMENTS = "rewards.documents";

    /**
     * The account's balances - "credits" (blings), "usable_bal" and "locked_bal" (winnings) - as the stand-in recorded
     * them in server.state ("balance.<key>": blings bought or spent on orders, winnings withdrawn), at first data.json's vault/.
     */
    static double balance(GameServer server, String key) throws Exception {
        Object recorded = server.state.get("balance." + key);
        return recorded != null ? ((Number) recorded).doubleValue() : server.answer("GET vault/").getJSONObject("data").getDouble(key);
    }

    static void record(GameServer server, String key, double change) throws Exception {
        server.state.put("balance." + key, balance(server, key) + change);
    }

    /** The data file's answer for the path with the recorded balances put into the object at "at" (a dotted path). */
    static JSONObject withBalances(GameServer server, String path, String at, String... keys) throws Exception {
        JSONObject answer = server.answer(path), into = answer;
        for (String step : at.split("\\.")) into = into.getJSONObject(step);
        for (String key : keys) into.put(key, balance(server, key));
        return answer;
    }

    static void register(GameServer server) {
        // the balances shown by the vault, the blings and winnings screens and the cart (the wallet hook aside)
        server.route("vault/", call -> withBalances(server, "GET vault/", "data", "credits", "usable_bal", "locked_bal"));
        server.route("vault/blings/", call -> withBalances(server, "vault/blings/", "data", "credits"));
        server.route("vault/cashwinnings/", call -> withBalances(server, "vault/cashwinnings/", "data.wallet", "usable_bal", "locked_bal"));
        server.route("wallet/amount/", call -> server.state.containsKey("wallet") ? null : withBalances(server, "wallet/amount/", "data", "credits"));
        // profile/forms/ answers the two verification forms of this area from the data file's "FORM <name>"
        // entries; other form names fall through to the next route or the data file.
        server.route("profile/forms/", call -> {
            String name = call.body == null ? "" : call.body.optString("name");   // multipart form uploads carry no JSON body
            if (name.equals("withdrawal_verification")) {
                JSONObject form = withBalances(server, "FORM withdrawal_verification", "userWalletData", "usable_bal", "locked_bal");
                documents(server, form);
                if (server.state.containsKey(UNVERIFIED)) {
                    form.getJSONObject("user_values").put("bank_account", JSONObject.NULL);
                }
                return form;
            }
            if (name.equals("product_verification")) return documents(server, server.answer("FORM product_verification"));
            return null;
        });
        // the PAN form as WithdrawAmountFragment's locked-balance banner asks for it
        server.route("profile/tinform/", call -> server.answer("FORM tin"));
        // A withdrawal is accepted up to the usable balance, which it lowers.
        server.route("wallet/withdrawn", call -> {
            double amount = call.body.getDouble("amount");
            double usable = balance(server, "usable_bal");
            if (amount > usable) {
                return new JSONObject().put("status", 0).put("message", "You can withdraw up to " + usable);
            }
            record(server, "usable_bal", -amount);
            return new JSONObject().put("status", 1).put("message", "Withdrawal of " + amount + (call.body.has("payment_method")
                    ? " to " + call.body.getString("payment_method") + " " + call.body.optString("number") : "") + " requested.");
        });
        server.route("product/claim/", call -> new JSONObject().put("status", 1).put("message",
                "Claim for product " + call.body.get("product_id") + " received. We will ship it to: " + call.body.getString("address")));
    }

    /** The form with the documents of server.state's DOCUMENTS (if set) in its user_values. */
    static JSONObject documents(GameServer server, JSONObject form) throws Exception {
        JSONObject documents = (JSONObject) server.state.get(DOCUMENTS);
        for (java.util.Iterator<String> k = documents == null ? java.util.Collections.emptyIterator() : documents.keys(); k.hasNext(); ) {
            String key = k.next();
            form.getJSONObject("user_values").put(key, documents.get(key));
        }
        return form;
    }
}
