/*
 * Shared helper for random delays and clock readings; only the first context passed to getInstance
 * is kept.
 */
package com.rentano.games.comman;

import android.content.Context;
import android.os.SystemClock;

import java.util.Random;

public class RandomClock {
    private static RandomClock instance = null;
    private Context context;
    private Random random = new Random();

    private RandomClock(Context context) {
        this.context = context;
    }

    public static RandomClock getInstance(Context context) {
        if (instance == null) {
            instance = new RandomClock(context);
        }
        return instance;
    }

    public int nextRandomInt(float from, float to) {
        // Draws a uniform value in seconds between from and to, then truncates it to milliseconds:
        // from 1, to 3 and a draw of 0.5 give 2000.
        double delay = from + (random.nextDouble() * (to - from));
        return (int) (delay * 1000);
    }

    public long nanoTime() {
        return System.nanoTime();
    }

    public long elapsedRealtimeNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
