/*
 * Keeps one process-wide map of cart entries keyed by id, each stored as raw JSON; PaymentManager
 * reads it through getItemList when it builds order requests. addItem keeps the first entry for an
 * id and ignores later ones, so replacing an entry needs removeItem first. getItemList returns a
 * new list in the map's iteration order, so changing that list does not change the cart.
 */
package com.rentano.android.booknow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CartItems {

    HashMap<String, JSONObject> items = new HashMap<String, JSONObject> ();
    static CartItems instance = null;

    CartItems() {

    }

    public static CartItems getInstance() {
        if(instance == null) {
            instance = new CartItems();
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

    public boolean isEmpty(){
        return items.keySet().size() == 0 ?true:false;
    }

    public void clearItems(){
        items.clear();
    }

}
