/*
 * Process-wide holder for three JSON replies that a screen fills after reloading, plus an
 * Observable hook. Writers call the setters and then notifyChanged, and registered observers read
 * the new values back through the getters.
 */
package com.rentano.android.history;

import java.util.Observable;

import org.json.JSONObject;

public class PurchaseDataStore extends Observable {

    public static  PurchaseDataStore instance=null;

    JSONObject purchasedList,history,recentResults;

    public static PurchaseDataStore getInstance(){
        if(instance==null){
            instance=new PurchaseDataStore();
        }
        return instance;
    }

    public void setPurchasedList(JSONObject purchasedList){
        this.purchasedList=purchasedList;
    }
    public JSONObject getPurchasedList(){
        return  purchasedList;
    }
    public void setHistory(JSONObject history){
        this.history=history;
    }
    public JSONObject getHistory(){
        return history;
    }

    public void setRecentResults(JSONObject recentResults){
        this.recentResults=recentResults;
    }
    public JSONObject getRecentResults(){
        return recentResults;
    }

    public void notifyChanged(){
        // setChanged must come first because Observable.notifyObservers only calls observers while
        // the changed flag is set, and then clears it.
        setChanged();
        super.notifyObservers();
    }
}
