/*
 * Collects per-round reaction times, scores and right-or-wrong results in three lists, appended in
 * call order. The getters hand back the lists themselves, so callers see and can change the stored
 * data.
 */
package com.rentano.games.highandlowtwo;

import java.util.ArrayList;

public class RoundResults {


	private ArrayList<Long> reactionTimes = new ArrayList<Long>();

	private ArrayList<Double> scores = new ArrayList<Double>();

	private ArrayList<Boolean> results = new ArrayList<Boolean>();




	public ArrayList<Long> getReactionTimes() {

		return reactionTimes;
	}

	public RoundResults()
	{

	}


	public void addScore(Double score)
	{
		scores.add(score);
	}


	public void addReactionTime(Long loc)
	{
		reactionTimes.add(loc);
	}

	public void addResult(boolean loc)
	{
		results.add(loc);
	}




	public ArrayList<Double> getScores() {

		return scores;
	}

	public ArrayList<Boolean> getResults() {

		return results;
	}

}
