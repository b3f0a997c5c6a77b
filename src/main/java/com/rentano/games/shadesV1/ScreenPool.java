/*
 * Supplies a fixed catalogue of screens, each holding three drawable resource ids, and serves them
 * by position. The list is filled lazily the first time its size or an entry is requested. Each
 * entry is a ColorTriple, which uses the pool's shared Random to decide which drawable becomes
 * colour A, B and C. That order is fixed when the entry is created and stays the same until the
 * list is refilled.
 */
package com.rentano.games.shadesV1;

import com.rentano.games.R;

import java.util.ArrayList;
import java.util.Random;

public class ScreenPool {
    private ArrayList<ColorTriple> screens = new ArrayList<ColorTriple>();
    private Random random = new Random();

    /**
     * Clearing first keeps a refill from adding duplicates. The fifteen calls set each screen's
     * position, so an id passed to getScreen follows the order written here, not the numbers in
     * the resource names.
     */
    private void fillScreens(){
        screens.clear();
        addScreen(R.drawable.screen_1_green, R.drawable.screen_1_grey, R.drawable.screen_1_red);
        addScreen(R.drawable.screen_2_green, R.drawable.screen_2_pink, R.drawable.screen_2_yellow);
        addScreen(R.drawable.screen_11_orange, R.drawable.screen_11_lightgreen, R.drawable.screen_11_blue);
        addScreen(R.drawable.screen_3_orange, R.drawable.screen_3_skin, R.drawable.screen_3_violet);
        addScreen(R.drawable.screen_4_blue, R.drawable.screen_4_green, R.drawable.screen_4_white);
        addScreen(R.drawable.screen_12_yellow, R.drawable.screen_12_red, R.drawable.screen_12_purple);
        addScreen(R.drawable.screen_5_blue, R.drawable.screen_5_green, R.drawable.screen_5_pink);
        addScreen(R.drawable.screen_6_purple, R.drawable.screen_6_red, R.drawable.screen_6_yellow);
        addScreen(R.drawable.screen_13_green, R.drawable.screen_13_pink, R.drawable.screen_13_paleblue);
        addScreen(R.drawable.screen_7_blue, R.drawable.screen_7_pink, R.drawable.screen_7_purple);
        addScreen(R.drawable.screen_8_blue, R.drawable.screen_8_purple, R.drawable.screen_8_skin);
        addScreen(R.drawable.screen_14_yellow, R.drawable.screen_14_purple, R.drawable.screen_14_lightblue);
        addScreen(R.drawable.screen_9_green, R.drawable.screen_9_purple, R.drawable.screen_9_red);
        addScreen(R.drawable.screen_10_blue, R.drawable.screen_10_red, R.drawable.screen_10_yellow);
        addScreen(R.drawable.screen_15_pink, R.drawable.screen_15_orange, R.drawable.screen_15_lightblue);
    }

    public int getScreenCount(){
        if(screens.size() == 0){
            fillScreens();
        }
        return screens.size();
    }

    /**
     * Both branches make sure the list is filled before the lookup. An id at or beyond the count
     * returns null instead of an entry.
     */
    public ColorTriple getScreen(int id){
        if(screens.size() == 0){
            fillScreens();
            if(id < screens.size()) {
                return screens.get(id);
            }
        }
        else {
            if(id < screens.size()) {
                return screens.get(id);
            }
        }
        return null;
    }

    public void addScreen(int resId1, int resId2, int resId3){
        screens.add(new ColorTriple(resId1, resId2, resId3));
    }

    public class ColorTriple{
        private int colorA;
        private int colorB;
        private int colorC;
        public ColorTriple (int resId1, int resId2, int resId3){
            // nextInt(3) gives 0, 1 or 2. Option 0 keeps the arguments in order, 1 rotates them so
            // the second becomes A, and 2 reverses them so the third becomes A. Only three of the
            // six orderings can occur, and the middle argument is never colour C.
            int option = random.nextInt(3);
            if (option == 0) {
                colorA = resId1;
                colorB = resId2;
                colorC = resId3;
            } else if (option == 1) {
                colorA = resId2;
                colorB = resId3;
                colorC = resId1;
            } else if (option == 2) {
                colorA = resId3;
                colorB = resId2;
                colorC = resId1;
            }
        }

        public int getColorA() {
            return colorA;
        }

        public int getColorB() {
            return colorB;
        }

        public int getColorC() {
            return colorC;
        }
    }
}
