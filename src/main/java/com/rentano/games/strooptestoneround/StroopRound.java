/*
 * Supplies the settings for one Stroop color round: a round count, three display durations derived
 * from a base duration and speed multipliers, a random binary choice, and paired color values and
 * color names. The constructor computes the durations once from the field defaults. Color lookups
 * fill both lists together from the given Context's resources on first use, so index i in one list
 * matches index i in the other.
 */
package com.rentano.games.strooptestoneround;

import android.content.Context;

import com.rentano.games.R;

import java.util.ArrayList;
import java.util.Random;

public class StroopRound {

    /**
     * Default round count of 10; setCount stores any value without checks.
     */
    private int count = 10;
    private double slowDuration;
    private double mediumDuration;
    private double fastDuration;

    private double slowMultiplier = 2.0;
    private double mediumMultiplier = 1.5;
    private double fastMultiplier = 1.0;

    /**
     * Base for all three durations; with the defaults slow is 2.0*10+1=21, medium 1.5*10+1=16 and
     * fast 1.0*10+1=11.
     */
    private double baseDuration = 10;

    /**
     * Filled alongside colorNames, holding resolved color ints at positions 0 to 9 that match the
     * labels at the same positions.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();
    private ArrayList<String> colorNames = new ArrayList<>();

    private RoundState roundState = new RoundState();

    private Random random = new Random();

    public StroopRound() {
        computeSlowDuration();
        computeMediumDuration();
        computeFastDuration();
    }

    /**
     * Clears both lists before refilling so a repeated load adds no duplicates; because both lists
     * are filled here, a load from either getter serves the other.
     */
    private void loadColorData(Context context) {
        colorList.clear();
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_green_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_blue_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_purple_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_white_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_yellow_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_orange_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_black_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_red_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_brown_color));
        colorList.add(context.getResources().getColor(R.color.stroop_test_one_round_grey_color));

        colorNames.clear();
        colorNames.add("GREEN");
        colorNames.add("BLUE");
        colorNames.add("PURPLE");
        colorNames.add("WHITE");
        colorNames.add("YELLOW");
        colorNames.add("ORANGE");
        colorNames.add("BLACK");
        colorNames.add("RED");
        colorNames.add("BROWN");
        colorNames.add("GREY");
    }

    public int nextBinaryChoice() {//returns 0 or 1
        return random.nextInt(2);
    }

    /**
     * Loads data only while the name list is empty; on that first call an index outside 0 to 9
     * throws from get, while later calls return the fallback text for indices at or past the size.
     */
    public String getColorName(int index, Context context) {
        String name;
        if (colorNames.size() == 0 && colorNames.size() < 10) {
            loadColorData(context);
            name = colorNames.get(index);
        } else {
            if (index < colorNames.size()) {
                name = colorNames.get(index);
            } else {
                name = "Color Name Not Found";
            }
        }
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Same lazy load as getColorName but falls back to 0 for indices past the size; for example
     * index 7 returns the red resource color, matching the name RED.
     */
    public int getColor6(int index, Context context) {
        int color;
        if (colorList.size() == 0 && colorList.size() < 10) {
            loadColorData(context);
            color = colorList.get(index);
        } else {
            if (index < colorList.size()) {
                color = colorList.get(index);
            } else {
                color = 0;
            }
        }
        return color;
    }

    public double getBaseDuration() {
        return baseDuration;
    }

    public double getSlowDuration() {
        return slowDuration;
    }

    /**
     * Adds 1.0 after scaling, so even a zero base gives a duration of 1.0.
     */
    public void computeSlowDuration() {
        this.slowDuration = (getSlowMultiplier()*getBaseDuration())+1.0;
    }

    public double getMediumDuration() {
        return mediumDuration;
    }

    public void computeMediumDuration() {
        this.mediumDuration = (getMediumMultiplier()*getBaseDuration())+1.0;
    }

    public double getFastDuration() {
        return fastDuration;
    }

    public void computeFastDuration() {
        this.fastDuration = (getFastMultiplier()*getBaseDuration())+1.0;
    }

    public double getSlowMultiplier() {
        return slowMultiplier;
    }

    public double getMediumMultiplier() {
        return mediumMultiplier;
    }

    public double getFastMultiplier() {
        return fastMultiplier;
    }
}
