/*
 * Holds settings for a two-round Stroop task: a trial count, four durations (5, 10, 15 and 15) in
 * units the class does not state, and a table of eight color values matched by index to eight
 * uppercase color names. The color and name lists start empty and are filled from app resources
 * the first time a lookup finds its list empty, so each lookup takes a Context. Index i in colors
 * matches index i in colorNames, e.g. position 1 gives the blue resource color and "BLUE".
 */
package com.rentano.games.strooptesttworound;

import android.content.Context;

import com.rentano.games.R;

import java.util.ArrayList;
import java.util.Random;

public class StroopRoundConfig {

    private int trialCount = 10;

    private long shortDuration = 5;
    private long mediumDuration = 10;
    private long longDuration = 15;
    private long finalDuration = 15;

    private ArrayList<Integer> colors = new ArrayList<>();
    private ArrayList<String> colorNames = new ArrayList<>();
    private UnusedPlaceholder paletteSet = new UnusedPlaceholder();
    private Random random = new Random();

    /**
     * Clears and refills both lists in the same order so their positions stay aligned; either
     * lookup calls it, so a load through one also fills the other.
     */
    private void loadColors(Context context) {
        colors.clear();
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_red_color));
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_blue_color));
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_grey_color));
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_green_color));
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_yellow_color));
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_brown_color));
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_purple_color));
        colors.add(context.getResources().getColor(R.color.stroop_test_two_round_pink_color));
        colorNames.clear();
        colorNames.add("RED");
        colorNames.add("BLUE");
        colorNames.add("GREY");
        colorNames.add("GREEN");
        colorNames.add("YELLOW");
        colorNames.add("BROWN");
        colorNames.add("PURPLE");
        colorNames.add("PINK");
    }

    // App Internal Functions

    public int getTrialCount() {
        return trialCount;
    }

    /**
     * Loads the lists when they are empty and then reads the name at position; once the lists are
     * loaded, a position at or past their size returns the default text "Color Name Not Found"
     * rather than throwing.
     */
    public String getColorName(int position, Context context) {
        String colorName = "Color Name Not Found";
        if (colorNames.size() == 0 && colorNames.size() < 5) {
            loadColors(context);
            colorName = colorNames.get(position);
        } else if (position < colorNames.size()) {
            colorName = colorNames.get(position);
        }
        return colorName;
    }

    public void setTrialCount(int count) {
        trialCount = count;
    }

    /**
     * Same lookup as getColorName but returns the resolved color int; once the lists are loaded,
     * an out-of-range position returns 0, e.g. position 8 with eight colors gives 0.
     */
    public int getColor7(int position, Context context) {
        int color = 0;
        if (colors.size() == 0 && colors.size() < 5) {
            loadColors(context);
            color = colors.get(position);
        } else if (position < colors.size()) {
            color = colors.get(position);
        }
        return color;
    }

    public long getFinalDuration() {
        return finalDuration;
    }

    public long getShortDuration() {
        return shortDuration;
    }

    public long getMediumDuration() {
        return mediumDuration;
    }

    public long getLongDuration() {
        return longDuration;
    }


}
