/*
 * Holds the game's tunable values and splits the range from minInterval to maxInterval into
 * roundCount consecutive "start#end" intervals, one per round. LightingReaction draws each round's
 * start value from these intervals. setRoundCount rebuilds the list; the other values are fixed
 * defaults.
 */
package com.rentano.games.lightingreaction;

import android.util.Log;

import java.util.ArrayList;

public class LightingSettings {
    private int roundCount;
    /**
     * Depth below zero, as a positive number, at which the countdown stops on its own.
     */
    private int warnTime = 500;
    private int minInterval;
    private int maxInterval;
    private int intervalSize;
    private double maxScore;
    private ArrayList<String> intervals;

    public int getWarnTime() {
        return warnTime;
    }

    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
        buildIntervals();
    }

    public int getMaxInterval() {
        return maxInterval;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public LightingSettings() {
        roundCount = 10;
        minInterval = 200;
        maxInterval = 1800;
        maxScore = 2000;
        buildIntervals();
    }

    /**
     * With the defaults, a size of (1800 - 200) / 10 = 160 gives 200#360, 361#520, and so on up to
     * 1641#1800. Each interval starts one past the previous end, and the last always ends at
     * maxInterval, which absorbs any integer-division remainder. roundCount must be positive.
     */
    public void buildIntervals() {
        intervals = new ArrayList<>();
        intervalSize = (maxInterval - minInterval) / roundCount;
        Log.d("class_size", String.valueOf(intervalSize));
        for (int i = 0; i < roundCount; i++) {
            if (i == 0) {
                intervals.add(minInterval + "#" + (minInterval + intervalSize));
            } else if (i > 0) {
                int start = Integer.valueOf(intervals.get(i - 1).split("#")[1]);
                if (i == roundCount - 1) {
                    intervals.add((start + 1) + "#" + maxInterval);
                } else {
                    intervals.add(start + 1 + "#" + (start + intervalSize));
                }

            }
        }
    }

    public ArrayList<String> getIntervals() {
        return intervals;
    }
}
