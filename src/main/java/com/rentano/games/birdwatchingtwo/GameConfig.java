/*
 * Supplies per-round settings: how many tiles get each of the three colors on a 4x4, 5x5 or 6x6
 * grid, which palette set to use next, the grid size and fixed speed and limit values.
 * pickSetForGrid draws one count split for the grid at random, and pickRandomColor draws a palette
 * set differing from the one last stored with setCurrentColor.
 */
package com.rentano.games.birdwatchingtwo;

import android.util.Log;

import com.rentano.games.birdwatchingtwo.ColorPalette.ShuffledColorSet;

import java.util.ArrayList;
import java.util.Random;

public class GameConfig {

    /**
     * Holds tile counts, not colors: every set below sums to rows*cols and its first count is
     * strictly the largest.
     */
    public class ColorSet{
        int first, second, third;
        public ColorSet(int first, int second, int third){
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public int getFirst() {
            return first;
        }

        public int getSecond() {
            return second;
        }

        public int getThird() {
            return third;
        }
    }
    private ArrayList<ColorSet> colorSets4;
    private ArrayList<ColorSet> colorSets5;
    private ArrayList<ColorSet> colorSets6;

    /**
     * Written only by setCurrentColor; pickRandomColor reads it but never sets it, so the caller
     * must store each pick for the no-repeat check to apply.
     */
    private ShuffledColorSet currentColor;
    /**
     * Used until setGridSize is called.
     */
    private int gridSize = 10;

    private double minSpeed = 1.0;
    private double midSpeed = 1.5;
    private double maxSpeed = 2.0;
    private double lowLimit = 15;
    private double highLimit = 45;

    private ColorPalette palette = new ColorPalette();

    private Random random = new Random();
    private ShuffledColorSet pickedColor;


        public GameConfig(){
        colorSets4 = new ArrayList<>();
        // 4x4 splits, each summing to 16, e.g. 8+6+2 or 6+5+5.
        colorSets4.add(new ColorSet(8, 6, 2));
        colorSets4.add(new ColorSet(7, 6, 3));
        colorSets4.add(new ColorSet(7, 5, 4));
        colorSets4.add(new ColorSet(6, 5, 5));

        colorSets5 = new ArrayList<>();
        // 5x5 splits sum to 25 and the 6x6 splits below to 36.
        colorSets5.add(new ColorSet(12, 10, 3));
        colorSets5.add(new ColorSet(11, 9, 5));
        colorSets5.add(new ColorSet(10, 8, 7));

        colorSets6 = new ArrayList<>();
        colorSets6.add(new ColorSet(18, 16, 2));
        colorSets6.add(new ColorSet(17, 15, 4));
        colorSets6.add(new ColorSet(16, 14, 6));
        colorSets6.add(new ColorSet(15, 13, 8));
        colorSets6.add(new ColorSet(14, 12, 10));

    }

    /**
     * Any other size, including non-square grids, gets null.
     */
    public ColorSet pickSetForGrid(int rows, int cols){
        ColorSet set = null;
        ArrayList<ColorSet> colorSets;
        if(rows == 4 && cols == 4){
            colorSets = colorSets4;
            set = colorSets.get(random.nextInt(colorSets.size()));
        }
        else if(rows == 6 && cols == 6){
            colorSets = colorSets6;
            set = colorSets.get(random.nextInt(colorSets.size()));
        }
        else if(rows == 5 && cols == 5){
            colorSets = colorSets5;
            set = colorSets.get(random.nextInt(colorSets.size()));
        }
        return set;
    }

    public ShuffledColorSet getCurrentColor() {
        return currentColor;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public void setCurrentColor(ShuffledColorSet currentColor) {
        this.currentColor = currentColor;
    }

    public int getGridSize() {
        return gridSize;
    }


       public ShuffledColorSet pickRandomColor() {
         if(getCurrentColor() != null){
             // Pick again while the new set is identical to the current one
             do {
                 // Sets are compared by their three drawable ids; with fifteen distinct sets the
                 // loop ends once a different one is drawn.
                 pickedColor = palette.getColor(random.nextInt(palette.getColorCount()));
                 Log.d("Updated_Random_color", String.valueOf(pickedColor.getFirst()) + "--" + String.valueOf(pickedColor.getSecond()) + "--" + String.valueOf(pickedColor.getThird()));
                 Log.d("Past_color", String.valueOf( getCurrentColor().getFirst()) + "--" + String.valueOf( getCurrentColor().getSecond()) + "--" + String.valueOf( getCurrentColor().getThird()));
             } while(pickedColor.getFirst() == getCurrentColor().getFirst() && pickedColor.getSecond() == getCurrentColor().getSecond() &&  pickedColor.getThird() == getCurrentColor().getThird());
        } else{
             // No current set yet, so whichever set is drawn is accepted.
             pickedColor = palette.getColor(random.nextInt(palette.getColorCount()));
             Log.d("Random_color", String.valueOf(pickedColor.getFirst()) + "--" + String.valueOf(pickedColor.getSecond()) + "--" + String.valueOf(pickedColor.getThird()));

         }
         return pickedColor;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public double getMidSpeed() {
        return midSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getHighLimit() {
        return highLimit;
    }
}
