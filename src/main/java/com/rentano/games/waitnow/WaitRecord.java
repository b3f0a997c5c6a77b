/*
 * Accumulates per-trial results in seven separate append-only lists: times, durations, correctness
 * flags, answers, seconds, wait times and reaction times. Each add method appends to one list
 * only, so entries line up by trial only if callers add to each list once per trial. The getters
 * return the live lists, so changes made through them change the record.
 */
package com.rentano.games.waitnow;

import java.util.ArrayList;

public class WaitRecord {

    private ArrayList<Long> times = new ArrayList<>();
    private ArrayList<Double> durations = new ArrayList<>();
    private ArrayList<Boolean> correctFlags = new ArrayList<>();
    private ArrayList<String> answers = new ArrayList<>();
    private ArrayList<Double> seconds = new ArrayList<>();
    private ArrayList<Long> waitTimes = new ArrayList<>();
    private ArrayList<Long> reactionTimes = new ArrayList<>();
    public ArrayList<Long> getTimes() {
        return times;
    }

    /**
     * The double cast keeps the fraction, so 2500 is stored as 2.5 and 400 as 0.4.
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

    /**
     * Wait times and reaction times are kept in separate lists, with no link between them beyond
     * their positions.
     */
    public void addWaitTime(Long waitTime) { waitTimes.add(waitTime); }

    public ArrayList<Boolean> getCorrectFlags() {
        return correctFlags;
    }

    public void addReactionTime(Long reactionTime) { reactionTimes.add(reactionTime); }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public ArrayList<Double> getSeconds() {
        return seconds;
    }

    public ArrayList<Long> getWaitTimes() {
        return waitTimes;
    }

    public ArrayList<Long> getReactionTimes() {
        return reactionTimes;
    }
}
