/*
 * Collects per-trial results of a Stroop round in four separate append-only lists: times, elapsed
 * times, correctness flags and answer strings. Each add method appends to one list only, so the
 * lists line up by trial only if callers add to each once per trial. The getters return the live
 * lists, so changes made through them change the record.
 */
package com.rentano.games.strooptesttworound;

import java.util.ArrayList;

public class StroopRoundRecord {

    private ArrayList<Long> times = new ArrayList<>();
    private ArrayList<Long> elapsedTimes = new ArrayList<>();
    private ArrayList<Boolean> correctFlags = new ArrayList<>();
    private ArrayList<String> answers = new ArrayList<>();

    public ArrayList<Long> getTimes() {
        return times;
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

    public ArrayList<Long> getElapsedTimes() {
        return elapsedTimes;
    }

    public void addElapsedTime(Long time) {
        elapsedTimes.add(time);
    }

    public ArrayList<Boolean> getCorrectFlags() {
        return correctFlags;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }
}
