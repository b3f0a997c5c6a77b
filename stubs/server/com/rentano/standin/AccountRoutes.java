/*
 * Part of the stand-in game server: routes for start, sign-up, sign-in, profile, settings, notifications and support.
 */
package com.rentano.standin;

import org.json.JSONObject;

class AccountRoutes {
    static void register(GameServer server) {
        SignIn.register(server);
        Profile.register(server);
        // The app version the server offers: data.json's ("1.7", up to date) unless state "app_version" is set.
        server.route("masterdata/checkversion/", call -> {
            Object version = server.state.get("app_version");
            if (version == null) return null;
            JSONObject answer = server.answer("masterdata/checkversion/");
            answer.getJSONObject("version_data").put("app_version", version);
            return answer;
        });
        // A session the server no longer knows (state "session_expired"): HTTP 401.
        server.route("auth/session/", call -> server.state.containsKey("session_expired") ? 401 : null);
    }
}
