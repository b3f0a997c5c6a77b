/*
 * Keeps one shared count per item id for the cart, created on the first getInstance call. Each
 * increment, decrement and reset, and each key during clearAll, marks the instance changed and
 * notifies Observable listeners, passing the affected id as the argument. CartUiHelper reads
 * getCount as the qty of each checkout row.
 */
package com.rentano.android.payment;

import java.util.HashMap;
import java.util.Observable;

public class CartManager extends Observable {

    /**
     * Item id to quantity. decrement never takes a value below zero, and getCount stores 0 for any
     * id it has not seen yet.
     */
    HashMap<String, Integer> counts = new HashMap<>();
    static CartManager instance = null;

    CartManager() {
    }

    public static CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    public int getCount(String itemId) {
        Integer count = counts.get(itemId);
        if (count == null) {
            count = 0;
            counts.put(itemId, count);
        }
        return count;
    }

    /**
     * Floors the count at zero: 2 becomes 1, and 0 stays 0. Observers are notified even when
     * nothing changed.
     */
    public int decrement(String itemId) {
        Integer count = counts.get(itemId);
        if(count == null) {
            count = 0;
            counts.put(itemId, count);
        }else if(count > 0) {
            count --;
            counts.put(itemId, count);
        }
        setChanged();
        notifyObservers(itemId);
        return count;
    }

    /**
     * Each key is set to 0 and announced one at a time before the map is emptied, so observers
     * that react to the id still read a count of 0.
     */
    public void clearAll() {
        for(String key: counts.keySet()) {
            setChanged();
            counts.put(key, 0);
            notifyObservers(key);
        }
        counts.clear();
    }
    /**
     * Sums only positive counts, for example {a:2, b:0} gives 2.
     */
    public int getTotalCount() {
        int count = 0;
        for(String key: counts.keySet()) {
            Integer ticketCount =  counts.get(key);
            if (ticketCount> 0){
                count = count + ticketCount;
            }
        }
        return count;
    }

    public int increment(String itemId) {
        Integer count = counts.get(itemId);
        if(count == null) {
            count = 1;
            counts.put(itemId, count);
        }else{
            count ++;
            counts.put(itemId, count);
        }
        setChanged();
        notifyObservers(itemId);
        return count;
    }

    public void resetCount(String itemId) {
        Integer count = counts.get(itemId);
        if(count != null) {
            count = 0;
            counts.put(itemId, count);
        }
        setChanged();
        notifyObservers(itemId);
    }
}
