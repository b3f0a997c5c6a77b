/*
 * Holds game settings with defaults of level 5 and a time limit of 180; only the level can be
 * changed.
 */
package com.rentano.games.memoryimprovement;

public class GameConfig {

    private int level = 5;
    private long timeLimit = 180l;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

}
