/*
 * Part of the stand-in game server: sign-up and sign-in answers (OTP, password, account creation, profile build,
 * terms). The server's accounts are the three below; what the app changes (new accounts, passwords, built
 * profiles, issued OTPs and sessions) lives in GameServer.state, so every test starts from the same accounts.
 * An OTP is the last four digits of the mobile number it was sent to; a password arrives AES-encrypted the way
 * the app's AesCipher does it (key from the x-mh-imei header, the app's IV_FOR_ENCRYPTION).
 */
package com.rentano.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class SignIn {
    /** mobile, email, password, first name; "elsewhere" = logged in on another device; "unbuilt" = no profile yet. */
    static final String[][] ACCOUNTS = {
            {"9876543210", "asha@example.com", "Asha@123", "Asha", ""},
            {"9876500001", "ravi@example.com", "Ravi@123", "Ravi", "elsewhere"},
            {"9876500002", "meera@example.com", "Meera@123", "Meera", "unbuilt"},
    };
    static final String IV = "rentanoIvVector1";

    static void register(GameServer server) {
        server.route("phonelanguage/*", call -> new JSONObject().put("status", 1));
        server.route("country/language/*", call -> server.answer("GET country/language/"));
        server.route("users/tnc/*", call -> {
            JSONObject answer = server.answer("GET users/tnc/");
            answer.put("tncurl_link", GameServer.url() + answer.getString("tncurl_link"));
            return answer.put("ppurl_link", GameServer.url() + answer.getString("ppurl_link"));
        });
        server.route("auth/genotp/", call -> sendOtp(server, call.body.getString("mobile_number")));
        server.route("auth/verifyotp/", call -> verifyOtp(server, call.body));
        server.route("profile/updatemobile/", call -> {
            JSONObject answer = verifyOtp(server, call.body);
            return answer.getInt("status") == 1 ? answer.put("message", "Your mobile number has been updated.") : answer;
        });
        server.route("auth/reset/sendotp/", call -> {
            String username = call.body.getString("username");    // type 3 (sign-up, number taken): "email,mobile"
            String[] account = find(server, username.substring(username.lastIndexOf(',') + 1));
            if (account == null) return failure("No account is registered with this mobile number or email.");
            return sendOtp(server, account[0]);

        });
        server.route("auth/reset/verifyotp/", call -> verifyOtp(server, call.body));
        server.route("auth/reset/password/", call -> {
            Object mobile = server.state.get("token:" + call.body.optString("ver_hash"));
            if (mobile == null) return failure("Your OTP has expired. Please request a new one.");
            server.state.put("password:" + mobile, decrypt(call, call.body.getString("password")));
            return new JSONObject().put("status", 1).put("message", "Your password has been set. Please log in.");
        });
        server.route("auth/login/", call -> login(server, call));
        server.route("users/createaccountmodified/", call -> createAccount(server, call.body));
        server.route("users/createprofile/", call -> {
            if (call.body.optString("first_name").trim().isEmpty()) return failure("Please enter your name.");
            server.state.put("built:" + mobileOf(call), call.body.toString());
            return new JSONObject().put("status", 1).put("message", "Profile created.");
        });
        server.route("users/getprofile/", call -> profile(server, mobileOf(call)));
        server.route("profile/updatepassword/", call -> {
            String[] account = find(server, mobileOf(call));
            if (account == null || !password(server, account).equals(decrypt(call, call.body.getString("current_password"))))
                return failure("The password you entered is incorrect.");
            if (call.body.getString("type").equals("update"))
                server.state.put("password:" + account[0], decrypt(call, call.body.getString("new_password")));
            return new JSONObject().put("status", 1).put("message", "Your password has been changed.");
        });
    }

    /** The account with this mobile number or email (new ones from state first), or null. */
    static String[] find(GameServer server, String username) {
        Object created = server.state.get("account:" + username);
        if (created != null) return (String[]) created;
        for (String[] a : ACCOUNTS) if (a[0].equals(username) || a[1].equalsIgnoreCase(username)) return a;
        for (Object v : server.state.values())
            if (v instanceof String[] && ((String[]) v)[1].equalsIgnoreCase(username)) return (String[]) v;
        return null;
    }

    static String password(GameServer server, String[] account) {
        Object changed = server.state.get("password:" + account[0]);
        return changed != null ? (String) changed : account[2];
    }

    /** The mobile number of the session a request carries (customer token "ct-MOBILE"). */
    static String mobileOf(GameServer.Call call) {
        String token = call.headers.getOrDefault("x-mh-customer-token", "");
        return token.startsWith("ct-") ? token.substring(3) : "";
    }

    static JSONObject failure(String message) throws Exception {
        return new JSONObject().put("status", 0).put("message", message);
    }

    static JSONObject sendOtp(GameServer server, String mobile) throws Exception {
        String hash = "vh-" + mobile + "-" + System.nanoTime();
        server.state.put("otp:" + hash, mobile);
        return new JSONObject().put("status", 1).put("message", "OTP sent.").put("ver_hash", hash);
    }

    /** OTP = last four digits of the number; the hash may be the one sent or a token an earlier check gave. */
    static JSONObject verifyOtp(GameServer server, JSONObject body) throws Exception {
        String hash = body.optString("ver_hash");
        Object mobile = server.state.get("otp:" + hash);
        if (mobile == null) mobile = server.state.get("token:" + hash);
        if (mobile == null) return failure("Your OTP has expired. Please request a new one.");
        String m = (String) mobile;
        // after three wrong tries even the right OTP is refused until a new one is asked for (a new hash)
        int tries = (Integer) server.state.getOrDefault("wrong:" + hash, 0);
        if (tries >= 3 || !body.optString("otp").equals(m.substring(Math.max(0, m.length() - 4)))) {
            int wrong = tries + 1;
            server.state.put("wrong:" + hash, wrong);
            return new JSONObject().put("status", wrong >= 3 ? 3 : 6).put("verified", 0)
                    .put("message", wrong >= 3 ? "Too many wrong attempts. Please request a new OTP."
                            : "The OTP you entered is incorrect.");
        }
        String token = "ot-" + m + "-" + System.nanoTime();
        server.state.put("token:" + token, m);
        server.state.put("verified:" + m, true);
        return new JSONObject().put("status", 1).put("verified", 1).put("otp_token", token).put("message", "Verified.");
    }

    static JSONObject login(GameServer server, GameServer.Call call) throws Exception {
        String[] account = find(server, call.body.getString("username"));
        if (account == null)
            return new JSONObject().put("status", 1).put("user_found", 0).put("message", "No account is registered with this mobile number or email.");
        if (!password(server, account).equals(decrypt(call, call.body.getString("password"))))
            return failure("The password you entered is incorrect.");
        if (account[4].equals("elsewhere") && call.body.getString("type").equals("1"))
            return new JSONObject().put("status", 1).put("user_found", 2)
                    .put("message", "You are logged in on another device. Enter the OTP sent to your mobile number to log in here.");
        if (call.body.getString("type").equals("2") && server.state.remove("verified:" + account[0]) == null)
            return failure("Please verify the OTP sent to your mobile number.");
        server.state.put("session:st-" + account[0], account[0]);
        JSONObject number = new JSONObject().put("customer_token", "ct-" + account[0]).put("session_token", "st-" + account[0])
                .put("locale_lang", "en_IN").put("country_dial_code", "91").put("mobile_number", account[0]).put("country_iso_code", "IN");
        return new JSONObject().put("status", 1).put("user_found", 1).put("mobile_numbers", new JSONArray().put(number));
    }

    static JSONObject createAccount(GameServer server, JSONObject body) throws Exception {
        String mobile = body.getString("mobile_number"), email = body.getString("email");
        if (server.state.get("token:" + body.optString("ver_hash")) == null && server.state.get("otp:" + body.optString("ver_hash")) == null)
            return failure("Your mobile number is not verified.");
        String referral = body.optString("referral_code");
        String code = server.answer("referral/code/").getJSONObject("data").getString("referral_code");
        if (!referral.isEmpty() && !referral.equalsIgnoreCase(code))
            return new JSONObject().put("status", 1).put("account_created", 2).put("message", "This referral code is not valid.");
        String[] existing = find(server, mobile);
        JSONObject created = new JSONObject().put("status", 1).put("account_created", 1)
                .put("session_token", "st-" + mobile).put("customer_token", "ct-" + mobile);
        if (existing != null) {
            if (body.getInt("type") != 2)
                return new JSONObject().put("status", 1).put("account_created", 3)
                        .put("message", "An account already exists with this mobile number. Enter its password to continue.");
            if (!password(server, existing).equals(body.optString("otp")))
                return new JSONObject().put("status", 1).put("account_created", 5).put("message", "The password you entered is incorrect.");
            server.state.put("session:st-" + mobile, mobile);
            return created.put("account_type", 2);
        }
        if (find(server, email) != null)
            return new JSONObject().put("status", 1).put("account_created", 4).put("message", "This email is already registered.");
        String name = body.optString("full_name");
        server.state.put("account:" + mobile, new String[]{mobile, email, "", name, ""});
        server.state.put("built:" + mobile, body.toString());
        server.state.put("session:st-" + mobile, mobile);
        return created.put("account_type", 1);
    }

    /** data.json's profile (the first account), or one made from the session's account; status 2 until built. */
    static JSONObject profile(GameServer server, String mobile) throws Exception {
        String[] account = find(server, mobile);
        if (account == null || account == ACCOUNTS[0]) return null;
        if (account[4].equals("unbuilt") && !server.state.containsKey("built:" + mobile))
            return new JSONObject().put("status", 2).put("message", "Please build your profile.");
        JSONObject answer = server.answer("GET users/getprofile/");
        JSONObject user = answer.getJSONObject("user_profile").put("first_name", account[3]).put("last_name", "")
                .put("email", account[1]).put("mobile_number", account[0]).put("account_hash", "acct-" + account[0])
                .put("passwordset", password(server, account).isEmpty() ? 0 : 1);
        Object built = server.state.get("built:" + mobile);      // what the build step sent
        if (built != null) {
            JSONObject sent = new JSONObject(built.toString());
            for (String key : new String[]{"first_name", "last_name", "gender", "avatar"})
                if (sent.has(key)) user.put(key, sent.get(key));
            if (sent.has("dob")) user.put("birthday", sent.get("dob"));
        }
        return answer;
    }

    /** The app's AesCipher reversed: key = first 32 hex chars of SHA-256(IMEI) as bytes, the app's IV. */
    static String decrypt(GameServer.Call call, String cipherText) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(call.headers.getOrDefault("x-mh-imei", "").getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
