/*
 * Part of the stand-in game server: routes for lobby, tournament detail, cart, checkout and payments.
 */
package com.rentano.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

class CommerceRoutes {
    static void register(GameServer server) {
        cart(server);
        tournaments(server);
    }

    /**
     * Cart, checkout, payments and blings purchase. Test hooks in server.state: "wallet" (the data object of
     * wallet/amount/), "inventory:<tid>" (fields overriding that tournament's inventory row). Orders are kept as
     * "order:<id>" ({request, status created/paid/failed}); a payment is verified when its order exists and the
     * hash is the md5 of the request text without the hash field, as the app computes it. A paid order moves the
     * balances RewardRoutes keeps: a blings purchase adds its amount, a ticket order takes the blings it uses.
     */
    static void cart(GameServer server) {
        server.route("wallet/amount/", call -> {
            Object wallet = server.state.get("wallet");
            return wallet == null ? null : new JSONObject().put("status", 1).put("message", "").put("data", wallet);
        });
        server.route("tournament/inventory", call -> {
            JSONArray rows = new JSONArray();
            JSONArray tids = call.body.getJSONArray("tournaments");
            for (int i = 0; i < tids.length(); i++) {
                JSONObject row = new JSONObject().put("tid", tids.getString(i)).put("status", 1)
                        .put("remaining_tickets", 100).put("user_remaining_tickets", 10).put("total_ticket", 100);
                Object set = server.state.get("inventory:" + tids.getString(i));
                if (set != null) {
                    for (java.util.Iterator<String> k = ((JSONObject) set).keys(); k.hasNext(); ) {
                        String key = k.next();
                        row.put(key, ((JSONObject) set).get(key));
                    }
                }
                rows.put(row);
            }
            return new JSONObject().put("status", 1).put("message", "").put("dateTime", now()).put("data", rows);
        });
        // blings (isCredits) pay what is due on the tickets, less the coupon; with no payment method they must cover it all
        server.route("checkout/order/", call -> {
            boolean gateway = !call.body.optString("paymentMethod").isEmpty();
            if (!gateway && call.body.optBoolean("isCredits") && RewardRoutes.balance(server, "credits") < due(server, call.body)) {
                return new JSONObject().put("status", 0).put("message", "You don't have enough blings for this order.");
            }
            JSONObject answer = newOrder(server, "order_", call);
            if (!gateway) paid(server, call.body);
            return answer;
        });
        server.route("vault/blings/order/", call -> newOrder(server, "blings_", call));
        server.route("checkout/paymentsuccess/", call -> verify(server, call));
        server.route("vault/blings/purchased/", call -> verify(server, call));
        server.route("checkout/paymentfailed/", call -> {
            JSONObject order = (JSONObject) server.state.get("order:" + call.body.optString("order_id"));
            if (order != null) order.put("status", "failed");
            return new JSONObject().put("status", 1)
                    .put("message", "Payment was not completed. Any amount debited will be refunded.");
        });
        server.route("discount/", call -> "SAVE20".equals(call.body.optString("couponCode"))
                ? new JSONObject().put("status", 1).put("message", "Coupon applied").put("discount", 20)
                : new JSONObject().put("status", 0).put("message", "Invalid coupon code"));
        server.route("apply/promo", call -> "WELCOME50".equals(call.body.optString("promo_code"))
                ? new JSONObject().put("status", 1).put("message", "50 bonus blings added to your account")
                : new JSONObject().put("status", 0).put("message", "Invalid promo code"));
    }

    static final String LOBBY = "tournament/lobby/";
    /** Rows per page of recent results, history and all results; pages after the last come back empty. */
    static final int ROWS = 6, PAGES = 2;

