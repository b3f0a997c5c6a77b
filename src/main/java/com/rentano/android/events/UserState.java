/*
 * Shared observable holding a user-facing message, which starts as an empty string, and a
 * visibility flag. The private constructor means instances come only from getInstance. setMessage
 * and setVisible store the value and notify at once. The four notify methods broadcast with no
 * argument and change nothing, so observers must read getMessage or isVisible to react.
 */
package com.rentano.android.events;

import java.util.Observable;

public class UserState extends Observable {


    static UserState instance = null;
    String message = "";
    boolean visible;

    public static UserState getInstance(){
        if(instance == null)
            instance = new UserState();
        return instance;
    }

    private UserState(){}

    public void setMessage(String message) {
        this.message = message;
        setChanged();
        notifyObservers();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setChanged();
        notifyObservers();
    }

    public boolean isVisible() {
        return visible;
    }

    public String getMessage() {
        return message;
    }

    public void notifyMessageChanged(){
        setChanged();
        notifyObservers();
    }


    public void notifyVisibilityChanged(){
        setChanged();
        notifyObservers();
    }

    public void notifyRefresh(){
        setChanged();
        notifyObservers();
    }

    public void notifyReset(){
        setChanged();
        notifyObservers();
    }
}
