/*
 * Builds a list of ten five-color palettes from color resource IDs and hands them out by index.
 * The list fills lazily: the first getPaletteCount or getPalette call that finds it empty runs
 * loadPalettes. Each Palette is an inner class whose constructor uses the outer set's Random to
 * rotate its five colors by a random offset. The order inside a palette can therefore differ
 * between PaletteSet instances, but it stays fixed once built. The stored values are resource IDs,
 * not resolved color ints.
 */
package com.rentano.games.tooquickly;

import com.rentano.games.R;

import java.util.ArrayList;
import java.util.Random;

public class PaletteSet {

    private ArrayList<Palette> palettes = new ArrayList<>();
    private Random random = new Random();

    /**
     * Clears first so that a reload cannot duplicate entries; the call order fixes each palette's
     * index, from pink at 0 to turquoise at 9.
     */
    private void loadPalettes() {
        palettes.clear();

        addPalette(R.color.pink_palette_color_1, R.color.pink_palette_color_2, R.color.pink_palette_color_3, R.color.pink_palette_color_4, R.color.pink_palette_color_5);
        addPalette(R.color.purple_palette_color_1, R.color.purple_palette_color_2, R.color.purple_palette_color_3, R.color.purple_palette_color_4, R.color.purple_palette_color_5);
        addPalette(R.color.blue_palette_color_1, R.color.blue_palette_color_2, R.color.blue_palette_color_3, R.color.blue_palette_color_4, R.color.blue_palette_color_5);
        addPalette(R.color.strawberry_palette_color_1, R.color.strawberry_palette_color_2, R.color.strawberry_palette_color_3, R.color.strawberry_palette_color_4, R.color.strawberry_palette_color_5);
        addPalette(R.color.red_palette_color_1, R.color.red_palette_color_2, R.color.red_palette_color_3, R.color.red_palette_color_4, R.color.red_palette_color_5);
        addPalette(R.color.lemon_palette_color_1, R.color.lemon_palette_color_2, R.color.lemon_palette_color_3, R.color.lemon_palette_color_4, R.color.lemon_palette_color_5);
        addPalette(R.color.creek_palette_color_1, R.color.creek_palette_color_2, R.color.creek_palette_color_3, R.color.creek_palette_color_4, R.color.creek_palette_color_5);

        addPalette(R.color.secret_garden_palette_color_1, R.color.secret_garden_palette_color_2, R.color.secret_garden_palette_color_3, R.color.secret_garden_palette_color_4, R.color.secret_garden_palette_color_5);
        addPalette(R.color.iced_cantaloupe_palette_color_1, R.color.iced_cantaloupe_palette_color_2, R.color.iced_cantaloupe_palette_color_3, R.color.iced_cantaloupe_palette_color_4, R.color.iced_cantaloupe_palette_color_5);
        addPalette(R.color.turquoise_palette_color_1, R.color.turquoise_palette_color_2, R.color.turquoise_palette_color_3, R.color.turquoise_palette_color_4, R.color.turquoise_palette_color_5);
    }

    /**
     * Loads the built-in palettes only when the list is empty, so after that load the count is 10.
     */
    public int getPaletteCount() {
        int count = 0;
        if (palettes.size() == 0) {
            loadPalettes();
            count = palettes.size();
        }
        else {
            count = palettes.size();
        }
        return count;
    }

    /**
     * Returns null for an index at or past the size; a negative index is not checked here and goes
     * on to ArrayList.get, which throws IndexOutOfBoundsException.
     */
    public Palette getPalette(int index) {
        if (palettes.size() == 0) {
            loadPalettes();
            if (index < palettes.size())
                return palettes.get(index);
            else
                return null;
        }
        else {
            if (index < palettes.size())
                return palettes.get(index);
            else
                return null;
        }
    }

    // This is how new palette set is added
    public void addPalette(int color1, int color2, int color3, int color4, int color5) {
        palettes.add(new Palette(color1, color2, color3, color4, color5));
    }



    /**
     * Non-static inner class, so each Palette needs an enclosing PaletteSet and draws its rotation
     * from that set's Random.
     */
    public class Palette {

        private int color1;
        private int color2;
        private int color3;
        private int color4;
        private int color5;



        // Stores the colors rotated by a random offset
        public Palette(int color1, int color2, int color3, int color4, int color5) {
            // pick is a shift from 0 to 4 that keeps the cyclic order and changes only the start.
            // With pick 2, arguments (a, b, c, d, e) are stored as (c, d, e, a, b), so getColor1
            // returns the third argument.
            int pick = random.nextInt(5);
            if (pick == 0) {
                this.color1 = color1;
                this.color2 = color2;
                this.color3 = color3;
                this.color4 = color4;
                this.color5 = color5;
            } else if (pick == 1) {
                this.color1 = color2;
                this.color2 = color3;
                this.color3 = color4;
                this.color4 = color5;
                this.color5 = color1;
            } else if (pick == 2) {
                this.color1 = color3;
                this.color2 = color4;
                this.color3 = color5;
                this.color4 = color1;
                this.color5 = color2;
            } else if (pick == 3) {
                this.color1 = color4;
                this.color2 = color5;
                this.color3 = color1;
                this.color4 = color2;
                this.color5 = color3;
            } else if (pick == 4) {
                this.color1 = color5;
                this.color2 = color1;
                this.color3 = color2;
                this.color4 = color3;
                this.color5 = color4;
            }
        }



        public int getColor1() {
            return color1;
        }

        public int getColor2() {
            return color2;
        }

        public int getColor3() {
            return color3;
        }

        public int getColor4() {
            return color4;
        }

        public int getColor5() {
            return color5;
        }
    }
}
