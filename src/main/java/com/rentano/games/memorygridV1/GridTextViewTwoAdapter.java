/*
 * Builds one square tile per grid position for a memory game and handles taps on those tiles.
 * Positions in the target list are drawn with the filled drawable and tagged "1", and all others
 * are drawn empty and tagged "2". While touch is off, getView plays fade-in animations so the
 * player can see the pattern. After enableTouch, rebuilt tiles get click listeners that count
 * correct taps and report the result to the hosting MemoryGridV1. The context must be that
 * activity, because it is cast to Activity for screen metrics and to MemoryGridV1 for callbacks.
 */
package com.rentano.games.memorygridV1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.games.R;
import com.rentano.games.comman.SoundManager;

import java.util.ArrayList;

public class GridTextViewTwoAdapter extends BaseAdapter {
    private Context context;
    private int rows;
    private int columns;
    /**
     * Returned by getCount as the number of tiles, independent of rows times columns.
     */
    private int tileCount;
    private ArrayList<Integer> targetTiles;
    private int tileSize;
    private int filledTileDrawable;
    private int correctTileDrawable;
    /**
     * Once set, filled tiles built later skip their reveal animation.
     */
    private boolean filledAnimated;
    /**
     * Fixed at construction; a round is won when correctTaps reaches exactly this value.
     */
    private int targetCount;
    private int correctTaps = 0;
    private boolean touchEnabled = false;
    private float screenWidth;

    public GridTextViewTwoAdapter(
            Context context,
            int rows,
            int columns,
            int tileCount,
            ArrayList<Integer> targetTiles,
            int filledTileDrawable
    ) {
        this.context = context;
        this.rows = rows;
        this.columns = columns;
        this.tileCount = tileCount;
        this.targetTiles = targetTiles;
        this.filledTileDrawable = filledTileDrawable;
        // A correct tap shows the same drawable the tile had when it was revealed; resetFilledTile
        // does not change this copy.
        this.correctTileDrawable = filledTileDrawable;
        targetCount = targetTiles.size();
        computeTileSize();
    }

