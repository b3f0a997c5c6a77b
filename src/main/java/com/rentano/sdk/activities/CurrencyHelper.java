/*
 * Holds session values in static fields that every caller in the process shares, each read and
 * written through its own getter and setter with no checks. Nothing is per-instance, so a setter
 * call replaces the value for every later reader. Strings read as null and the three flags read as
 * false until their setters have run. The class enforces no order between setters and getters.
 */
package com.rentano.sdk.activities;

/**
 * Static holder of the session values the app hands to the sdk (RentanoUtils.initSdkSession)
 * before it opens an sdk screen. ApiJsonRequest builds its headers from these, and the screens read
 * the sound settings from here.
 */
public class CurrencyHelper {
    /**
     * These four strings start as null, so a reader that runs before initSdkSession has set them
     * gets null.
     */
    private static String customerToken;
    private static String deviceId;
    private static String language;
    private static String sessionToken;
    /**
     * The three switches the screens consult read as off until a setter turns them on.
     */
    private static boolean gameMusic;
    private static boolean gameSound;
    private static boolean vibration;
    /**
     * Like the other fields, these are simply overwritten on each set; no earlier value is kept.
     */
    private static String userName;
    private static String appVersion;
    private static String currencySymbol;

    public static String getCustomerToken() {
        return customerToken;
    }

    public static void setCustomerToken(String customerToken) {
        CurrencyHelper.customerToken = customerToken;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        CurrencyHelper.deviceId = deviceId;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        CurrencyHelper.language = language;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setSessionToken(String sessionToken) {
        CurrencyHelper.sessionToken = sessionToken;
    }

    public static boolean isGameMusic() {
        return gameMusic;
    }

    public static void setGameMusic(boolean gameMusic) {
        CurrencyHelper.gameMusic = gameMusic;
    }

    public static boolean isGameSound() {
        return gameSound;
    }

    public static void setGameSound(boolean gameSound) {
        CurrencyHelper.gameSound = gameSound;
    }

    public static boolean isVibration() {
        return vibration;
    }

    public static void setVibration(boolean vibration) {
        CurrencyHelper.vibration = vibration;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        CurrencyHelper.userName = userName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        CurrencyHelper.appVersion = appVersion;
    }

    public static String getCurrencySymbol() {
        return currencySymbol;
    }

    public static void setCurrencySymbol(String currencySymbol) {
        CurrencyHelper.currencySymbol = currencySymbol;
    }
}
