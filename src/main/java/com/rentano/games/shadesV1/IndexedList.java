package com.rentano.games.shadesV1;

import java.util.ArrayList;

/**
 * Holds an index together with a list of integers
 */
public class IndexedList {

    ArrayList<Integer> items = new ArrayList<Integer>();
    int index;

    /**
     * Keeps the caller's list itself, not a copy. The initial empty list is discarded.
     */
    public IndexedList(int index, ArrayList<Integer> items) {

        this.index = index;
        this.items = items;
    }

    public int getIndex() {

        return index;
    }

    public ArrayList<Integer> getItems() {
        return items;
    }
}
