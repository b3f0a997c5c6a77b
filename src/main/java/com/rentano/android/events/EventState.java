/*
 * Shared observable for app events. notifyWithPayload closes the global progress dialog and sends
 * a payload object to observers. setEnabled stores a flag and notifies with no argument. data and
 * ready change without notifying anyone.
 */
package com.rentano.android.events;

import com.rentano.android.utils.DialogHelper;

import java.util.Observable;

public class EventState extends Observable {

    public static EventState instance = null;
    String data;
    boolean ready;
    boolean enabled;

    public static EventState getInstance(){
        if(instance == null)
            instance = new EventState();
        return instance;
    }

    public EventState(){}

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * changed flag is set; each observer receives the payload as its update argument.
     */
    public void notifyWithPayload(Object payload){
        DialogHelper.getInstance().dismissProgressDialog();
        setChanged();
        notifyObservers(payload);
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getData() {
        return data;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setChanged();
        notifyObservers();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
