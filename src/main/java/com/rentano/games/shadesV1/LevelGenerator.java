/*
 * Supplies per-level settings for the shades game: three fixed tables of three-count
 * configurations keyed by grid size, factor and angle constants read through getters, and a color
 * picker that draws from a ScreenPool. pickLevelConfig chooses a random entry from the table for a
 * square grid of side 4, 5 or 6. pickNewColor avoids repeating the last color set only once
 * setPastColor has been called; until then any set may come back, and it never updates pastColor
 * itself.
 */
package com.rentano.games.shadesV1;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class LevelGenerator {

    /**
     * Starts at 10; only setLevel and getLevel read or write it.
     */
    private int level = 10;
    private ScreenPool.ColorTriple pastColor;
    private ScreenPool.ColorTriple randomColor;
    private ScreenPool screenPool;
    /**
     * Fixed values handed out by getMinFactor, getMidFactor and getMaxFactor; nothing in this
     * class changes them.
     */
    private double minFactor = 1;
    private double midFactor = 1.5;
    private double maxFactor = 2;

    private ArrayList<LevelConfig> easyConfigs;

    private ArrayList<LevelConfig> mediumConfigs;

    private ArrayList<LevelConfig> hardConfigs;

    /**
     * Bounds returned by getMinAngle and getMaxAngle, fixed at 15 and 45.
     */
    private double minAngle = 15;
    private double maxAngle = 45;
    private Random random;

    public LevelGenerator() {

        screenPool = new ScreenPool();

        easyConfigs = new ArrayList<>();

        // Easy set for a 4x4 grid: each triple sums to the 16 tiles (8+6+2, 7+6+3, 7+5+4, 6+5+5),
        // so every tile gets one of three colors.
        easyConfigs.add(new LevelConfig(8, 6, 2));
        easyConfigs.add(new LevelConfig(7, 6, 3));
        easyConfigs.add(new LevelConfig(7, 5, 4));
        easyConfigs.add(new LevelConfig(6, 5, 5));


        random = new Random();
        mediumConfigs = new ArrayList<>();

        // Medium set for 5x5: each triple sums to 25, for example 11+9+5.
        mediumConfigs.add(new LevelConfig(12, 10, 3));
        mediumConfigs.add(new LevelConfig(11, 9, 5));
        mediumConfigs.add(new LevelConfig(10, 8, 7));


        hardConfigs = new ArrayList<>();

        // Hard set for 6x6: each triple sums to 36, for example 14+12+10.
        hardConfigs.add(new LevelConfig(18, 16, 2));
        hardConfigs.add(new LevelConfig(17, 15, 4));
        hardConfigs.add(new LevelConfig(16, 14, 6));
        hardConfigs.add(new LevelConfig(15, 13, 8));
        hardConfigs.add(new LevelConfig(14, 12, 10));

    }

    public ScreenPool.ColorTriple getPastColor() {
        return pastColor;
    }


    public LevelConfig pickLevelConfig(int gridSize1, int gridSize2) {
        // Only square grids of side 4, 5 or 6 match; any other pair, including 4 by 5, falls
        // through to null, so callers must handle a null result. The index comes from
        // nextInt(size), which is always within the list.
        if (gridSize1 == 4 && gridSize2 == 4)
            return easyConfigs.get(random.nextInt(easyConfigs.size()));
        else if (gridSize1 == 6 && gridSize2 == 6)
            return hardConfigs.get(random.nextInt(hardConfigs.size()));
        else if (gridSize1 == 5 && gridSize2 == 5)
            return mediumConfigs.get(random.nextInt(mediumConfigs.size()));
        return null;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPastColor(ScreenPool.ColorTriple pastColor) {
        this.pastColor = pastColor;
    }

    public int getLevel() {
        return level;
    }

    // Picks a random color set that differs from the previous one, if any.
    public ScreenPool.ColorTriple pickNewColor() {
        // The loop redraws until at least one of the three colors differs from pastColor; the
        // comparison is by value, so a different object holding the same three colors is still
        // rejected.
        if (getPastColor() != null) {
            do {
                randomColor = screenPool.getScreen(random.nextInt(screenPool.getScreenCount()));
                Log.d("Updated_Random_color", String.valueOf(randomColor.getColorA()) + "--" + String.valueOf(randomColor.getColorB()) + "--" + String.valueOf(randomColor.getColorC()));
                Log.d("Past_color", String.valueOf(getPastColor().getColorA()) + "--" + String.valueOf(getPastColor().getColorB()) + "--" + String.valueOf(getPastColor().getColorC()));
            } while (randomColor.getColorA() == getPastColor().getColorA() && randomColor.getColorB() == getPastColor().getColorB() && randomColor.getColorC() == getPastColor().getColorC());
        } else {
            randomColor = screenPool.getScreen(random.nextInt(screenPool.getScreenCount()));
            Log.d("Random_color", String.valueOf(randomColor.getColorA()) + "--" + String.valueOf(randomColor.getColorB()) + "--" + String.valueOf(randomColor.getColorC()));
        }
        // The result is also kept in randomColor; the caller must pass it to setPastColor for the
        // next call to avoid it.
        return randomColor;

    }

    public double getMinAngle() {
        return minAngle;
    }

    public double getMinFactor() {
        return minFactor;
    }

    public double getMidFactor() {
        return midFactor;
    }

    public double getMaxFactor() {
        return maxFactor;
    }

    public double getMaxAngle() {
        return maxAngle;
    }

    /**
     * Inner, non-static, so it is created through a LevelGenerator instance; its fields are
     * package-private and set only by the constructor.
     */
    public class LevelConfig {

        int firstCount;
        int secondCount;
        int thirdCount;

        /**
         * getFirst, getSecond and getThird return firstCount, secondCount and thirdCount in that order.
         */
        public LevelConfig(int firstCount, int secondCount, int thirdCount) {
            this.firstCount = firstCount;
            this.secondCount = secondCount;
            this.thirdCount = thirdCount;
        }

        public int getFirst() {
            return firstCount;
        }

        public int getSecond() {
            return secondCount;
        }

        public int getThird() {
            return thirdCount;
        }


    }
}
