/*
 * Shared observable holding one boolean. setFlag only stores it and notifies no one; observers
 * learn of a change only when notifyChanged is called, so set the flag first, then notify.
 */
package com.rentano.android.events;

import java.util.Observable;

public class ToggleState extends Observable {

    static ToggleState instance = null;
    boolean flag = false;

    public static ToggleState getInstance() {
        if(instance == null)
            instance = new ToggleState();
        return instance;
    }

    public ToggleState() {
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public boolean isFlag() {
        return flag;
    }
}
