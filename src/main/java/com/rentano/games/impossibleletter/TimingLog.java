/*
 * Keeps two append-only lists, timestamps and boolean flags, that fill independently. The getters
 * return the live lists, so changes made by callers change this log.
 */
package com.rentano.games.impossibleletter;

import java.util.ArrayList;

public class TimingLog {

	private ArrayList<Long> timestamps = new ArrayList<Long>();
	private ArrayList<Boolean> flags = new ArrayList<Boolean>();
	
	public ArrayList<Long> getTimestamps(){
		return timestamps;
	}
	
	public void addTimestamp(Long timestamp){
		timestamps.add(timestamp);
	}
	
	public void addFlag(boolean flag){
		flags.add((Boolean)flag);
	}
	
	public ArrayList<Boolean> getFlags(){
		return flags;
	}
	
}
