/*
 * Converts nanosecond durations to seconds and formats numbers with fixed decimals.
 */
package com.rentano.games.comman;

import android.util.Log;

import java.util.Locale;

public class TimeConverter {

    public static String formatSixDecimals(double val){
        // Uses the default locale, so some devices print a comma as the separator; 1.5 becomes
        // 1.500000 where the separator is a dot.
        return String.format("%.6f", val);
    }

    public static String nanosToSecondsString(double nanos) {

        Log.d("nano_seconds", ""+nanos);
        // For example, 1_250_000_000 ns becomes 1.25 s.
        double seconds  = nanos / 1_000_000_000.0;
        Log.d("seconds", ""+seconds);
        return String.valueOf(seconds);
    }

    public static double nanosToSeconds(double nanos) {
        // Locale.US keeps '.' as decimal separator so the text parses back
        double seconds =Double.valueOf(String.format(Locale.US, "%.9f", nanos / 1_000_000_000.0));
        return seconds;
    }
}