    private void computeTileSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Takes the full width, subtracts 10% plus 2.2% per column, truncates to int, then divides
        // by columns. For example, 1080 px and 4 columns gives 1080 - 108 - 95.04 = 876.96,
        // truncated to 876, then 876 / 4 = 219 px.
        tileSize = (int) ((screenWidth * 100 / 100) - (screenWidth * 10f / 100) - (screenWidth * 2.2f / 100 * columns)) / columns;
    }


    /**
     * Only tiles built by later getView calls get click listeners, so the grid must be redrawn
     * after this call for taps to register.
     */
    public void enableTouch() {
        touchEnabled = true;
    }

    public void disableTouch() {
        touchEnabled = false;
    }

    @Override
    public int getCount() {
        return tileCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class TileTextView extends AppCompatTextView {


        protected TileTextView() {
            super(null);
        }
    }

    public void startLayoutAnimation(LinearLayout view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.empty_tile_fade_in_and_expand);
        view.startAnimation(animation);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call builds a fresh tile and may restart its
        // animations.
        LinearLayout mainView = new LinearLayout(context);
        mainView.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(tileSize, tileSize);
        mainView.setLayoutParams(layoutParams);

        TextView textview = new TextView(context);
        textview.setGravity(Gravity.CENTER);

        mainView.setBackgroundResource(R.drawable.empty_tile);
        textview.setBackgroundResource(R.drawable.empty_tile);

        layoutParams = new AbsListView.LayoutParams(tileSize, tileSize);
        textview.setLayoutParams(layoutParams);

        // The empty-tile animation runs only during the reveal phase and only while the activity's
        // static running flag is true.
        if (!touchEnabled && MemoryGridV1.isActivityRunning) {
            startLayoutAnimation(mainView);
        }

        // Boxing the position makes contains compare by value against the Integer list.
        if (targetTiles.contains(new Integer(position))) {
            textview.setBackgroundResource(filledTileDrawable);
            textview.setTag("1");

            if (!filledAnimated) {
                if (touchEnabled) {
                    filledAnimated = true;
                    // Touch is already on here, so only the animated flag changes.
                    touchEnabled = true;
                } else {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.filled_tile_fade_in_and_expand);
                    // The 600 ms delay starts the filled-tile animation after the empty-tile one
                    // has begun.
                    animation.setStartOffset(600);
                    textview.startAnimation(animation);
                }
            }
        } else {
            textview.setTag("2");
            textview.setBackgroundResource(R.drawable.empty_tile);

        }

        if (touchEnabled) {
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Reads the shared field, so once one tile disables touch, taps on every other
                    // tile are ignored.
                    if (touchEnabled) {
                        SoundManager.getInstance(context).playButtonTap();
                        Log.e("Case>>>>>>", "Touch");

                        // The tag set in getView decides the branch: 1 means a target tile, 2
                        // means an empty one.
                        int filledTiles = Integer.parseInt(view.getTag().toString());
                        // Captured at click time, so the wrong-tap report gets the moment of the
                        // tap, not the end of the animation.
                        final long tapTime = System.nanoTime();
                        if (filledTiles == 1) {
                            view.setBackgroundResource(correctTileDrawable);
                            Log.e("correct", "tap");
                            // Removing the listener stops the same target tile from being counted
                            // twice.
                            view.setOnClickListener(null);

                            correctTaps++;

                            // The last target found ends the round: the no-touch timer is stopped,
                            // the grid size and target count are logged, and a successful cell tap
                            // is reported.
                            if (correctTaps == targetCount) {
                                touchEnabled = false;
                                ((MemoryGridV1) (context)).stopNoTouchTimer();
                                ((MemoryGridV1) (context)).logMessage(describeGrid() + " >> " + targetTiles.size() + ">>    Right");
                                ((MemoryGridV1) (context)).showCorrectFeedback();

                                ((MemoryGridV1) (context)).onCellTapped(true, tapTime, correctTaps);
                            }
                        }

                        //wrong tap
                        else {
                            // Touch is disabled before the animation so no further taps are
                            // counted while it plays.
                            touchEnabled = false;
                            ((MemoryGridV1) (context)).stopNoTouchTimer();
                            view.setOnClickListener(null);
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.filled_tile_fade_in_and_expand);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The wrong-tile drawable, feedback and vibration are applied
                                    // when the animation starts.
                                    view.setBackgroundResource(R.drawable.wrong_tile);
                                    Log.e("wrong", "tap");
                                    ((MemoryGridV1) (context)).logMessage(describeGrid() + " >> " + targetTiles.size() + ">>    Wrong");
                                    ((MemoryGridV1) (context)).showWrongFeedback();
                                    SoundManager.getInstance(context).vibrate2(100L);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    ((MemoryGridV1) (context)).onCellTapped(false, tapTime, correctTaps);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            view.startAnimation(animation);
                        }
                    }
                }
            });
        }
        mainView.addView(textview);
        return mainView;
    }

    /**
     * Number of correct taps in the current round.
     */
    public int getCorrectTaps() {
        return correctTaps;
    }

    private String describeGrid() {
        return rows + " x " + columns;
    }

    /**
     * On each broadcast, starts the held animation on the held tile view.
     */
    public class AnimationPool extends BroadcastReceiver {

        private TileTextView tileView;
        public Animation animation;

        @Override
        public void onReceive(Context context, Intent intent) {
            tileView.startAnimation(animation);
            Log.e("check", "hai");

        }
    }

    /**
     * Must be called between rounds, because the win check needs the count to rise exactly to
     * targetCount.
     */
    public void resetCorrectTaps() {
        correctTaps = 0;
    }

    /**
     * After this, rebuilt target tiles look empty but keep tag "1", so tapping them still counts
     * as correct.
     */
    public void resetFilledTile() {
        filledTileDrawable = R.drawable.empty_tile;
    }
}
