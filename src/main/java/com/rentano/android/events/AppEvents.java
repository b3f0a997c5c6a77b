package com.rentano.android.events;

import java.util.Observable;

/**
 * Tells observers the identity documents changed (a form was sent, the lobby reloaded); they reload. update() receives a null argument.
 */
public class AppEvents extends Observable {

    static AppEvents instance = null;

    public static AppEvents getInstance() {
        if (instance == null)
            instance = new AppEvents();
        return instance;
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }
}
