/*
 * Collects per-round outcomes in parallel lists that LightingReaction fills round by round and
 * reads by a shared index when building the result. addResult stores Doubles, which getResults
 * returns, in the field named reactionTimes. addReactionTime stores Longs, which getReactionTimes
 * returns, in the field named results.
 */
package com.rentano.games.lightingreaction;

import java.util.ArrayList;

public class RoundLog {
	/**
	 * Filled by addReactionTime and returned by getReactionTimes.
	 */
	private ArrayList<Long> results;
	/**
	 * Filled by addResult and returned by getResults.
	 */
	private ArrayList<Double> reactionTimes;
	private ArrayList<Integer> stopPoints;
	private ArrayList<Long> roundStarts;
	private ArrayList<Long> roundEnds;

	private ArrayList<Integer> startPoints;
	private ArrayList<Boolean> correctFlag;
	private ArrayList<String> actions;
	
	public ArrayList<String> getActions() {
		return actions;
	}
	public ArrayList<Long> getReactionTimes() {
		return results;
	}
	public void addStartPoint(int startPoint){
		startPoints.add(startPoint);
	}
	public void addResult(Double result) {
		reactionTimes.add(result);
	}
	
	public void addReactionTime(Long reactionTime){
		results.add(reactionTime);
	}
	
	public void addAction(String action){
		actions.add(action);
	}
	
	public void addCorrectFlag(boolean flag){
		correctFlag.add(flag);
	}
	
	public ArrayList<Double> getResults() {
		return reactionTimes;
	}
	public void addStopPoint(int stopPoint){
		stopPoints.add(stopPoint);
	}
	
	public void addRoundStart(Long stpDownTime){
		roundStarts.add(stpDownTime);
	}
	
	public ArrayList<Integer> getStartPoints(){
		return startPoints;
	}
	public void addRoundEnd(Long stpUpTime){
		roundEnds.add(stpUpTime);
	}
	public ArrayList<Integer> getStopPoints(){
		return stopPoints;
	}
	
	public ArrayList<Boolean> getCorrectFlags(){
		return correctFlag;
	}
	
	public ArrayList<Long> getRoundStarts() {
		return roundStarts;
	}
	public ArrayList<Long> getRoundEnds() {
		return roundEnds;
	}

	/**
	 * Every list starts empty; the getters return these lists directly, so callers see and can
	 * change the same lists.
	 */
	public RoundLog() {
		roundStarts = new ArrayList<>();
		roundEnds = new ArrayList<>();
		results = new ArrayList<>();
		reactionTimes = new ArrayList<>();
		stopPoints = new ArrayList<>();
		startPoints = new ArrayList<>();
		correctFlag = new ArrayList<>();
		actions = new ArrayList<>();
	}

}
