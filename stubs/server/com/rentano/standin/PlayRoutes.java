/*
 * Part of the stand-in game server: routes for the sdk play screens (tournament, session, leaderboard, practice) and score upload.
 */
package com.rentano.standin;

import org.json.JSONArray;
import org.json.JSONObject;

class PlayRoutes {
    static final String TOURNAMENT = "sdk/tournament/";
    /** Leaderboard rows per page. */
    static final int PAGE = 15;

    static void register(GameServer server) {
        scoreUpload(server);
        // the pre-screen's tournament: the data file's two-game tournament under the id asked for
        server.route(TOURNAMENT + "*", call -> {
            JSONObject answer = server.answer(TOURNAMENT);
            answer.getJSONObject("data").put("tid", call.path.substring(TOURNAMENT.length()));
            rounds(server, answer.getJSONObject("data").getJSONArray("games"));
            return answer;
        });
        // captcha passed: a session for the ticket, its id made from tid and ticket_id. It opens once until the ticket's
        // score comes: sdk/session/ then refuses the ticket (HTTP 409), the retry URL hands the open session back.
        GameServer.Route session = call -> {
            String tid = call.body.optString("tid"), ticket = call.body.optString("ticket_id");
            if (ticket.isEmpty()) return new JSONObject().put("status", "0").put("message", "No ticket for this tournament");
            server.state.put("session:" + ticket, true);
            return new JSONObject().put("status", "1").put("session_id", "session-" + tid + "-" + ticket);
        };
        server.route("sdk/session/", call -> server.state.containsKey("session:" + call.body.optString("ticket_id")) ? (Object) 409 : session.answer(call));
        server.route("sdk/session/retry/", session);
        // the player's rank comes from the score sent for the ticket; before one is sent the ticket has not played (status 1)
        server.route("sdk/leaderboard/", call -> {
            JSONObject answer = server.answer("sdk/leaderboard/");
            String ticket = call.body.optString("ticketId");
            JSONArray board = board(server, ticket, sent(server, ticket));
            int rank = rank(board);
            answer.getJSONObject("data").put("all_score", page(board, 0)).put("total_player_played", String.valueOf(board.length()))
                    .put("userscore", new JSONArray().put(rank == 0 ? new JSONObject().put("status", 1) : new JSONObject().put("status", 2)
                            .put("position", rank).put("scores", String.format(java.util.Locale.ROOT, "%.6f", board.getJSONObject(rank - 1).getDouble("scores")))));
            return answer;
        });
        server.route("sdk/leaderboard/more/", call -> {
            String ticket = call.body.optString("ticketId");
            return new JSONObject().put("status", 1).put("data", page(board(server, ticket, sent(server, ticket)), call.body.getInt("page_no")));
        });
        // practice: the game with the package_name asked for, from the tournament's games or the practice list
        server.route("gamedeatail", call -> {
            JSONArray games = server.answer(TOURNAMENT).getJSONObject("data").getJSONArray("games"), found = new JSONArray();
            JSONArray listed = server.answer("tournament/game/list").getJSONArray("data");
            for (int i = 0; i < listed.length(); i++) games.put(listed.get(i));
            for (int i = 0; i < games.length() && found.length() == 0; i++) {
                if (games.getJSONObject(i).getString("package_name").equals(call.body.optString("package_name"))) found.put(games.get(i));
            }
            rounds(server, found);
            return new JSONObject().put("status", 1).put("data", found);
        });
    }

    /** Each game's round count (type_value); test hook in server.state: "rounds:<package_name>", a lower count. */
    static void rounds(GameServer server, JSONArray games) throws Exception {
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            Object set = server.state.get("rounds:" + game.getString("package_name"));
            if (set != null) game.put("type_value", set);
        }
    }

    /** The total of the scores sent for a ticket, or null before one is sent. */
    static Double sent(GameServer server, String ticketId) throws Exception {
        JSONArray games = (JSONArray) server.state.get("livescore:" + ticketId);
        if (games == null) return null;
        double total = 0;
        for (int i = 0; i < games.length(); i++) total += games.getJSONObject(i).getDouble("finalScore");
        return total;
    }

    /**
     * Every score of the tournament, highest first: the other players' scores in the data file ("scores") and the
     * player's own (when not null) under the ticket's id, placed after no lower score.
     */
    static JSONArray board(GameServer server, String ticketId, Double own) throws Exception {
        JSONArray others = server.answer("scores").getJSONArray("others"), board = new JSONArray();
        for (int i = 0; i < others.length(); i++) {
            if (own != null && own >= others.getDouble(i)) {
                board.put(new JSONObject().put("ticket_id", ticketId).put("scores", own).put("you", true));
                own = null;
            }
            board.put(new JSONObject().put("ticket_id", "T" + (board.length() + 1)).put("scores", others.getDouble(i)));
        }
        if (own != null) board.put(new JSONObject().put("ticket_id", ticketId).put("scores", own).put("you", true));
        return board;
    }

    /** The rank of the player's score on the board, 0 when it is not there. */
    static int rank(JSONArray board) throws Exception {
        for (int i = 0; i < board.length(); i++) {
            if (board.getJSONObject(i).optBoolean("you")) return i + 1;
        }
        return 0;
    }

    /** Rows of one leaderboard page (empty after the last page); the player's own row carries its ticket_id. */
    static JSONArray page(JSONArray board, int page) throws Exception {
        JSONArray rows = new JSONArray();
        for (int rank = page * PAGE + 1; rank <= board.length() && rank <= (page + 1) * PAGE; rank++) {
            JSONObject row = board.getJSONObject(rank - 1);
            boolean player = row.optBoolean("you");
            rows.put(new JSONObject().put("name", player ? "You" : "Player " + rank).put("status", 2)
                    .put("scores", row.get("scores")).put("profileurl", JSONObject.NULL).put("avatar", "a" + (1 + rank % 6))
                    .put("ticket_id", row.get("ticket_id")));
        }
        return rows;
    }

    /** The app's IV (manifest meta-data IV_FOR_ENCRYPTION, read through ServerConfig). */
    static final String IV = "rentanoIvVector1";

    /**
     * Score upload. Tournament scores come AES/CBC encrypted with the first 32 hex characters of sha256(session_id) as
     * key and the app's IV; the stand-in reads them back and keeps them as "livescore:<ticket_id>" (status 1). Practice
     * scores are encrypted with the game list's session_key and kept as "practice:<package_name>". A score sent again
     * under the session it was saved with is refused (status 3).
     */
    static void scoreUpload(GameServer server) {
        server.route("tournament/game/livescoresave", call -> {
            JSONArray games;
            try {
                games = new JSONArray(decrypt(call.body.getString("data"), call.body.getString("session_id")));
            } catch (Exception e) {
                return new JSONObject().put("status", 0).put("message", "Score could not be read");
            }
            String saved = "livescore.session:" + call.body.getString("ticket_id");
            if (call.body.getString("session_id").equals(server.state.get(saved))) {
                return new JSONObject().put("status", 3).put("message", "This score was already saved.");
            }
            server.state.put(saved, call.body.getString("session_id"));
            server.state.remove("session:" + call.body.getString("ticket_id"));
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
