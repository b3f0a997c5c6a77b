/*
 * Part of the stand-in game server: profile, account and KYC forms, settings, about menu, feedback and notifications.
 * What the app changes (name, gender, birthday, avatar, submitted forms) lives in GameServer.state ("profile.<key>",
 * "form:<name>"), so every test starts from data.json's profile. A submitted form waits for verification
 * (isVerified 0) in every form answer that lists it.
 */
package com.rentano.standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Profile {
    static final String[] PROFILE_KEYS = {"first_name", "last_name", "gender", "birthday", "avatar"};

    static void register(GameServer server) {
        server.route("users/getprofile/", call -> changedProfile(server, call));
        server.route("profile/updatedobgender/", call -> {
            for (String key : new String[]{"gender", "birthday", "avatar"})
                server.state.put("profile." + key, call.body.getString(key));
            return ok("Your profile has been updated.");
        });
        server.route("profile/updatename", call -> {
            server.state.put("profile.first_name", call.body.getString("name"));
            server.state.put("profile.last_name", "");
            return ok("Your name has been updated.");
        });
        // The typed email is the last part of the path; another account's email is refused.
        server.route("emailverify/*", call -> {
            String email = call.path.substring("emailverify/".length());
            String[] owner = SignIn.find(server, email), session = SignIn.find(server, SignIn.mobileOf(call));
            if (owner != null && owner != (session != null ? session : SignIn.ACCOUNTS[0]))
                return SignIn.failure("This email is already registered with another account.");
            return ok("We have sent a verification link to " + email + ".");
        });
        server.route("masterdata/aboutmenu/", call -> {
            JSONObject answer = server.answer("GET masterdata/aboutmenu/");
            for (int i = 0; i < answer.getJSONArray("data").length(); i++) {
                JSONObject link = answer.getJSONArray("data").getJSONObject(i);
                link.put("url", GameServer.url() + link.getString("url"));
            }
            return answer;
        });
        server.route("profile/forms/", call -> form(server, call));
    }

    static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("status", 1).put("message", message);
    }

    /** The session's profile with what the app changed; null (the usual answer) while nothing changed. */
    static Object changedProfile(GameServer server, GameServer.Call call) throws Exception {
        boolean changed = false;
        for (String key : PROFILE_KEYS) changed |= server.state.containsKey("profile." + key);
        if (!changed) return null;
        JSONObject answer = SignIn.profile(server, SignIn.mobileOf(call));
        if (answer == null) answer = server.answer("GET users/getprofile/");
        if (answer.getInt("status") != 1) return answer;
        for (String key : PROFILE_KEYS) {
            Object value = server.state.get("profile." + key);
            if (value != null) answer.getJSONObject("user_profile").put(key, value);
        }
        return answer;
    }

    /**
     * A form request (form_action = the form's name) answers data.json's "FORM name"; form_action "submit" (JSON
     * value) and a multipart upload ("image_submit", value as JSON text, images under "file") keep the values.
     */
    static Object form(GameServer server, GameServer.Call call) throws Exception {
        if (call.body == null) {
            Map<String, String> params = multipartParams(call.raw);
            server.state.put("form:" + params.get("name"), new JSONObject(params.get("value")));
            return new JSONObject().put("status", "1").put("message", "Your documents have been submitted.");
        }
        String name = call.body.optString("name").replaceFirst("/$", "");   // the PAN banner asks for "tin/"
        if (call.body.optString("form_action").equals("submit")) {
            server.state.put("form:" + name, call.body.getJSONObject("value"));
            return ok("Your details have been submitted.");
        }
        JSONObject answer;
        try {
            answer = server.answer("FORM " + (name.equals("bank_account_ifsc") ? "bank_account" : name));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
        for (Map.Entry<String, Object> sent : new HashMap<>(server.state).entrySet()) {
            if (sent.getKey().startsWith("form:")) {
                JSONObject value = new JSONObject(sent.getValue().toString()).put("isVerified", 0);
                answer.getJSONObject("user_values").put(sent.getKey().substring(5), value);
            }
        }
        return answer;
    }

    /** The text fields of a multipart/form-data body. */
    static Map<String, String> multipartParams(byte[] raw) {
        Map<String, String> params = new HashMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]+)\"\r\n\r\n(.*?)\r\n--", Pattern.DOTALL)
                .matcher(new String(raw, StandardCharsets.ISO_8859_1));
        while (m.find())
            params.put(m.group(1), new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        return params;
    }
}
