/*
 * Collects per-round results in four parallel lists: round time, reaction time, correct flag and
 * level label. Each list is appended by its own method, and the getters return the lists
 * themselves, which callers read by a shared index.
 */
package com.rentano.games.memoryimprovement;

import java.util.ArrayList;

public class RoundRecorder 
{
	private ArrayList<Long> roundTimes = new ArrayList<Long>();
	private ArrayList<Long> reactionTimes = new ArrayList<Long>();
	private ArrayList<Boolean> correctFlags = new ArrayList<Boolean>();
	private ArrayList<String> levels = new ArrayList<String>();

	public ArrayList<Long> getReactionTimes() {
		return reactionTimes;
	}
	public void addReactionTime(Long reactionTime) {
		reactionTimes.add(reactionTime);
	}
	/**
	 * The activity adds the level when a round starts and adds the other three values when the
	 * round ends.
	 */
	public void addLevel(String level) {
		levels.add(level);
	}

	public void addCorrectFlag(boolean status) {
		correctFlags.add(status);
	}
	public ArrayList<Long> getRoundTimes() {
		return roundTimes;
	}
	
	public void addRoundTime(Long roundTime) {
		roundTimes.add(roundTime);
	}
	public ArrayList<Boolean> getCorrectFlags() {
		return correctFlags;
	}
	public ArrayList<String> getLevels() {
		return levels;
	}

}
