/*
 * Holds a fixed list of look-alike character pairs, and picks at random which member of each pair
 * comes first when the pair is built. Callers walk the pairs by index, using the count and the two
 * letter getters.
 */
package com.rentano.games.impossibleletter;

import java.util.ArrayList;
import java.util.Random;

public class ConfusableLetters {

	private ArrayList<LetterPair> pairs = new ArrayList<>();
	private Random random = new Random();

	private class LetterPair {
		private String first, second;

		public LetterPair(String one, String two) {
			// A coin flip picks the order, so for ("p","q") getFirst gives "p" or "q" with equal
			// chance, and the order stays fixed afterwards.
			if (random.nextInt(2) == 0) {
				first = one;
				second = two;
			} else {
				first = two;
				second = one;
			}
		}

		public String getFirst() {
			return first;
		}

		public String getSecond() {
			return second;
		}
	}

	public ConfusableLetters() {

		pairs.add(new LetterPair("p", "q"));
		pairs.add(new LetterPair("m", "w"));
		pairs.add(new LetterPair("m", "n"));
		pairs.add(new LetterPair("0", "o"));
		pairs.add(new LetterPair("q", "9"));
		pairs.add(new LetterPair("b", "6"));
		pairs.add(new LetterPair("8", "3"));
		pairs.add(new LetterPair("w", "v"));
		pairs.add(new LetterPair("l", "1"));
		pairs.add(new LetterPair("B", "8"));
		pairs.add(new LetterPair("e", "c"));
		pairs.add(new LetterPair("b", "d"));
		pairs.add(new LetterPair("a", "e"));
		
	}

	public int getPairCount() {
		return pairs.size();
	}

	public String getFirstLetter(int index) {
		// An index at or past the end gives null instead of throwing.
		return index < pairs.size() ? pairs.get(index).getFirst() : null;
	}

	public String getSecondLetter(int index) {
		return index < pairs.size() ? pairs.get(index).getSecond() : null;
	}
}