    /**
     * Lobby, detail, my tickets and declared results, derived from the data file's lobby ("tournament/lobby/"). Ticket
     * ids carry their tournament: "TK.<tid>.<n>" for a bought ticket, "RS.<tid>.<page><row>.D" for a result that is
     * declared ("...A" awaits its result). A score sent for a ticket (PlayRoutes keeps it as "livescore:<ticket>")
     * comes back in ticket/score/. Test hooks in server.state: "ticketscore" (fields overriding ticket/score/'s data).
     */
    static void tournaments(GameServer server) {
        server.route("tournament/info/*", call -> {
            JSONObject t = tournament(server, call.path.substring("tournament/info/".length()));
            return t == null ? new JSONObject().put("status", 0).put("message", "No such tournament")
                    : new JSONObject().put("status", 1).put("message", "").put("data", t);
        });
        // the legal-state form: an under-age date of birth is refused
        server.route("users/savelegalstate/", call -> {
            if (java.time.LocalDate.parse(call.body.getString("dob")).plusYears(18).isAfter(java.time.LocalDate.now())) {
                return new JSONObject().put("status", 0).put("message", "You must be 18 or older to play.");
            }
            server.state.put("legal_state", call.body);
            return new JSONObject().put("status", 1).put("message", "Saved");
        });
        // similar tournaments of the types BrowseSimilarTour lays out (t001-t006): jackpots, the same type and the same
        // first game as the ticket's or order's tournament
        server.route("tournament/similar/", call -> {
            JSONObject lobby = server.answer(LOBBY);
            JSONArray all = lobby.getJSONArray("upcomming"), jackpots = new JSONArray(), byType = new JSONArray(), byGames = new JSONArray();
            JSONObject mine = tournament(server, tidOf(call.body.optString("ticket_id")));
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                if (mine != null && t.getString("tid").equals(mine.getString("tid")) || !t.getString("type").matches("t00[1-6]")) continue;
                if (t.getString("type").equals("t005")) jackpots.put(t);
                else if (mine == null || t.getString("type").equals(mine.getString("type"))) byType.put(t);
                else if (t.getJSONArray("games").getJSONObject(0).getString("package_name")
                        .equals(mine.getJSONArray("games").getJSONObject(0).getString("package_name"))) byGames.put(t);
            }
            return new JSONObject().put("status", 1).put("messgae", "").put("current_date_time", lobby.get("current_date_time"))
                    .put("threshold_time", lobby.get("threshold_time")).put("data", new JSONObject().put("jackpot_tournaments", jackpots)
                            .put("tournament_by_type", byType).put("tournament_by_games", byGames));
        });
        // upcoming tickets: one ticket of the lobby's t001 (not played yet) and one of its t005 (two tickets, first in play)
        server.route("tournament/purchased/", call -> {
            JSONArray cards = new JSONArray();
            cards.put(card(server, "t001-quick", "TK.t001-quick.1", JSONObject.NULL));
            JSONArray tickets = new JSONArray()
                    .put(new JSONObject().put("play_date_time", now()).put("play_time", 30).put("play_retry", 1).put("_id", "ut-1"))
                    .put(new JSONObject().put("play_date_time", JSONObject.NULL).put("play_time", 30).put("play_retry", 2).put("_id", "ut-2"));
            cards.put(card(server, "t005-jackpot", "TK.t005-jackpot.1", tickets));
            return new JSONObject().put("status", 1).put("message", "").put("data", cards);
        });
        server.route("tournament/recent/result/*", call -> results(server, call.path, "tournament/recent/result/", "t001-quick"));
        server.route("tournament/purchased/history/*", call -> results(server, call.path, "tournament/purchased/history/", "t003-top"));
        server.route("ticket/score/", call -> ticketScore(server, call.body.getString("ticketId")));
        // all results of a declared tournament, page by page
        server.route("ticket/allscore/", call -> {
            int page = call.body.optInt("page_no");
            return new JSONObject().put("status", 1).put("message", "").put("data", new JSONObject().put("total_pages", PAGES)
                    .put("all_score", page < PAGES ? scores(server, call.body.optString("ticketId"), tidOf(call.body.optString("ticketId")), 10 + page * ROWS, ROWS) : new JSONArray()));
        });
    }

    /** The lobby's tournament with that tid (a copy), or null. */
    static JSONObject tournament(GameServer server, String tid) throws Exception {
        JSONArray all = server.answer(LOBBY).getJSONArray("upcomming");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("tid").equals(tid)) return all.getJSONObject(i);
        }
        return null;
    }

    static String tidOf(String ticketId) {
        String[] parts = ticketId.split("\\.");
        return parts.length > 1 ? parts[1] : "";
    }

    static JSONObject card(GameServer server, String tid, String ticketId, Object tickets) throws Exception {
        JSONObject t = tournament(server, tid);
        JSONObject card = new JSONObject();
        for (String key : new String[]{"tid", "type", "tour_display_name", "games", "price", "first_prize", "badge_colour", "gradient_up",
                "gradient_down", "card_image", "end_date_time", "play_date_time"}) card.put(key, t.get(key));
        return card.put("current_date", now()).put("user_tickets_array", tickets)
                .put("user_tickets", new JSONObject().put("ticket_id", ticketId).put("tid", tid).put("isFree", t.getInt("is_free")));
    }

    /** A page of result rows: declared results, one awaiting, one missed (status 1) and one cancelled (status 3). */
    static JSONObject results(GameServer server, String path, String prefix, String tid) throws Exception {
        int page = Integer.parseInt(path.substring(prefix.length()));
        JSONArray rows = new JSONArray();
        JSONObject t = tournament(server, tid);
        for (int i = 0; page < PAGES && i < ROWS; i++) {
            boolean declared = i % 3 != 1;
            String ticket = "RS." + tid + "." + page + i + (declared ? ".D" : ".A");
            JSONObject row = new JSONObject();
            for (String key : new String[]{"tid", "type", "tour_display_name", "games", "badge_colour", "gradient_up", "gradient_down", "price",
                    "first_prize", "card_image", "end_date_time"}) row.put(key, t.get(key));
            rows.put(row.put("ticket_id", ticket).put("isFree", 0)
                    .put("status", i == 4 ? 1 : i == 5 ? 3 : 2).put("result_declared", declared && i < 4 ? 1 : 0)
                    .put("winner", i == 0 ? 1 : 0).put("position", PlayRoutes.rank(board(server, ticket))));
        }
        return new JSONObject().put("status", 1).put("message", "").put("data", rows);
    }

    /** A score played before the stand-in started: the score of a ticket none was sent for. */
    static final double PLAYED = 512.5;

    /** The tournament's scores with the ticket's own: the one sent for it, else PLAYED (PlayRoutes.board). */
    static JSONArray board(GameServer server, String ticketId) throws Exception {
        Double sent = PlayRoutes.sent(server, ticketId);
        return PlayRoutes.board(server, ticketId, sent != null ? sent : PLAYED);
    }

    /** all_score rows from rank "from" on, the asking ticket's at its rank on the board; ranks 1-5 win. */
    static JSONArray scores(GameServer server, String ticketId, String tid, int from, int count) throws Exception {
        JSONArray rows = new JSONArray(), board = board(server, ticketId);
        for (int rank = from; rank < from + count && rank <= board.length(); rank++) {
            boolean you = board.getJSONObject(rank - 1).optBoolean("you");
            rows.put(new JSONObject().put("name", you ? "You" : "Player " + rank).put("scores", board.getJSONObject(rank - 1).getDouble("scores"))
                    .put("profileurl", JSONObject.NULL).put("avatar", "a" + (1 + rank % 6)).put("ticket_id", you ? ticketId : "RS.other." + rank)
                    .put("winner", rank <= 5 ? 1 : 0).put("tour_type", tid.isEmpty() ? "t001" : tid.substring(0, 4)).put("winning_amount", rank <= 5 ? 600 / rank : 0));
        }
        return rows;
    }

    /** ticket/score/: the ticket's score (the one sent for it, if any), the first winners and what is left to play or buy. */
    static JSONObject ticketScore(GameServer server, String ticketId) throws Exception {
        JSONObject t = tournament(server, tidOf(ticketId));
        if (t == null) return new JSONObject().put("status", 0).put("message", "No such ticket");
        JSONArray raw = new JSONArray();
        Object sent = server.state.get("livescore:" + ticketId);
        double total = 0;
        JSONArray played = sent == null ? new JSONArray().put(new JSONObject().put("finalScore", PLAYED)
                .put("gameName", t.getJSONArray("games").getJSONObject(0).getString("game_name"))
                .put("thumbnail_small", t.getJSONArray("games").getJSONObject(0).getString("thumbnail_small"))) : (JSONArray) sent;
        for (int i = 0; i < played.length(); i++) {
            JSONObject g = played.getJSONObject(i);
            total += g.getDouble("finalScore");
            raw.put(new JSONObject().put("gameName", g.optString("gameName")).put("finalScore", g.getDouble("finalScore"))
                    .put("thumbnail_small", g.optString("thumbnail_small")));
        }
        boolean declared = ticketId.endsWith(".D");
        int rank = PlayRoutes.rank(board(server, ticketId));
        JSONObject userscore = new JSONObject().put("tid", t.getString("tid")).put("ticket_id", ticketId).put("order_id", "order_" + ticketId)
                .put("position", rank).put("scores", total).put("status", 2).put("winner", rank <= 5 ? 1 : 0).put("tour_type", t.getString("type"))
                .put("product_name", t.getJSONArray("payout_structure").getJSONObject(0).getString("product_name"))
                .put("winning_amount", rank <= 5 ? 600 / rank : 0).put("price", t.get("price")).put("raw_score", raw)
                .put("user_tickets", new JSONArray().put(new JSONObject().put("play_date_time", now()).put("play_time", t.getInt("play_time"))
                        .put("play_retry", 1).put("_id", "ut-1")));
        JSONObject data = new JSONObject().put("result_declared", declared ? 1 : 0)
                .put("is_multi_ticket", t.getInt("max_ticket_purchase") > 1 ? 1 : 0).put("remaining_play", 0).put("next_ticket_play", "")
                .put("available_ticket", t.getInt("max_ticket_purchase") - t.getInt("purchased_tickets")).put("end_date_time", t.get("end_date_time"))
                .put("current_date_time", now()).put("total_pages", declared ? PAGES : 0).put("userscore", new JSONArray().put(userscore))
                .put("all_score", scores(server, ticketId, t.getString("tid"), 1, declared ? 9 : 0));
        Object set = server.state.get("ticketscore");
        if (set != null) {
            for (java.util.Iterator<String> k = ((JSONObject) set).keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, ((JSONObject) set).get(key));
            }
        }
        return new JSONObject().put("status", 1).put("message", "").put("data", data);
    }

    private static JSONObject newOrder(GameServer server, String prefix, GameServer.Call call) throws Exception {
        String id = prefix + (server.calls().size() + 1000);
        server.state.put("order:" + id, new JSONObject().put("request", call.body).put("status", "created"));
        return new JSONObject().put("status", 1).put("message", "")
                .put("data", new JSONObject().put("order_id", id).put("checksum_hash", md5(id)));
    }

    private static JSONObject verify(GameServer server, GameServer.Call call) throws Exception {
        String text = new String(call.raw, StandardCharsets.UTF_8);
        String unhashed = text.replaceFirst(",\"hash\":\"[0-9a-f]*\"", "");
        JSONObject order = (JSONObject) server.state.get("order:" + call.body.optString("order_id"));
        if (order == null || call.body.optString("payment_id").isEmpty()
                || !md5(unhashed).equals(call.body.optString("hash"))) {
            return new JSONObject().put("status", 0).put("message", "Payment could not be verified");
        }
        order.put("status", "paid").put("payment_id", call.body.getString("payment_id"));
        if (call.body.getString("order_id").startsWith("blings_")) {
            RewardRoutes.record(server, "credits", order.getJSONObject("request").getDouble("amount"));
        } else {
            paid(server, order.getJSONObject("request"));
        }
        return new JSONObject().put("status", 1).put("message", "Payment successful");
    }

    /** A ticket order is paid: the blings it uses (isCredits) leave the balance. */
    private static void paid(GameServer server, JSONObject request) throws Exception {
        if (request.optBoolean("isCredits")) {
            RewardRoutes.record(server, "credits", -Math.min(RewardRoutes.balance(server, "credits"), due(server, request)));
        }
    }

    /** What an order's tickets cost at the lobby's prices, less the SAVE20 coupon (discount/'s). */
    private static double due(GameServer server, JSONObject request) throws Exception {
        double due = "SAVE20".equals(request.optString("couponCode")) ? -20 : 0;
        JSONArray rows = request.getJSONArray("tournaments");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject t = tournament(server, rows.getJSONObject(i).getString("tournamentId"));
            due += t == null ? 0 : t.getDouble("price") * rows.getJSONObject(i).getInt("qty");
        }
        return Math.max(0, due);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }
}
