package com.rentano.games.impossibleletter;

/**
 * Defaults give 10 rounds on a 4 x 5 grid with 15 seconds per round. Only the seconds per round
 * change, from the time_round extra.
 */
public class GameSettings {
    private int roundCount = 10;
    private int timePerRound = 15;
    private int rows = 4;
    private int columns = 5;

    public int getRoundCount() {
        return roundCount;
    }

    public int getTimePerRound() {
        return timePerRound;
    }

    public void setTimePerRound(int timePerRound) {
        this.timePerRound = timePerRound;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }
}
