/*
 * Part of the stand-in game server: routes for the sdk play screens (tournament, session, leaderboard, practice) and score upload.
 */
package com.rentano.standin;

import org.json.JSONArray;
import org.json.JSONObject;

class PlayRoutes {
    static final String TOURNAMENT = "sdk/tournament/";
    /** Leaderboard rows per page; the player's own row is rank 2 on the first page. */
    static final int PAGE = 15, PAGES = 2, PLAYER_RANK = 2;

    static void register(GameServer server) {
        scoreUpload(server);
        // the pre-screen's tournament: the data file's two-game tournament under the id asked for
        server.route(TOURNAMENT + "*", call -> {
            JSONObject answer = server.answer(TOURNAMENT);
            answer.getJSONObject("data").put("tid", call.path.substring(TOURNAMENT.length()));
            return answer;
        });
        // captcha passed: a session for the ticket, its id made from tid and ticket_id
        GameServer.Route session = call -> {
            String tid = call.body.optString("tid"), ticket = call.body.optString("ticket_id");
            if (ticket.isEmpty()) return new JSONObject().put("status", "0").put("message", "No ticket for this tournament");
            return new JSONObject().put("status", "1").put("session_id", "session-" + tid + "-" + ticket);
        };
        server.route("sdk/session/", session);
        server.route("sdk/session/retry/", session);
        server.route("sdk/leaderboard/", call -> {
            JSONObject answer = server.answer("sdk/leaderboard/");
            answer.getJSONObject("data").put("all_score", page(call.body, 0));
            return answer;
        });
        server.route("sdk/leaderboard/more/", call ->
                new JSONObject().put("status", 1).put("data", page(call.body, call.body.getInt("page_no"))));
        // practice: the game with the package_name asked for
        server.route("gamedeatail", call -> {
            JSONArray games = server.answer(TOURNAMENT).getJSONObject("data").getJSONArray("games"), found = new JSONArray();
            for (int i = 0; i < games.length(); i++) {
                if (games.getJSONObject(i).getString("package_name").equals(call.body.optString("package_name"))) found.put(games.get(i));
            }
            return new JSONObject().put("status", 1).put("data", found);
        });
    }

    /** Rows of one page (empty after the last page); the asking ticket's row carries its ticket_id. */
    static JSONArray page(JSONObject body, int page) throws Exception {
        JSONArray rows = new JSONArray();
        for (int rank = page * PAGE + 1; page < PAGES && rank <= (page + 1) * PAGE; rank++) {
            boolean player = rank == PLAYER_RANK;
            rows.put(new JSONObject().put("name", player ? "You" : "Player " + rank).put("status", 2)
                    .put("scores", 1000 - rank * 10).put("profileurl", JSONObject.NULL).put("avatar", "a" + (1 + rank % 6))
                    .put("ticket_id", player ? body.optString("ticketId") : "T" + rank));
        }
        return rows;
    }

    /** The app's IV (manifest meta-data IV_FOR_ENCRYPTION, read through ServerConfig). */
    static final String IV = "rentanoIvVector1";

    /**
     * Score upload. Tournament scores come AES/CBC encrypted with the first 32 hex characters of sha256(session_id) as
     * key and the app's IV; the stand-in reads them back and keeps them as "livescore:<ticket_id>" (status 1). Practice
     * scores are encrypted with the game list's session_key and kept as "practice:<package_name>". Test hook in
     * server.state: "livescore.status" (the status to answer instead, e.g. 3 for a rejected score; 500 and up: that HTTP
     * error instead of an answer).
     */
    static void scoreUpload(GameServer server) {
        server.route("tournament/game/livescoresave", call -> {
            JSONArray games;
            try {
                games = new JSONArray(decrypt(call.body.getString("data"), call.body.getString("session_id")));
            } catch (Exception e) {
                return new JSONObject().put("status", 0).put("message", "Score could not be read");
            }
            Object status = server.state.get("livescore.status");
            if (status != null && (Integer) status >= 500) return status;        // the upload fails
            if (status != null) return new JSONObject().put("status", status).put("message", "This score was not accepted.");
            server.state.put("livescore:" + call.body.getString("ticket_id"), games);
            return new JSONObject().put("status", 1).put("message", "Score saved");
        });
        server.route("tournament/game/scoresave_enc", call -> {
            JSONArray games;
            try {
                games = new JSONArray(decrypt(call.body.getString("data"), server.answer("tournament/game/list").getString("session_key")));
            } catch (Exception e) {
                return new JSONObject().put("status", 0).put("message", "Score could not be read");
            }
            for (int i = 0; i < games.length(); i++) {
                String key = "practice:" + games.getJSONObject(i).optString("packageName");
                JSONArray kept = (JSONArray) server.state.getOrDefault(key, new JSONArray());
                server.state.put(key, kept.put(games.getJSONObject(i).getDouble("finalScore")));
            }
            return new JSONObject().put("status", 1).put("message", "Score saved");
        });
        // the last five practice scores of a game and their average
        server.route("practicegame/score/", call -> {
            JSONArray kept = (JSONArray) server.state.getOrDefault("practice:" + call.body.optString("package_name"), new JSONArray());
            JSONArray rows = new JSONArray();
            double sum = 0;
            for (int i = Math.max(0, kept.length() - 5); i < kept.length(); i++) {
                rows.put(new JSONObject().put("scores", new JSONObject().put("finalScore", kept.getDouble(i))));
                sum += kept.getDouble(i);
            }
            return new JSONObject().put("status", 1).put("avg_score", rows.length() == 0 ? 0 : sum / rows.length()).put("data", rows);
        });
    }

    /** Decrypts as the app's AesCipher encrypts: key = first 32 hex chars of sha256(secret), IV = the app's IV. */
    static String decrypt(String base64, String secret) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(hex.substring(0, 32).getBytes("UTF-8"), "AES"),
                new javax.crypto.spec.IvParameterSpec(IV.getBytes("UTF-8")));
        return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(base64)), "UTF-8");
    }
}
