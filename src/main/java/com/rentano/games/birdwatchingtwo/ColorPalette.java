/*
 * Holds fifteen fixed sets of three tile drawables, loaded on first use, and hands them out by
 * index. Each set is stored as a ShuffledColorSet whose order of the three drawables is drawn once
 * at construction, so a set keeps that order for as long as the palette lives.
 */
package com.rentano.games.birdwatchingtwo;

import com.rentano.games.R;

import java.util.ArrayList;
import java.util.Random;

public class ColorPalette {
    /**
     * Inner, non-static class so it can use the palette's random; it can only be created through a
     * ColorPalette.
     */
    public class ShuffledColorSet{
        private int first;
        private int second;
        private int third;

        public ShuffledColorSet(int color1, int color2, int color3){
            // Only three of the six orders can result: (1,2,3), (2,3,1) and (3,2,1).
            int choice = random.nextInt(3);
            if(choice == 0){
                first = color1;
                second = color2;
                third = color3;
            } else if(choice == 1){
                first = color2;
                second = color3;
                third = color1;
            } else if(choice == 2){
                first = color3;
                second = color2;
                third = color1;
            }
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
    private ArrayList<ShuffledColorSet> colorSets = new ArrayList<>();
    private Random random = new Random();

    /**
     * Clearing first keeps a reload from doubling the list.
     */
    private void loadColors(){
        colorSets.clear();
        addColor(R.drawable.screen_1_green, R.drawable.screen_1_grey, R.drawable.screen_1_red);
        addColor(R.drawable.screen_2_green,R.drawable.screen_2_pink, R.drawable.screen_2_yellow);
        addColor(R.drawable.screen_11_orange, R.drawable.screen_11_lightgreen, R.drawable.screen_11_blue);
        addColor(R.drawable.screen_3_orange,R.drawable.screen_3_skin, R.drawable.screen_3_violet);
        addColor(R.drawable.screen_4_blue, R.drawable.screen_4_green, R.drawable.screen_4_white);
        addColor(R.drawable.screen_12_yellow,R.drawable.screen_12_red, R.drawable.screen_12_purple);
        addColor(R.drawable.screen_5_blue, R.drawable.screen_5_green, R.drawable.screen_5_pink);
        addColor(R.drawable.screen_6_purple, R.drawable.screen_6_red, R.drawable.screen_6_yellow);
        addColor(R.drawable.screen_13_green,R.drawable.screen_13_pink, R.drawable.screen_13_paleblue);
        addColor(R.drawable.screen_7_blue, R.drawable.screen_7_pink, R.drawable.screen_7_purple);
        addColor(R.drawable.screen_8_blue, R.drawable.screen_8_purple, R.drawable.screen_8_skin);
        addColor(R.drawable.screen_14_yellow,R.drawable.screen_14_purple, R.drawable.screen_14_lightblue);
        addColor(R.drawable.screen_9_green, R.drawable.screen_9_purple, R.drawable.screen_9_red);
        addColor(R.drawable.screen_10_blue,R.drawable.screen_10_red, R.drawable.screen_10_yellow);
        addColor(R.drawable.screen_15_pink, R.drawable.screen_15_orange, R.drawable.screen_15_lightblue);
    }

    public int getColorCount(){
        // Loading is keyed on an empty list, so sets added with addColor beforehand mean the
        // built-in sets are never loaded.
        if(colorSets.size() == 0){
            loadColors();
            return colorSets.size();
        } else{
            return colorSets.size();
        }

    }

    /**
     * Returns null for an index at or past the end; a negative index passes the check and makes
     * ArrayList.get throw.
     */
    public ShuffledColorSet getColor(int index){
        ShuffledColorSet selectedColor = null;
        if(colorSets.size() == 0) {
            loadColors();
            if (index < colorSets.size()) {
                selectedColor = colorSets.get(index);
            }
        } else if(index < colorSets.size()){
            selectedColor = colorSets.get(index);
        }
        return selectedColor;
    }

    /**
     * Each call draws a fresh order from the palette's random.
     */
    public void addColor(int color1, int color2, int color3){
        colorSets.add(new ShuffledColorSet(color1, color2, color3));
    }
}
