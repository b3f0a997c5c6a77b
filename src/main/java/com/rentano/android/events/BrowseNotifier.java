package com.rentano.android.events;

import java.util.Observable;

/**
 * Asks the main screen to show the lobby ("Browse tournaments"). update() receives a null argument.
 */
public class BrowseNotifier extends Observable {

    static BrowseNotifier instance = null;

    public static BrowseNotifier getInstance() {
        if (instance == null)
            instance = new BrowseNotifier();
        return instance;
    }

    public void notifyBrowse() {
        setChanged();
        notifyObservers();
    }
}
