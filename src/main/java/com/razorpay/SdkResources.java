/*
 * Static accessors for SDK values kept in Android resources: version strings and codes, type,
 * identifiers, feature flags, plus a dp-to-pixel conversion. Every accessor reads through one
 * static context, so setContext must run before any of them. Until then each one throws a
 * NullPointerException.
 */
package com.razorpay;

import android.content.Context;
import android.util.TypedValue;

public final class SdkResources {
    private static Context context;

    SdkResources() {
    }

    public static String getOtpElfVersion() {
        return context.getResources().getString(R.string.OTP_ELF_VERSION);
    }

    static String getSdkVersion() {
        return context.getResources().getString(R.string.SDK_VERSION);
    }

    public static String getSdkType() {
        return context.getResources().getString(R.string.SDK_TYPE);
    }

    static int getSdkVersionCode() {
        return context.getResources().getInteger(R.integer.SDK_VERSION_CODE);
    }

    public static boolean isMagicEnabled() {
        return context.getResources().getBoolean(R.bool.isMagicEnabled);
    }

    static String getSdkIdentifier() {
        return context.getResources().getString(R.string.SDK_IDENTIFIER);
    }

    /**
     * Replaces the context for all later calls; the most recent caller's context wins.
     */
    static void setContext(Context newContext) {
        context = newContext;
    }

    static boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    static int dpToPx(int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. Example: 10 dp at density 2.0 gives 20.0, and the
        // int cast truncates any fraction toward zero.
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    static int getRzpAssistVersionCode() {
        return context.getResources().getInteger(R.integer.RZPASSIST_VERSION_CODE);
    }

    static String getLumberjackKey() {
        return context.getResources().getString(R.string.LUMBERJACK_KEY);
    }
}
