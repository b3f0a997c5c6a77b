/*
 * Tracks a ticket quantity per id in a shared singleton and notifies observers with the id after
 * each increment or decrement. PaymentManager reads getCount for each cart entry's qty.
 */
package com.rentano.android.booknow;

import java.util.HashMap;
import java.util.Observable;

public class TicketCounter extends Observable {

    HashMap<String, Integer> counts = new HashMap<String, Integer> ();
    static TicketCounter instance = null;

    TicketCounter() {

    }

    public static TicketCounter getInstance() {
        if(instance == null) {
            instance = new TicketCounter();
        }
        return instance;
    }

    /**
     * An unknown id is stored as 0 before the method returns, so even a read adds a map entry.
     */
    public int getCount(String id) {
		Integer count = counts.get(id);
		if(count == null) {
			count = 0;
			counts.put(id, count);
		}
		return count;
	}

	/**
	 * Counts never go below 0. Observers are still notified with the id when the count was already
	 * 0 and did not change.
	 */
	public int decrement(String id) {
		Integer count = counts.get(id);
		if(count == null) {
			count = 0;
			counts.put(id, count);
		}
		else {
			int x = count;
			if (x > 0) {
				count = x - 1;
				counts.put(id, count);
			}
		}
		setChanged();
        notifyObservers(id);
		return count;
	}

    /**
     * Each key is set to 0 and announced before the map is emptied, so observers reading during
     * the loop see 0. setChanged is repeated because notifyObservers clears the flag. Observers
     * must not add new ids during this loop, because a new key during keySet iteration is a
     * structural change that the iterator rejects.
     */
    public void clearAll(){
        for(String key : counts.keySet()){
            setChanged();
            counts.put(key, 0);
            notifyObservers(key);
        }
        counts.clear();
    }

	public int increment(String id) {
		Integer count = counts.get(id);
		if(count == null) {
			count = 1;
			counts.put(id, count);
		}
		else {
			int x = count;
			count = x + 1;
			counts.put(id, count);
		}

		setChanged();
        notifyObservers(id);
		return count;
	}

	/**
	 * Unlike clearAll, this sends no notification, and an id not yet in the map stays absent.
	 */
	public void resetCount(String id){
		Integer count = counts.get(id);
		if(count != null) {
			count = 0;
			counts.put(id, count);
		}
	}



}
