/*
 * Holds the game's tunable settings: the round count, the tile drawable, the per-round time limit
 * in seconds, three level factors and one scoring bonus per level. The constructor derives each
 * bonus once as level3Factor × timeLimit × that level's factor, so the defaults give 30.0, 45.0
 * and 60.0. setRoundCount is the only setter, so changing the round count never alters the
 * bonuses.
 */
package com.rentano.games.squarematchingtwo;

import com.rentano.games.R;

public class GameConfig {

    private int roundCount = 10, baseCellCount = 8, baseRowCount = 6, tileDrawable = R.drawable.correct_tile;
    private double level1Factor = 1.0, level2Factor = 1.5, level3Factor = 2.0, timeLimit = 15.0, level1Bonus, level2Bonus, level3Bonus;

    /**
     * All three bonuses must be computed here, because each getter returns the stored field, which
     * is 0.0 until its compute method has run.
     */
    public GameConfig() {
        computeLevel1Bonus();
        computeLevel2Bonus();
        computeLevel3Bonus();
    }

    public int getRoundCount() {
        return roundCount;
    }

    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    public int getTileDrawable() {
        return this.tileDrawable;
    }

    public double getTimeLimit() {
        return this.timeLimit;
    }

    public double getLevel1Factor() {
        return this.level1Factor;
    }

    public double getLevel2Factor() {
        return this.level2Factor;
    }

    public double getLevel3Factor() {
        return this.level3Factor;
    }

    public double getLevel1Bonus() {
        return this.level1Bonus;
    }

    public void computeLevel1Bonus() {
        this.level1Bonus = this.getLevel3Factor() * this.getTimeLimit() * this.getLevel1Factor();
    }

    public double getLevel2Bonus() {
        return this.level2Bonus;
    }

    public void computeLevel2Bonus() {
        this.level2Bonus = this.getLevel3Factor() * this.getTimeLimit() * this.getLevel2Factor();
    }

    public double getLevel3Bonus() {
        return this.level3Bonus;
    }

    public void computeLevel3Bonus() {
        this.level3Bonus = this.getLevel3Factor() * this.getTimeLimit() * this.getLevel3Factor();
    }
}
