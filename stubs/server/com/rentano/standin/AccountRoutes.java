/*
 * Part of the stand-in game server: routes for start, sign-up, sign-in, profile, settings, notifications and support.
 */
package com.rentano.standin;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountRoutes {
    static void register(GameServer server) {
        SignIn.register(server);
        Profile.register(server);
        // The server's version settings: data.json's version_data ("1.7", not forced) unless state sets "app_version"
        // or "force_download"; under maintenance (setting "maintenance", its message) status 2.
        server.route("masterdata/checkversion/", call -> {
            JSONObject answer = server.answer("masterdata/checkversion/");
            String maintenance = setting(server, "maintenance").toString();
            if (!maintenance.isEmpty()) return answer.put("status", 2).put("message", maintenance);
            for (String key : new String[]{"app_version", "force_download"})
                if (server.state.containsKey(key)) answer.getJSONObject("version_data").put(key, server.state.get(key));
            return answer;
        });
        // The position sent against the setting "area": 3 without one (0,0, the app's value before a fix), 2 outside it.
        GameServer.Route location = call -> {
            double lat = call.body.optDouble("lat", 0), log = call.body.optDouble("log", 0);
            JSONObject area = (JSONObject) setting(server, "area");
            if (lat == 0 && log == 0)
                return new JSONObject().put("status", 3).put("message", "We could not find your location. Please try again.");
            if (lat < area.getDouble("lat_min") || lat > area.getDouble("lat_max")
                    || log < area.getDouble("log_min") || log > area.getDouble("log_max"))
                return new JSONObject().put("status", 2).put("message", "Rentano is not available in your area.");
            return null;
        };
        server.route("geolockedstatus/", location);
        server.route("geolockedstatuslogin/", location);
        // The session check accepts a token issued at sign-in/sign-up (state "session:<token>") or one the setting
        // "sessions" lists; any other gets HTTP 401, which sends the app to its signed-out path.
        server.route("auth/session/", call -> {
            String token = call.headers.getOrDefault("x-mh-session-token", "");
            JSONArray known = (JSONArray) setting(server, "sessions");
            for (int i = 0; i < known.length(); i++) if (known.getString(i).equals(token)) return null;
            return server.state.containsKey("session:" + token) ? null : 401;
        });
    }

    /** A setting of the server's own state: the state's value if a test set one, else data.json's "SETTINGS account". */
    static Object setting(GameServer server, String name) throws Exception {
        return server.state.containsKey(name) ? server.state.get(name) : server.answer("SETTINGS account").get(name);
    }
}
