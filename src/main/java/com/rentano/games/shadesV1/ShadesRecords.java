/*
 * Collects per-trial data in six separate append-only lists: times, scores, results, messages,
 * start times and end times. Each add method appends one value, and each getter returns the list
 * field itself, so callers see and can change the stored data directly. Nothing here keeps the
 * lists the same length.
 */
package com.rentano.games.shadesV1;

import java.util.ArrayList;

public class ShadesRecords {

    private ArrayList<Long> times = new ArrayList<>();
    private ArrayList<Double> scores = new ArrayList<>();
    private ArrayList<Boolean> results = new ArrayList<>();
    private ArrayList<String> messages = new ArrayList<>();
    private ArrayList<Long> startTimes = new ArrayList<>();
    private ArrayList<Long> endTimes = new ArrayList<>();

    public ArrayList<Long> getTimes() {
        return times;
    }

    public void addScore(Double score) {
        scores.add(score);
    }

    public void addTime(Long time) {
        times.add(time);
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public void addResult(boolean result) {
        results.add(result);
    }

    public ArrayList<Double> getScores() {
        return scores;
    }

    public void addStartTime(Long startTime) {
        startTimes.add(startTime);
    }

    public ArrayList<Boolean> getResults() {
        return results;
    }

    public void addEndTime(Long endTime) {
        endTimes.add(endTime);
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public ArrayList<Long> getStartTimes() {
        return startTimes;
    }

    public ArrayList<Long> getEndTimes() {
        return endTimes;
    }
}
