/*
 * Implemented by an activity to learn when a BlinkTimer blink run ends.
 */
package com.rentano.games.comman;

public interface BlinkCallback {
	public void onBlinkComplete();
}
