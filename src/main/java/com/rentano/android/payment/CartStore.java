/*
 * Holds a process-wide map of cart entries as JSON keyed by id. The first entry for an id wins,
 * and removing a missing id does nothing. getItemList and getItemIds each return a new list built
 * from the map, so changing those lists does not change the store.
 */
package com.rentano.android.payment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CartStore {

    HashMap<String, JSONObject> items = new HashMap<String, JSONObject> ();
    static CartStore instance = null;

    CartStore() {

    }

    public static CartStore getInstance() {
        if(instance == null) {
            instance = new CartStore();
        }
        return instance;
    }

    public void removeItem(String id){
        if(items.get(id) != null){
            items.remove(id);
        }
    }

    public void addItem(JSONObject json , String id) {
        if(items.get(id) == null){
            items.put(id , json);
        }
    }

    public ArrayList<JSONObject> getItemList(){
        return new ArrayList<JSONObject> (items.values());
    }

    public ArrayList<String> getItemIds(){
        return new ArrayList<String> (items.keySet());
    }

    public void clearItems(){
        items.clear();
    }

}
