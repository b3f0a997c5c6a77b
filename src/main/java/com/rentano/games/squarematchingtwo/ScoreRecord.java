/*
 * Collects one game's per-round results in three parallel collections. Level labels and highlight
 * wait times are appended once per round shown. Result JSON objects are keyed by round number in a
 * LinkedHashMap, which keeps insertion order so they line up with the lists by index. The getters
 * hand out the live collections.
 */
package com.rentano.games.squarematchingtwo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ScoreRecord {

    private ArrayList<String> levels = new ArrayList<>();
    private LinkedHashMap<Integer, JSONObject> scores = new LinkedHashMap<>();
    private ArrayList<Double> waitTimes = new ArrayList<>();

    public ArrayList<String> getLevels() {
        return levels;
    }

    public void addWaitTime(double val) {
        waitTimes.add(val);
    }

    public void putScore(Integer key, JSONObject obj) {
        scores.put(key, obj);
    }

    public void addLevel(String val) {
        levels.add(val);
    }

    public LinkedHashMap<Integer, JSONObject> getScores() {
        return scores;
    }

    public ArrayList<Double> getWaitTimes() {
        return waitTimes;
    }
}
