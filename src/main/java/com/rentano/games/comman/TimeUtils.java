/*
 * Formats seconds as mm:ss; for example, 125 gives 02:05 and 600 gives 10:00.
 */
package com.rentano.games.comman;

public class TimeUtils {

    public static String formatTime(int seconds) {
        return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
    }

    public static String twoDigits(int n) {
        return (n >= 0 && n <= 9) ? "0" + n : "" + n;
    }
}
