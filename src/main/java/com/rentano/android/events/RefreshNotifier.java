/*
 * Shared observable with no state of its own; notifyChanged marks it changed and notifies every
 * registered observer with no argument.
 */
package com.rentano.android.events;

import java.util.Observable;

public class RefreshNotifier extends Observable {

    public static RefreshNotifier instance = null;

    public static RefreshNotifier getInstance(){
        if(instance == null)
            instance = new RefreshNotifier();
        return instance;
    }

    public RefreshNotifier(){}

    public void notifyChanged(){
        setChanged();
        notifyObservers();
    }
}
