/*
 * Pairs an int count with a list of Integer values, both set by the constructor; the getters
 * return the stored count and the same list object passed in.
 */
package com.rentano.games.memoryimprovement;

import java.util.ArrayList;

public class CountedIntList {

    int count;
    ArrayList<Integer> values = new ArrayList<Integer>();

    public CountedIntList(int count, ArrayList<Integer> values) {
        this.count = count;
        this.values = values;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<Integer> getValues() {
        return values;
    }
}
