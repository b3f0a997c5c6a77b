/*
 * Produces the shuffled tile lists for the three grid levels from one lazily created shared
 * instance. Each build call picks letters or numbers at random and records that choice in mode,
 * which the caller reads with getMode. It then refills the matching symbol pool and the color pool
 * and draws cells without replacement, so no two pairs in one list share a symbol or a color. Each
 * drawn cell is added twice, giving 16, 20 or 30 entries. Separately, nextSymbol hands out font
 * file names from two lists that refill themselves once they are emptied.
 */
package com.rentano.games.memoryimprovement;

import com.rentano.games.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GridCellFactory {

    /**
     * Hold the most recent list built for each level; the build methods return these same list
     * objects.
     */
    private ArrayList<GridCell> level1Cells;
    private ArrayList<GridCell> level2Cells;
    private ArrayList<GridCell> level3Cells;


    /**
     * Letters still available for the current build; takeLetterCell removes each letter it uses,
     * so fillLetterPool must run before every new build.
     */
    private ArrayList<String> letterPool = new ArrayList<String>();


    /**
     * Number strings still available, drained by takeNumberCell in the same way.
     */
    private ArrayList<String> numberPool = new ArrayList<String>();

    /**
     * Color resource ids still available; both take methods remove the color they use, so within
     * one build no color repeats.
     */
    private ArrayList<Integer> colorPool = new ArrayList<Integer>();

    /**
     * Font file names not yet handed out by nextSymbol; these lists are public and shared by every
     * caller of the single instance.
     */
    public ArrayList<String> alphabetNames = new ArrayList<String>();
    public ArrayList<String> numberNames = new ArrayList<String>();

    /**
     * Set only by the build methods, so getMode reports the symbol type of the last list built.
     */
    private String mode; /* denoting whether numbers or alphabets are being shown */

    /**
     * Created on the first getInstance call and kept in a static field, so the pools and name
     * lists persist between games.
     */
    private static GridCellFactory instance = null;

    Random random = new Random();

    /**
     * Private, so instances come only from getInstance; both font name lists are loaded here once.
     */
    private GridCellFactory()
    {
        fillAlphabetNames();
        fillNumberNames();
    }

    public static GridCellFactory getInstance()
    {
        if(instance == null)
            instance = new GridCellFactory();
        return instance;
    }

    /**
     * Refills the letter and color pools, then takes 8 distinct letter cells and adds each one
     * twice. The 26 letters and 18 colors are enough for the 8 draws.
     */
    private ArrayList<GridCell> makeLetterPairs8() {
        fillLetterPool();
        fillColorPool();

        ArrayList<GridCell> list = new ArrayList<GridCell>();

        GridCell cell;
        /* Pairs for 4 x 4 Level 1 */
        for (int i = 0; i <= 7; i++) {
            cell = takeLetterCell();
            list.add(cell);
            list.add(cell);
        }

        return list;
    }

    /**
     * Number variant of the 8-pair builder, drawing from the 100 strings 0 to 99.
     */
    private ArrayList<GridCell> makeNumberPairs8() {
        fillNumberPool();
        fillColorPool();

        ArrayList<GridCell> list = new ArrayList<GridCell>();

        GridCell cell;
        /* Pairs for 4 x 4 Level 1 */
        for (int i = 0; i <= 7; i++) {
            cell = takeNumberCell();
            list.add(cell);
            list.add(cell);
        }

        return list;
    }

    /**
     * Same pattern with 10 pairs, giving 20 entries for the 4 x 5 grid.
     */
    private ArrayList<GridCell> makeLetterPairs10() {
        fillLetterPool();
        fillColorPool();

        ArrayList<GridCell> list = new ArrayList<GridCell>();

        GridCell cell;
        /* Pairs for 4 x 5 Level 2 */
        for (int i = 0; i <= 9; i++) {
            cell = takeLetterCell();
            list.add(cell);
            list.add(cell);
        }

        return list;
    }

    private ArrayList<GridCell> makeNumberPairs10() {
        fillNumberPool();
        fillColorPool();

        ArrayList<GridCell> list = new ArrayList<GridCell>();

        GridCell cell;
        /* Pairs for 4 x 5 Level 2 */
        for (int i = 0; i <= 9; i++) {
            cell = takeNumberCell();
            list.add(cell);
            list.add(cell);
        }

        return list;
    }

    /**
     * Uses 15 pairs, giving 30 entries; 15 of the 18 colors are drawn, so each build leaves only 3
     * colors unused.
     */
    private ArrayList<GridCell> makeLetterPairs15() {
        fillLetterPool();
        fillColorPool();

        ArrayList<GridCell> list = new ArrayList<GridCell>();

        GridCell cell;
        /* Pairs for 5 x 6 Level 3 */
        for (int i = 0; i <= 14; i++) {
            cell = takeLetterCell();
            list.add(cell);
            list.add(cell);
        }

        return list;
    }

    private ArrayList<GridCell> makeNumberPairs15() {
        fillNumberPool();
        fillColorPool();

        ArrayList<GridCell> list = new ArrayList<GridCell>();

        GridCell cell;
        /* Pairs for 5 x 6 Level 3 */
        for (int i = 0; i <= 14; i++) {
            cell = takeNumberCell();
            list.add(cell);
            list.add(cell);
        }

        return list;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Picks a random name from the list for the given type, removes it, and refills the list once
     * it is empty. Within one cycle no name repeats: the alphabet list gives 5 names before
     * repeating and the number list gives 3. Any other type returns the empty string and changes
     * nothing.
     */
    public String nextSymbol(String symbolType) {
        String symbol = "";
        // This local Random hides the field of the same name.
        Random random = new Random();

        if(symbolType.equals("alphabets")){
            int num = random.nextInt(alphabetNames.size());
            symbol = alphabetNames.get(num);
            alphabetNames.remove(num);

            if(alphabetNames.size() == 0){
                fillAlphabetNames();
            }
        }
        else if(symbolType.equals("numbers")){

            int num = random.nextInt(numberNames.size());
            symbol = numberNames.get(num);
            numberNames.remove(num);

            if(numberNames.size() == 0){
                fillNumberNames();
            }

        }

        return symbol;
    }

    /* Creates list of cells for 4 x 4 Level 1 */
    public ArrayList<GridCell> buildLevel1(){

                /* Pairs for 4 x 4 */
        if(randomMode() == 0){
            // randomMode returns 0 for letters and 1 for numbers, each with even odds. The mode is
            // set here because the activity reads getMode right after building.
            level1Cells = makeLetterPairs8();
            setMode("alphabets");
        }else {
            level1Cells = makeNumberPairs8();
            setMode("numbers");
        }

        /* Shuffles Level1 pairs so they can be displayed randomly while remaining in pairs */
        for (int j = 1; j <= 250; j++)
            Collections.shuffle(level1Cells);

        // makeLetterPairs8 and makeNumberPairs8 create a new list on each call, so a later build
        // replaces what this field holds but leaves the list already returned to a caller
        // untouched.
        return level1Cells;

    }
    /* Creates list of cells for 4 x 5 Level 2 */
    public ArrayList<GridCell> buildLevel2(){

        if(randomMode() == 0){
            level2Cells = makeLetterPairs10();
            setMode("alphabets");
        }else {
            level2Cells = makeNumberPairs10();
            setMode("numbers");
        }
                /* Shuffles Level 2 grid of shapes */
        for (int j = 1; j <= 200; j++)
            Collections.shuffle(level2Cells);

        return level2Cells;
    }

    /* Creates list of cells for 5 x 6 Level 3 */
    public ArrayList<GridCell> buildLevel3(){

                /* Pairs for 5 x 6 */
        if(randomMode() == 0){
            level3Cells = makeLetterPairs15();
            setMode("alphabets");
        }else {
            level3Cells = makeNumberPairs15();
            setMode("numbers");
        }

                /* Shuffles Level 3 pairs so they can be displayed randomly while remaining in pairs */
        for (int j = 1; j <= 150; j++)
            Collections.shuffle(level3Cells);

        return level3Cells;
    }

    /**
     * Clears the pool, then adds 0x41 through 0x5A, the 26 uppercase letters A to Z, as
     * one-character strings. Clearing first stops repeated builds from duplicating entries.
     */
    public void fillLetterPool() {
        letterPool.clear();

        for (int i = 0x41; i <= 0x5A; i++) {
            letterPool.add(String.valueOf((char) i));
        }

    }

    /**
     * Clears the pool, then adds the 100 strings "0" to "99".
     */
    public void fillNumberPool() {
        numberPool.clear();

        for (int i = 0; i <= 99; i++) {
            numberPool.add(String.valueOf(i));
        }

    }
    /* List of integers for various colours */
    public void fillColorPool() {
        // Clearing first restores exactly 18 colors, which is more than the 15 a level 3 build
        // draws.
        colorPool.clear();

        colorPool.add(R.color.grid_cell_dark_sky_blue);
        colorPool.add(R.color.grid_cell_light_pink);
        colorPool.add(R.color.grid_cell_dark_pink);
        colorPool.add(R.color.grid_cell_red);
        colorPool.add(R.color.grid_cell_orange);
        colorPool.add(R.color.grid_cell_light_green);
        colorPool.add(R.color.grid_cell_dark_green);
        colorPool.add(R.color.grid_cell_light_yellow);
        colorPool.add(R.color.grid_cell_light_sky_blue);
        colorPool.add(R.color.grid_cell_dark_yellow);
        colorPool.add(R.color.grid_cell_light_purple);
        colorPool.add(R.color.grid_cell_dark_purple);
        colorPool.add(R.color.grid_cell_brinjal_purple);
        colorPool.add(R.color.grid_cell_light_blue);
        colorPool.add(R.color.grid_cell_dark_blue);
        colorPool.add(R.color.grid_cell_brown);
        colorPool.add(R.color.grid_cell_grey);
        colorPool.add(R.color.grid_cell_black);

    }

    /**
     * Draws a letter and a color at random and removes both from their pools, so later draws in
     * the same build cannot repeat them. An empty pool makes Random.nextInt throw
     * IllegalArgumentException, so the pools must be filled first.
     */
    public GridCell takeLetterCell() {
        int num = random.nextInt(letterPool.size());
        String letter = letterPool.get(num);
        letterPool.remove(num);

        num = random.nextInt(colorPool.size());
        int color = colorPool.get(num);
        colorPool.remove(num);

        return new GridCell(color, letter);
    }

    /**
     * Uses the same draw-and-remove scheme for a number and a color.
     */
    public GridCell takeNumberCell() {
        int num = random.nextInt(numberPool.size());
        String number = numberPool.get(num);
        numberPool.remove(num);

        num = random.nextInt(colorPool.size());
        int color = colorPool.get(num);
        colorPool.remove(num);

        return new GridCell(color, number);
    }

    public String getMode() {
        return mode;
    }

    /**
     * Returns 0 or 1 with equal odds; the build methods treat 0 as letters.
     */
    public int randomMode(){
        return random.nextInt(2);
    }

    /**
     * Appends 5 names without clearing; the shown callers use it only on an empty list, from the
     * constructor and from nextSymbol.
     */
    public void fillAlphabetNames(){
        alphabetNames.add("Fat-Cat.otf");
        alphabetNames.add("Hectica.otf");
        alphabetNames.add("Moon.otf");
        alphabetNames.add("Patch-Fun.ttf");
        alphabetNames.add("Zilap-Monograma.ttf");
    }

    /**
     * Appends the 3 names offered for numbers, again without clearing.
     */
    public void fillNumberNames(){
        numberNames.add("Fat-Cat.otf");
        numberNames.add("Hectica.otf");
        numberNames.add("Patch-Fun.ttf");

    }



}
