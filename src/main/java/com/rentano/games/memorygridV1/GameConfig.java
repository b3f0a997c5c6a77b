/*
 * Holds the memory grid game's fixed settings (round count, correct-tile drawable, touch timeout
 * and three level multipliers) and derives one bonus score per level from them. The constructor
 * runs the three compute methods once. Each one multiplies the level-three multiplier by the
 * timeout and by its own level's multiplier, and stores the product for the matching getter to
 * return. Only totalRounds has a setter, and it plays no part in the scores.
 */
package com.rentano.games.memorygridV1;

import com.rentano.games.R;

public class GameConfig {

    private int totalRounds = 10;
    private int defaultLevelTwoRounds = 8;
    private int defaultLevelThreeRounds = 6;
    private int correctTileDrawable = R.drawable.correct_tile;
    private double levelOneMultiplier = 1.0;
    private double levelTwoMultiplier = 1.5;
    private double levelThreeMultiplier = 2.0;
    /**
     * Touch-phase timeout in seconds; the game screen multiplies it by 1e9 to compare it with
     * nanosecond timings.
     */
    private double timeoutSeconds = 15;
    private double levelOneScore;
    private double levelTwoScore;
    private double levelThreeScore;

    /**
     * With the defaults the scores come out as 2.0*15*1.0 = 30, 2.0*15*1.5 = 45 and 2.0*15*2.0 =
     * 60.
     */
    public GameConfig(){
        computeLevelOneScore();
        computeLevelTwoScore();
        computeLevelThreeScore();
    }
    public int getTotalRounds() {
        return totalRounds;
    }

    public void setTotalRounds(int totalRounds) {
        this.totalRounds = totalRounds;
    }

    public int getCorrectTileDrawable(){
        return correctTileDrawable;
    }

    public double getTimeoutSeconds(){
        return timeoutSeconds;
    }
    public double getLevelOneMultiplier(){
        return levelOneMultiplier;
    }
    public double getLevelTwoMultiplier(){
        return levelTwoMultiplier;
    }
    public double getLevelThreeMultiplier(){
        return levelThreeMultiplier;
    }
    public double getLevelOneScore(){
        return levelOneScore;
    }
    public void computeLevelOneScore(){
        levelOneScore = getLevelThreeMultiplier()*getTimeoutSeconds()*getLevelOneMultiplier();
    }
    public double getLevelTwoScore(){
        return levelTwoScore;
    }
    public void computeLevelTwoScore(){

        levelTwoScore =  getLevelThreeMultiplier()*getTimeoutSeconds()*getLevelTwoMultiplier();

    }
    public double getLevelThreeScore(){
        return levelThreeScore;
    }
    public void computeLevelThreeScore(){
        // The level-three multiplier appears twice here, once as the shared factor and once as
        // this level's own.
        levelThreeScore = getLevelThreeMultiplier()*getTimeoutSeconds()*getLevelThreeMultiplier();
    }

}
