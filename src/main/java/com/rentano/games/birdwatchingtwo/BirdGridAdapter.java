/*
 * Builds the colored tile grid for one round of the bird-watching game and turns a tap on a tile
 * into a right or wrong answer sent to the BirdWatchingTwo activity. The constructor shuffles the
 * three drawable ids, picks the largest tile list as the target color, sizes tiles from the screen
 * width and splits the grid into anti-diagonal TileGroups that give each tile its animation delay.
 * getView colors and tags each tile and, in the foreground, plays a staggered fade-in; the end of
 * the last tile's animation starts the round and enables input. When the activity is not running,
 * the round starts at once without animation. Each accepted tap clears inputEnabled, so only one
 * tap counts per enable.
 */
package com.rentano.games.birdwatchingtwo;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentano.games.R;
import com.rentano.games.birdwatchingtwo.ColorPalette.ShuffledColorSet;
import com.rentano.games.comman.RandomClock;
import com.rentano.games.comman.SoundManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BirdGridAdapter extends BaseAdapter {

    private Context context;
    private int cellCount;
    private int columns;
    private boolean inputEnabled = false;
    /**
     * The three drawable ids of colorSet in random order; position k colors the tiles of the k-th
     * tile list.
     */
    private ArrayList<Integer> colorIds = new ArrayList<>();
    private ShuffledColorSet colorSet;
    /**
     * Tile positions per color; the target list is moved to highlightedTiles and its own field set
     * to null.
     */
    private ArrayList<Integer> colorOneTiles, colorTwoTiles, colorThreeTiles;
    int runningOffset = 0, offsetStep;
    List<TileGroup> groups = new ArrayList<>();
    ArrayList<Integer> orderIndices = new ArrayList<>();
    /**
     * True once startRound has run for this grid, so the constructor, getView and the last
     * animation end start the round only once between them.
     */
    boolean gridReady = false;
    int groupIndex;
    private ArrayList<Integer> highlightedTiles;
    private int highlightColor;
    private float screenWidth;
    private int tileSize;
    private RandomClock timer;


    public BirdGridAdapter(Context context, int rows, int cols, ArrayList<Integer> colorOne,
                           ArrayList<Integer> colorTwo, ArrayList<Integer> colorThree, ShuffledColorSet colorSet) {
        this.context = context;
        columns = cols;
        cellCount = rows * cols;
        colorOneTiles = colorOne;
        colorTwoTiles = colorTwo;
        colorThreeTiles = colorThree;
        this.colorSet = colorSet;
        timer = RandomClock.getInstance(context);
        colorIds = shuffledTriple(colorSet.getFirst(), colorSet.getSecond(), colorSet.getThird());
        // chooseHighlightGroup reads colorIds and buildGroups reads offsetStep, so both are set
        // before these calls.
        chooseHighlightGroup();
        measureCellSize();
        computeOffsetStep();
        buildGroups();
        // With the activity in the background no animation will run to start the round, so it
        // starts here with input already on.
        if (!BirdWatchingTwo.isActivityRunning) {
            Log.d("animation_status", "created new grid in background without animation");
            ((BirdWatchingTwo) this.context).startRound();
            enableInput();
            gridReady = true;
        } else {
            gridReady = false;
        }

    }

    /**
     * getView needs highlightedTiles, so one list must be strictly larger than both others; sizes
     * 8, 6, 2 pick the first list and colorIds.get(0).
     */
    private void chooseHighlightGroup() {
        if (colorOneTiles.size() > colorTwoTiles.size() && colorOneTiles.size() > colorThreeTiles.size()) {
            highlightedTiles = colorOneTiles;
            highlightColor = colorIds.get(0);
            colorOneTiles = null;
        } else if (colorTwoTiles.size() > colorOneTiles.size() && colorTwoTiles.size() > colorThreeTiles.size()) {
            highlightedTiles = colorTwoTiles;
            highlightColor = colorIds.get(1);
            Log.d("Color2>>", String.valueOf(colorSet.getSecond()));
            colorTwoTiles = null;
        } else if (colorThreeTiles.size() > colorOneTiles.size() && colorThreeTiles.size() > colorTwoTiles.size()) {
            highlightedTiles = colorThreeTiles;
            highlightColor = colorIds.get(2);
            Log.d("Color3>>", String.valueOf(colorSet.getThird()));
            colorThreeTiles = null;
        }
    }

    private void measureCellSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Width minus a 10% margin and 1.2% per column, cast to int before the integer division: a
        // 1080 px screen with 4 columns gives (int)(1080 - 108 - 51.84) = 920, then 920 / 4 = 230
        // px.
        tileSize = (int)(((screenWidth * 100)/100) - ((screenWidth*10f)/100) - ((screenWidth*1.2f)/100)* columns) / columns;
    }


    @Override
    public int getCount() {
        return cellCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is made on each call, so every call restarts that tile's animation.
        TextView subView = new TextView(context);
        subView.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));
        // Despite the name this is the group's start offset in ms, used as the animation delay.
        int groupIndex = findGroupIndex(i);
        if (BirdWatchingTwo.isActivityRunning) {
            animateTile(subView, groupIndex, i);
        } else {
            if (!gridReady) {
                Log.d("animation_status", "created new grid in background without animation");
                ((BirdWatchingTwo) context).startRound();
                enableInput();
                gridReady = true;
            }
        }
        // Tag "1" marks a target tile and "0" any other; the click handler parses it to judge the
        // answer.
        if (highlightedTiles.contains(new Integer(i))) {
            subView.setBackgroundResource(highlightColor);
            subView.setTag("1");
        }
        if (colorOneTiles != null) {
            if (colorOneTiles.contains(new Integer(i))) {
                subView.setBackgroundResource(colorIds.get(0));
                subView.setTag("0");
            }
        }
        if (colorTwoTiles != null) {
            if (colorTwoTiles.contains(new Integer(i))) {
                subView.setBackgroundResource(colorIds.get(1));
                subView.setTag("0");
            }
        }
        if (colorThreeTiles != null) {
            if (colorThreeTiles.contains(new Integer(i))) {
                subView.setBackgroundResource(colorIds.get(2));
                subView.setTag("0");
            }
        }
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag at once means further taps are ignored until enableInput runs
                // again.
                if(inputEnabled) {
                    long elapsedTimeNanos = timer.elapsedRealtimeNanos();
                    long currentTimeMillis = System.currentTimeMillis();
                    inputEnabled = false;
                    SoundManager.getInstance(context).playButtonTap();
                    Log.e("Case>>>>>>", "Touch");
                    if (Integer.parseInt(view.getTag().toString()) == 1) {
                        ((BirdWatchingTwo) context).stopIDLETimer();
                        ((BirdWatchingTwo) context).recordAnswer(true, elapsedTimeNanos, currentTimeMillis);
                    } else {
                        ((BirdWatchingTwo) context).stopIDLETimer();
                        ((BirdWatchingTwo) context).recordAnswer(false, elapsedTimeNanos, currentTimeMillis);
                    }
                }
            }
        });
        return subView;
    }


    /**
     * Linear search for the group holding pos, returning its start offset; if none holds it, the
     * field's previous value comes back (0 before any match). For 4 columns, position 5 lies in
     * group {2, 5, 8} and gets 200 ms.
     */
    public int findGroupIndex(int pos) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getIndices().contains(pos)) {
                groupIndex = groups.get(i).getGroupStart();
                break;
            }
        }
        return groupIndex;
    }

    public ArrayList<Integer> shuffledTriple(int one, int two, int three) {
        ArrayList<Integer> shuffledOrder = new ArrayList<>();
        shuffledOrder.add(one);
        shuffledOrder.add(two);
        shuffledOrder.add(three);
        Collections.shuffle(shuffledOrder);
        return shuffledOrder;
    }

    public void disableInput(){
        inputEnabled = false;
    }

    /**
     * Picks the animation resource by column count; startOffset delays it so diagonals appear one
     * after another.
     */
    public void animateTile(final TextView view,  final int startOffset, final int position) {
        int animationId = 0;
        if (columns == 4) {
            animationId = R.anim.bird_watching_tile_fade_in_and_expand_4x4;
        } else if (columns == 5) {
            animationId = R.anim.bird_watching_tile_fade_in_and_expand_5x5;
        } else if (columns == 6) {
            animationId = R.anim.bird_watching_tile_fade_in_and_expand_6x6;
        }
        Animation animation = AnimationUtils.loadAnimation(context,
                animationId);
        animation.setStartOffset(startOffset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first tile starting means the grid is being shown, so input stays off until
                // the animation finishes.
                if (position == 0) {
                    Log.d("animation_status", "created new grid in foreground with animation");
                    disableInput();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Position cellCount - 1 sits alone in the last diagonal with the largest delay
                // (600 ms for 4 columns), so its end marks the grid as shown.
                if (position == cellCount - 1) {
                    if (!gridReady) {
                        ((BirdWatchingTwo) context).startRound();
                        gridReady = true;
                    }
                    enableInput();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public void enableInput() {
        inputEnabled = true;
    }

    // Splits the grid into anti-diagonals; each group starts its animation offsetStep ms after the previous one
    public void buildGroups() {
        // runningOffset is not reset here, so a second call continues the delays from where the
        // first ended.
        groups.clear();
        orderIndices.clear();
        // Start cells of the diagonals: the top row, then the right column below it, 2*columns-1
        // in all; for 4 columns 0, 1, 2, 3, 7, 11, 15.
        for (int i = 0; i < columns; i++) {
            orderIndices.add(i);
        }
        for (int i = 1; i < columns; i++) {
            orderIndices.add((columns - 1) + columns * i);
        }
        for (int i = 0; i < orderIndices.size(); i++) {
            // For i < columns the diagonal starts in the top row and has i+1 cells, each step of
            // columns-1 moving one row down and one column left.
            int half = orderIndices.size() / 2;
            int otherHalf = orderIndices.size() - half;
            ArrayList<Integer> indices = new ArrayList<>();
            if (i < otherHalf) {
                for (int j = 0; j <= i; j++) {
                    indices.add(orderIndices.get(i) + (columns - 1) * j);
                }
            } else {
                // Diagonals from the right column have 2*columns-1-i cells: for 4 columns, i=4
                // gives 7, 10, 13 and i=6 gives only 15.
                int counter = orderIndices.size() - i;
                int step = 0;
                while (counter >= 1) {
                    indices.add(orderIndices.get(i) + step);
                    step += columns - 1;
                    counter--;
                }
            }
            groups.add(new TileGroup(runningOffset, indices));
            runningOffset += offsetStep;
        }
    }

    /**
     * Smaller steps for larger grids; any other column count leaves offsetStep at 0.
     */
    public void computeOffsetStep() {
        if (columns == 4) {
            offsetStep = 100;
        } else if (columns == 5) {
            offsetStep = 88;
        } else if (columns == 6) {
            offsetStep = 75;
        }
    }


}
