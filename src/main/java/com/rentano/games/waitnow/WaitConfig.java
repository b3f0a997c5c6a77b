/*
 * Holds settings for a waiting game: a settable trial count, two speed values, a level count and
 * three delays, in units the class does not state.
 */
package com.rentano.games.waitnow;

public class WaitConfig {

    private int trials = 10;
    private float moveSpeed = 1f/2f;
    private float maxSpeed = 2f;
    private int levelCount = 5;
    private double baseDelay = 5;
    /**
     * Field initializers run in declaration order, so baseDelay must stay above these two, which
     * copy it at construction to give 5 and 6.
     */
    private double initialDelay = baseDelay;
    private double extendedDelay = baseDelay + 1;

    public int getLevelCount() {
        return levelCount;
    }

    public void setTrials(int trials) { this.trials = trials; }

    public int getTrials() {
        return trials;
    }

    public float getMoveSpeed() {
        return moveSpeed;
    }

    public float getMaxSpeed() { return maxSpeed; }

    public double getBaseDelay() { return baseDelay; }

    public double getInitialDelay() { return initialDelay; }

    public double getExtendedDelay() { return extendedDelay; }
}
