/*
 * Collects round results in append-only lists of longs, doubles, booleans, strings, hit times and
 * miss times. The getters return the lists themselves, so callers see later additions and can
 * change the stored data.
 */
package com.rentano.games.birdwatchingtwo;

import java.util.ArrayList;

public class ResultLog {

      /**
       * The lists are independent: nothing here keeps their lengths in step.
       */
      private ArrayList<Long> longs = new ArrayList<>();
      private ArrayList<Double> doubles = new ArrayList<>();
      private ArrayList<Boolean> booleans = new ArrayList<>();
      private ArrayList<String> strings = new ArrayList<>();
      private ArrayList<Long> hitTimes = new ArrayList<>();
      private ArrayList<Long> missTimes = new ArrayList<>();

    public ArrayList<Long> getLongs() {
        return longs;
    }

    public void addDouble(Double val1){
          doubles.add(val1);
    }

    public void addLong(Long val1){
        longs.add(val1);
    }

    public void addString(String val1){
        strings.add(val1);
    }

    public void addBoolean(boolean val1){
        booleans.add(val1);
    }

    public ArrayList<Double> getDoubles() {
        return doubles;
    }

    public void addHitTime(Long val){
        hitTimes.add(val);
    }
    public ArrayList<Boolean> getBooleans() {
        return booleans;
    }
    public void addMissTime(Long val){
        missTimes.add(val);
    }
    public ArrayList<String> getStrings() {
        return strings;
    }

    public ArrayList<Long> getHitTimes() {
        return hitTimes;
    }

    public ArrayList<Long> getMissTimes() {
        return missTimes;
    }
}
