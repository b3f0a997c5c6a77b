/*
 * Shows a grid of empty tiles in which the positions in answerTiles are drawn filled, and checks
 * taps against them for the SquareMatchingTwo activity the context must be. getView wraps each
 * TextView in a LinearLayout, tags answer tiles "1" and others "2", and attaches a click listener
 * only if input was enabled when the view was built. Correct taps count up until every answer tile
 * is hit, then a right answer is reported; any wrong tap locks input and reports a wrong answer
 * after its animation. useEmptyTile changes how answer tiles are first drawn, while correctTileRes
 * keeps the fill shown on a correct tap.
 */
package com.rentano.games.squarematchingtwo;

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
import com.rentano.games.comman.RandomClock;
import com.rentano.games.comman.SoundManager;

import java.util.ArrayList;

public class GridTextViewTwoAdapter extends BaseAdapter {

    private Context context;
    private int answerCount;
    private int columns;
    private int rows;
    private int totalTiles;
    private ArrayList<Integer> answerTiles;
    private int correctCount = 0;
    private boolean inputEnabled = false;
    private int filledTileRes;
    private int tileSize;
    private float screenWidth;
    private int correctTileRes;
    private boolean tileFilled;
    private RandomClock timer;

    /**
     * correctTileRes copies the initial filledTileRes so that a later useEmptyTile hides the
     * answers without changing the fill revealed on a correct tap; answerCount is fixed here from
     * the list's size.
     */
    public GridTextViewTwoAdapter(Context context, int columns, int rows, int totalTiles, ArrayList<Integer> answerTiles, int filledTileRes) {

        this.context = context;
        this.columns = columns;
        this.rows = rows;
        this.totalTiles = totalTiles;
        this.answerTiles = answerTiles;
        this.filledTileRes = filledTileRes;
        this.correctTileRes = filledTileRes;
        timer = RandomClock.getInstance(context);
        answerCount = answerTiles.size();

        computeTileSize();
    }

    private void computeTileSize() {

        DisplayMetrics displaystats = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaystats);


        screenWidth = displaystats.widthPixels;

        // Sized by rows, not columns: width 1080 and 4 rows give 1080 - 108 - 95.04 = 876.96, cast
        // to 876, then 876 / 4 = 219 pixels.
        tileSize = (int) ((screenWidth * 100 / 100) - (screenWidth * 10 / 100) - (screenWidth * 2.2f / 100 * rows)) / rows;
    }

    private String describeGrid() {

        return columns + " x " + rows;
    }

    @Override
    public int getCount() {

        return totalTiles;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void animateLayout(final LinearLayout layout) {

        Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.empty_tile_fade_in_and_expand);
        layout.startAnimation(animation2);
    }

    /**
     * Only this method resets the count; the adapter does not reset it when a round ends.
     */
    public void resetCorrectCount() {
        correctCount = 0;
    }

    public void useEmptyTile() {
        filledTileRes = R.drawable.empty_tile;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public int getCorrectCount() {

        return correctCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);

        layout.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));


        final TextView tile = new TextView(context);

        tile.setGravity(Gravity.CENTER);

        layout.setBackgroundResource(R.drawable.empty_tile);
        tile.setBackgroundResource(R.drawable.empty_tile);


        tile.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));

        // The empty background animates only while input is off and the activity is running.
        if (!inputEnabled && SquareMatchingTwo.isActivityRunning) {
            animateLayout(layout);
        }

        if (answerTiles.contains(new Integer(position))) {

            tile.setBackgroundResource(filledTileRes);
            tile.setTag("1");

            // tileFilled is never reset in this class; with input enabled the first answer tile
            // built sets it, and from then on this block is skipped, while with input off each
            // answer tile fades in after 600 ms.
            if (!tileFilled) {
                if (inputEnabled) {

                    inputEnabled = true;
                    tileFilled = true;
                } else {

                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.filled_tile_fade_in_and_expand);
                    animation.setStartOffset(600);
                    tile.startAnimation(animation);
                }
            }
        } else {

            // Non-answer tiles get tag "2", which the click handler treats as wrong.
            tile.setTag("2");
            tile.setBackgroundResource(R.drawable.empty_tile);

        }
        // Tiles built while input was off get no listener, so they become tappable only when
        // getView builds them again.
        if (inputEnabled)
            tile.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (inputEnabled) {

                        SoundManager.getInstance(context).playButtonTap();
                        Log.e("Case>>>>>>", "Touch");

                        // Time readings are taken at the tap so that the delayed report for a
                        // wrong tap still uses the tap moment.
                        final int tileTag = Integer.parseInt(v.getTag().toString());
                        final long time = timer.elapsedRealtimeNanos();
                        final long reactionTime = System.currentTimeMillis();
                        if (tileTag == 1) {

                            v.setBackgroundResource(correctTileRes);
                            Log.e("correct", "tap");
                            // Removing the listener stops a second tap on the same tile from
                            // counting twice.
                            v.setOnClickListener(null);
                            correctCount++;

                            // With 3 answer tiles the third distinct correct tap ends the round;
                            // input is locked, the timer stopped and the result recorded in that
                            // order.
                            if (correctCount == answerCount) {

                                inputEnabled = false;
                                ((SquareMatchingTwo) context).stopTouchTimer();
                                ((SquareMatchingTwo) context).logLine(describeGrid() + " >> " + answerTiles.size() + ">>    " + "Right");
                                ((SquareMatchingTwo) context).onCorrectTouch();
                                ((SquareMatchingTwo) context).recordAnswer(true, time, correctCount, reactionTime);

                            }
                        } else {
                            // Input is locked at once, but the result is only recorded in
                            // onAnimationEnd so the wrong-tile feedback plays first; correctCount
                            // carries the partial count.
                            inputEnabled = false;
                            ((SquareMatchingTwo) context).stopTouchTimer();

                            v.setOnClickListener(null);

                            Animation wrongAnimation = AnimationUtils.loadAnimation(context, R.anim.filled_tile_fade_in_and_expand);
                            wrongAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    v.setBackgroundResource(R.drawable.wrong_tile);
                                    Log.e("wrong", "tap");
                                    ((SquareMatchingTwo) context).logLine(describeGrid() + " >> " + answerTiles.size() + ">>    " + "Wrong");
                                    ((SquareMatchingTwo) context).onWrongTouch();
                                    SoundManager.getInstance(context).vibrate2(100L);

                                }


                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    ((SquareMatchingTwo) context).recordAnswer(false, time, correctCount, reactionTime);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            v.startAnimation(wrongAnimation);

                        }


                    }
                }


            });

        layout.addView(tile);

        return layout;
    }


    /**
     * On each broadcast starts the stored animation on the stored view; both fields must be set
     * before a broadcast arrives.
     */
    public class AnimationPool  extends BroadcastReceiver{

        public Animation animation ;
        private PlaceholderTextView view;

        @Override
        public void onReceive(Context context, Intent intent) {

            view.startAnimation(animation);
            Log.e("check","hai");

        }
    }

    public class PlaceholderTextView extends AppCompatTextView {

        protected PlaceholderTextView() {
            super(null);
        }
    }

}
