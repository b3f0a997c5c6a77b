/*
 * Collects test results in four independent typed lists, one each for longs, doubles, booleans and
 * strings, each appended in call order through its add method. The getters return the backing
 * lists themselves rather than copies, so callers see later additions and can change the stored
 * results directly.
 */
package com.rentano.games.strooptestoneround;

import java.util.ArrayList;

public class TestResultLists {

    private ArrayList<Long> longValues = new ArrayList<Long>();
    private ArrayList<Double> doubleValues = new ArrayList<Double>();
    private ArrayList<Boolean> booleanValues = new ArrayList<Boolean>();
    private ArrayList<String> stringValues = new ArrayList<String>();

    public ArrayList<Long> getLongValues() {
        return longValues;
    }

    public void addDouble(Double value) {
        doubleValues.add(value);
    }

    public void addLong(Long value) {
        longValues.add(value);
    }

    public void addString(String value) {
        stringValues.add(value);
    }

    public void addBoolean(boolean value) {
        booleanValues.add(value);
    }

    public ArrayList<Double> getDoubleValues() {
        return doubleValues;
    }

    public ArrayList<Boolean> getBooleanValues() {
        return booleanValues;
    }

    public ArrayList<String> getStringValues() {
        return stringValues;
    }
}
