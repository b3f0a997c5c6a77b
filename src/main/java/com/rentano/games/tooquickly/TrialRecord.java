/*
 * Accumulates per-trial results in five separate append-only lists: times, durations, correctness
 * flags, answers and seconds. Each add method touches one list only, and the getters return the
 * live lists.
 */
package com.rentano.games.tooquickly;

import java.util.ArrayList;

public class TrialRecord {

    private ArrayList<Long> times = new ArrayList<>();
    private ArrayList<Double> durations = new ArrayList<>();
    private ArrayList<Boolean> correctFlags = new ArrayList<>();
    private ArrayList<String> answers = new ArrayList<>();
    private ArrayList<Double> seconds = new ArrayList<>();
    public ArrayList<Long> getTimes() {
        return times;
    }

    /**
     * The cast makes the division floating-point, so an int such as 1250 is stored as 1.25 and 999
     * as 0.999 rather than 0.
     */
    public void addSeconds(int seconds) {
        this.seconds.add(seconds / (double) 1000);
    }

    public void addDuration(Double duration) {
        durations.add(duration);
    }

    public void addTime(Long time) {
        times.add(time);
    }

    public void addAnswer(String answer) {
        answers.add(answer);
    }

    public void addCorrect(boolean answer) {
        correctFlags.add(answer);
    }

    public ArrayList<Double> getDurations() {
        return durations;
    }

    public ArrayList<Boolean> getCorrectFlags() {
        return correctFlags;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public ArrayList<Double> getSeconds() {
        return seconds;
    }
}
