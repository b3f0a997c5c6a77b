/*
 * Observable holder of a count that starts at 1, reached through the shared instance getInstance
 * creates on first call; it has no setter and never notifies observers.
 */
package com.rentano.android.events;

import java.util.Observable;

public class CounterState extends Observable {

    public static CounterState instance = null;

    int count = 1;

    public static CounterState getInstance(){
        if(instance == null)
            instance = new CounterState();
        return instance;
    }

    public CounterState() {
    }

    public int getCount() {
        return count;
    }
}
