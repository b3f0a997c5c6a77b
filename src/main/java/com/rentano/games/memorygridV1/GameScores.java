/*
 * Collects one game's per-round data: a level label and a highlight wait time appended as each
 * round starts, and each round's score JSON keyed by round number. The getters return the live
 * collections themselves.
 */
package com.rentano.games.memorygridV1;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class GameScores {
	private ArrayList<String> levels=new ArrayList<String>();
	/**
	 * Insertion order is kept, so iteration yields scores in the order rounds stored them.
	 */
	private LinkedHashMap<Integer,JSONObject> roundScores = new LinkedHashMap<Integer,JSONObject>();
	private ArrayList<Double> waitTimes=new ArrayList<Double>();
	public ArrayList<String> getLevels(){
		return levels;
	}
	public void addHighlightWaitTime(double time){
		waitTimes.add(time);
	}
	public void putRoundScore(Integer roundNumber,JSONObject object){
		roundScores.put(roundNumber, object);
	}
	public void addLevel(String string){
		levels.add(string);
	}
	public LinkedHashMap<Integer,JSONObject> getRoundScores(){
		return roundScores;
	}
	public ArrayList<Double> getWaitTimes(){
		return waitTimes;
	}
}
