/*
 * Builds a square grid of colored tiles in which the color with the most tiles is the correct
 * answer, and reports the tapped choice to the ShadesV1 activity the context must be. The
 * constructor shuffles the three colors, picks the solution group, sizes tiles from the screen
 * width and groups positions by anti-diagonal so their entry animations start in a sweep. getView
 * builds each tile, tags it "1" for the solution or "0" otherwise, and either animates it or, when
 * the activity is not running, starts the trial at once. The shared inputEnabled flag gates every
 * tile: it is locked when the first tile's animation starts, unlocked when the last one ends, and
 * locked again by the first tap.
 */
package com.rentano.games.shadesV1;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentano.games.R;
import com.rentano.games.comman.RandomClock;
import com.rentano.games.comman.SoundManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShadesGridAdapter extends BaseAdapter {

    private Context context;
    private int tileCount;
    private ArrayList<Integer> solutionTiles;
    /**
     * Last value found by findGroupIndex; it persists between calls, so a position in no group
     * gets the previous value, initially 0.
     */
    int matchedGroup;
    private boolean inputEnabled = false;
    private int gridSize;
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Milliseconds added to the animation start offset for each successive diagonal, set by
     * computeIndexStep.
     */
    int indexStep;
    /**
     * Running start offset; buildDiagonals does not reset it, so a second call continues from the
     * last value.
     */
    int tileIndex = 0;
    List<IndexedList> groups = new ArrayList<>();
    ArrayList<Integer> diagonalStarts = new ArrayList<>();
    /**
     * True once startTrial has been called for this grid, so neither the constructor, getView nor
     * the last tile's animation calls it a second time.
     */
    boolean gridBuilt = false;
    /**
     * After assignSolutionColor the winning list is set to null, which is why getView null-checks
     * these three.
     */
    private ArrayList<Integer> colorTwoTiles;
    private ArrayList<Integer> colorThreeTiles;
    private ArrayList<Integer> colorOneTiles;
    private int tileSize;
    private float screenWidth;
    private int solutionColor;
    private ScreenPool.ColorTriple colorSet;
    private RandomClock timer;

    /**
     * Only colCount sets gridSize; rowCount only affects tileCount, so the diagonal and sizing
     * math assume a square grid.
     */
    public ShadesGridAdapter(Context context, int rowCount, int colCount, ArrayList<Integer> colorOneTiles, ArrayList<Integer> colorTwoTiles, ArrayList<Integer> colorThreeTiles, ScreenPool.ColorTriple colors) {

        this.context = context;

        this.gridSize = colCount;

        this.tileCount = rowCount * colCount;

        this.colorOneTiles = colorOneTiles;

        this.colorTwoTiles = colorTwoTiles;

        this.colorThreeTiles = colorThreeTiles;

        this.colorSet = colors;

        timer = RandomClock.getInstance(context);

        // Shuffled so the list index used for each tile group maps to a random color of the set,
        // not always colorA for the first group.
        this.colors = shuffledColors(colors.getColorA(), colors.getColorB(), colors.getColorC());

        assignSolutionColor();

        // Needs gridSize already set and context to be an Activity for the window metrics.
        computeTileSize();

        // Must run before buildDiagonals, which reads indexStep.
        computeIndexStep();

        buildDiagonals();

        // With the activity not in the foreground no animation will run to unlock input, so the
        // trial starts and input unlocks here.
        if (!ShadesV1.activityRunning) {
            Log.d("animation_status", "created new grid in background without animation");
            ((ShadesV1) context).startTrial();
            unlockInput();
            gridBuilt = true;
        } else {
            gridBuilt = false;
        }
    }

    // The color group with the most tiles becomes the solution; its list is moved to solutionTiles.
    private void assignSolutionColor() {
        // Needs a strict maximum: with 8, 6 and 2 tiles group one wins, but if the two largest
        // groups tie no branch runs and solutionTiles stays null.
        if (colorOneTiles.size() > colorTwoTiles.size() && colorOneTiles.size() > colorThreeTiles.size()) {

            this.solutionTiles = colorOneTiles;
            // Because colors was shuffled, the solution color is random within the set.
            solutionColor = colors.get(0);
            colorOneTiles = null;

        } else if (colorTwoTiles.size() > colorOneTiles.size() && colorTwoTiles.size() > colorThreeTiles.size()) {

            this.solutionTiles = colorTwoTiles;
            solutionColor = colors.get(1);

            Log.d("Color2>>", String.valueOf(colorSet.getColorB()));

            colorTwoTiles = null;

        } else if (colorThreeTiles.size() > colorOneTiles.size() && colorThreeTiles.size() > colorTwoTiles.size()) {

            this.solutionTiles = colorThreeTiles;
            solutionColor = colors.get(2);

            Log.d("Color3>>", String.valueOf(colorSet.getColorC()));

            colorThreeTiles = null;
        }
    }

    private void computeTileSize() {

        DisplayMetrics displaymetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;

        // The int cast covers the whole difference before integer division: width 1080 and
        // gridSize 4 give 1080 - 108 - 51.84 = 920.16, cast to 920, then 920 / 4 = 230 pixels per
        // tile.
        tileSize = (int) ((screenWidth * 100 / 100) - (screenWidth * 10 / 100) - (screenWidth * 1.2f / 100 * gridSize)) / gridSize;
    }

    public int findGroupIndex(int position) {

        // Linear search; returns the matching group's start offset (its IndexedList index), not
        // the group's position in the list.
        for (int j = 0; j < groups.size(); j++) {

            if (groups.get(j).getItems().contains(position)) {

                matchedGroup = groups.get(j).getIndex();
                break;
            }
        }
        return matchedGroup;
    }

    public ArrayList<Integer> shuffledColors(int a, int b, int c) {
        ArrayList<Integer> shuffledColors = new ArrayList<>();

        shuffledColors.add(a);

        shuffledColors.add(b);

        shuffledColors.add(c);

        // Uses Collections' default random source, so the order differs per grid.
        Collections.shuffle(shuffledColors);

        return shuffledColors;
    }

    public void lockInput() {
        inputEnabled = false;
    }

    @Override
    public int getCount() {

        return tileCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void animateTile(final TextView tile, int startOffset, final int index) {

        int animationId = 0;

        // Larger grids use their own animation resource; the start offset passed in staggers tiles
        // by diagonal.
        if (gridSize == 4) {
            animationId = R.anim.bird_watching_tile_fade_in_and_expand_4x4;
        } else if (gridSize == 5) {
            animationId = R.anim.bird_watching_tile_fade_in_and_expand_5x5;
        } else if (gridSize == 6) {
            animationId = R.anim.bird_watching_tile_fade_in_and_expand_6x6;
        }

        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Position 0 is alone in the first diagonal with offset 0, so its start marks the
                // beginning of the sweep and input is locked then.
                if (index == 0) {
                    Log.d("animation_status", "created new grid in foreground with animation");
                    lockInput();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Position tileCount-1 is alone in the last diagonal with the largest offset, so
                // its end marks the end of the sweep; the trial starts only if the constructor or
                // getView has not already done so.
                if (index == tileCount - 1) {
                    if (!gridBuilt) {
                        ((ShadesV1) context).startTrial();
                    }
                    unlockInput();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tile.startAnimation(animation);
    }

    public void unlockInput() {
        inputEnabled = true;
    }


    // Groups the tiles by anti-diagonal; each group gets a growing animation start offset.
    public void buildDiagonals() {
        // Example for gridSize 4: diagonalStarts becomes 0,1,2,3,7,11,15; the groups are [0],
        // [1,4], [2,5,8], [3,6,9,12], [7,10,13], [11,14], [15], with offsets 0, 100, ... 600.
        groups.clear();
        diagonalStarts.clear();

        // The top row starts the first gridSize diagonals; the right column below row 0 starts the
        // rest, giving 2*gridSize-1 starts.
        for (int col = 0; col < gridSize; col += 1) {
            diagonalStarts.add(col);
        }
        for (int row = 1; row < gridSize; row += 1) {
            diagonalStarts.add(gridSize - 1 + gridSize * row);
        }

        ArrayList<Integer> tileGroup;

        for (int j = 0; j < diagonalStarts.size(); j++) {

            // right equals gridSize, so the first gridSize diagonals grow from the top row and the
            // rest shrink from the right column.
            int left = diagonalStarts.size() / 2;
            int right = diagonalStarts.size() - left;

            tileGroup = new ArrayList<>();

            if (j < right) {

                for (int k = 0; k <= j; k++) {
                    // Stepping by gridSize-1 moves one row down and one column left.
                    tileGroup.add(diagonalStarts.get(j) + (gridSize - 1) * k);
                }
            } else {

                // Later diagonals get one tile fewer each: with 7 starts, j = 4 gives 3 tiles and
                // j = 6 gives 1.
                int ri = diagonalStarts.size() - j;
                int offset = 0;

                while (ri >= 1) {
                    tileGroup.add(diagonalStarts.get(j) + offset);
                    offset = offset + gridSize - 1;
                    ri--;
                }
            }

            groups.add(new IndexedList(tileIndex, tileGroup));
            tileIndex = tileIndex + indexStep;

        }
    }

    public void computeIndexStep() {

        // Smaller steps for larger grids keep the sweep similar in length: the last offsets are
        // 600, 704 and 750 ms for 4, 5 and 6.
        if (gridSize == 4) {
            indexStep = 100;

        } else if (gridSize == 5) {
            indexStep = 88;
        } else if (gridSize == 6) {
            indexStep = 75;
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call builds a new tile and, while the activity runs,
        // restarts its animation.
        final TextView tile = new TextView(context);

        tile.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));

        // The group offset doubles as the animation start offset in milliseconds.
        int offsetIndex = findGroupIndex(position);

        if (ShadesV1.activityRunning) {
            animateTile(tile, offsetIndex, position);
        } else {
            if (!gridBuilt) {
                Log.d("animation_status", "created new grid in background without animation");
                ((ShadesV1) context).startTrial();
                unlockInput();
                gridBuilt = true;
            }
        }
        // Solution tiles get tag "1" and the others "0"; the click handler parses this tag to
        // decide correctness.
        if (solutionTiles.contains(new Integer(position))) {

            tile.setBackgroundResource(solutionColor);
            tile.setTag("1");
        }
        if (colorOneTiles != null && colorOneTiles.contains(new Integer(position))) {

            tile.setBackgroundResource(colors.get(0));
            tile.setTag("0");

        }

        if (colorTwoTiles != null && colorTwoTiles.contains(new Integer(position))) {

            tile.setBackgroundResource(colors.get(1));
            tile.setTag("0");
        }

        if (colorThreeTiles != null && colorThreeTiles.contains(new Integer(position))) {

            tile.setBackgroundResource(colors.get(2));
            tile.setTag("0");

        }

        tile.setOnClickListener(new View.OnClickListener() {
            int tileTag;
            long time;

            @Override
            public void onClick(View v) {
                // inputEnabled is shared by all tiles, so it is cleared right away and the first
                // tap is the only one reported until unlockInput runs.
                if (inputEnabled) {

                    // Two readings go to recordChoice: the RandomClock value and the wall-clock
                    // milliseconds; stopTimers runs before recordChoice in both branches.
                    time = timer.elapsedRealtimeNanos();
                    long reactionTime = System.currentTimeMillis();
                    inputEnabled = false;

                    SoundManager.getInstance(context).playButtonTap();
                    Log.e("Case>>>>>>", "Touch");

                    tileTag = Integer.parseInt(v.getTag().toString());

                    if (tileTag == 1) {
                        ((ShadesV1) context).stopTimers();
                        ((ShadesV1) context).recordChoice(true, time, reactionTime);
                    } else {
                        ((ShadesV1) context).stopTimers();
                        ((ShadesV1) context).recordChoice(false, time, reactionTime);
                    }
                }
            }
        });


        return tile;
    }
}
