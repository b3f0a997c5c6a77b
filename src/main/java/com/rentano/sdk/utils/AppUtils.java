package com.rentano.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.cloudinary.android.MediaManager;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the sdk screens: the server URLs (built from AppUrlConfig's base URL on every call,
 * so they follow the URL the app hands over), the session and ticket ids of the current play, and
 * small formatting helpers.
 */
public class AppUtils {
    /**
     * When set, a practice game runs 3 rounds instead of the server's type_value.
     */
    public static boolean practiceFlag = false;
    private static String sessionId;
    private static String ticketId;

    /**
     * Prefix of the tournament GET; the tournament id is appended.
     */
    public static String getTournamentUrl() {
        return AppUrlConfig.getInstance().getBaseUrl() + "sdk/tournament/";
    }

    public static String getSessionUrl() {
        return AppUrlConfig.getInstance().getBaseUrl() + "sdk/session/";
    }

    public static String getRetrySessionUrl() {
        return AppUrlConfig.getInstance().getBaseUrl() + "sdk/session/retry/";
    }

    public static String getLeaderboardUrl() {
        return AppUrlConfig.getInstance().getBaseUrl() + "sdk/leaderboard/";
    }

    public static String getLoadMoreUrl() {
        return AppUrlConfig.getInstance().getBaseUrl() + "sdk/leaderboard/more/";
    }

    /**
     * Events URL handed to AnalyticsTracker with the "Game_Played" event.
     */
    public static String getGamePlayedEventUrl() {
        return AppUrlConfig.getInstance().getBaseUrl() + "hevents/";
    }

    /**
     * The captcha stores the session id it got from the server; the app sends it with the scores.
     */
    public static void setSessionToken(String id) {
        sessionId = id;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setTicketId(String id) {
        ticketId = id;
    }

    public static String getTicketId() {
        return ticketId;
    }

    /** The ticket id the captcha stored: the app posts the scores under it. */
    public static String generateTicketId() {
        return ticketId;
    }

    /** The session id the captcha stored: the app posts the scores under it. */
    public static String generateSessionToken() {
        return sessionId;
    }

    /**
     * Number of games of the loaded tournament (SessionData).
     */
    public static int getTourGameCount() {
        return SessionData.getInstance().getJsonArray().length();
    }

    /**
     * Rounds of all games of the loaded tournament: the sum of their type_value.
     */
    public static int getRoundCount() {
        int rounds = 0;
        JSONArray games = SessionData.getInstance().getJsonArray();
        for (int i = 0; i < games.length(); i++) {
            rounds += games.optJSONObject(i).optInt("type_value");
        }
        return rounds;
    }

    /**
     * A game's share of the tournament's rounds, completed by the caller with getRoundCount(),
     * e.g. "5 of 10 Rounds".
     */
    public static String getRoundsText(JSONObject game) {
        return game.optInt("type_value") + " of ";
    }

    /**
     * Called right after starting a screen: false switches off the window transition.
     */
    public static void setTransitionEnabled(boolean enabled, Activity activity) {
        if (!enabled) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * True only the first time it is asked on this device.
     */
    public static boolean isFirstTimeUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE);
        boolean firstTime = preferences.getBoolean("first_time_user", true);
        preferences.edit().putBoolean("first_time_user", false).apply();
        return firstTime;
    }

    /**
     * Top-to-bottom gradient of two colours; null if either is not a colour.
     */
    public static GradientDrawable createGradient(String colorTop, String colorBottom) {
        try {
            return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(colorTop), Color.parseColor(colorBottom)});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An image field of the server answers as the app's RentanoUtils.buildImageUrl(0, path) builds it.
     */
    public static String buildImageUrl(String path) {
        return MediaManager.get().url().generate(path);
    }

    public static void loadImage(ImageView imageView, String url, Activity activity) {
        Picasso.with(activity).load(url).into(imageView);
    }

    /**
     * 1 gives "1st", 22 "22nd", 11 to 13 take "th".
     */
    public static String ordinalSuffix(int i) {
        if (i % 100 >= 11 && i % 100 <= 13) {
            return i + "th";
        }
        switch (i % 10) {
            case 1:
                return i + "st";
            case 2:
                return i + "nd";
            case 3:
                return i + "rd";
            default:
                return i + "th";
        }
    }
}
