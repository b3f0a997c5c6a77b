package com.rentano.android.events;

import java.util.Observable;

/**
 * Tells observers the app's play state changed (a practice result was saved). update() receives a null argument.
 */
public class AppStateNotifier extends Observable {

    static AppStateNotifier instance = null;

    public static AppStateNotifier getInstance() {
        if (instance == null)
            instance = new AppStateNotifier();
        return instance;
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }
}
