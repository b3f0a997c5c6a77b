/*
 * Runs a timed color-word game. Each round shows a color name printed in a different ink, and the
 * player taps the tile that names the ink among 4, 6 or 8 tiles; only the correct tile is tagged
 * "1". onCreate loads the round config from GameRegistry and applies intent extras, then startGame
 * builds the views, starts a per-round timer thread and a whole-game timer thread, and shows the
 * first round. Each tap (onOptionSelected) or a 15-second no-touch timeout (onNoTouchTimeout)
 * appends times, correctness and level to a shared StroopRoundRecord, then either calls
 * showNextRound or, after the last trial, calls finishGame. finishGame builds a JSON result,
 * writes optional log lines, sets the activity result and closes. Both timer threads post UI work
 * through runOnUiThread and stop once their volatile flags are cleared.
 */
package com.rentano.games.strooptesttworound;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.games.R;
import com.rentano.games.comman.AnimationHelper;
import com.rentano.games.comman.GameRegistry;
import com.rentano.games.comman.LogFilesMetaData;
import com.rentano.games.comman.ParentActivity;
import com.rentano.games.comman.RandomClock;
import com.rentano.games.comman.SoundManager;
import com.rentano.games.comman.TimeConverter;
import com.rentano.games.comman.TimeUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  StroopTestTwoRound extends ParentActivity implements
        View.OnClickListener {



    /**
     * Volatile because the background timer threads read these flags while the UI thread clears
     * them; clearing a flag ends its loop after the current one-second sleep.
     */
    private volatile boolean roundRunning = true;
    private volatile boolean gameTimerRunning = true;

    /**
     * Guard so finishGame submits results at most once, even if the last tap and a timeout both
     * reach it.
     */
    private boolean resultPending = true;
    /**
     * onBackPressed passes the back press on only when this is true; startGame sets it to false.
     */
    private boolean exitAllowed;
    /**
     * Tile count for the current round, 4, 6 or 8, set by setOptionCountForRound; it selects the
     * layout and the time multiplier and penalty used in scoring.
     */
    private int optionCount = 0;

    File logFile;

    /**
     * Four rows that hold two tiles each; rows are cleared and refilled every round, and their
     * frames are shown or hidden according to optionCount.
     */
    private LinearLayout row1Options;
    private LinearLayout row2Options;
    private LinearLayout row3Options;
    private LinearLayout row4Options;
    private FrameLayout row1Frame;
    private FrameLayout row2Frame;
    private FrameLayout row3Frame;
    private FrameLayout row4Frame;
    private LinearLayout questionBackground;

    private LinearLayout row1Strip;
    private LinearLayout row2Strip;
    private LinearLayout row3Strip;
    private LinearLayout row4Strip;

    /**
     * Target of the blinking no-touch warning; every path that ends a round clears its animation
     * and background.
     */
    private LinearLayout backgroundLayout;

    private StroopRoundConfig config;

    /**
     * The numbers 0 to 7, reshuffled every round; positions in this list choose which color names
     * and inks the question and tiles get through config.
     */
    private ArrayList<Integer> indices;
    /**
     * The eight reusable tile views, reshuffled every round, so the view at position 0 after the
     * shuffle becomes the correct tile.
     */
    private ArrayList<TextView> optionViews;
    /**
     * Random placement order of the visible tiles, rebuilt by shuffleOptionOrder each round.
     */
    private ArrayList<Integer> optionOrder;

    /**
     * Both counters are incremented once a second: gameSeconds by a background timer thread and
     * roundSeconds by the round timer's tick on the UI thread. showNextRound
     * resets roundSeconds to 0 for each round.
     */
    private int gameSeconds, roundSeconds;
    /**
     * Count of rounds shown so far; showNextRound increments it, so during a round it is 1-based
     * and equals the trial count on the last round.
     */
    private int roundNumber;

    /**
     * Nanosecond readings from RandomClock; their difference is the raw reaction time of a round.
     */
    private long roundStartTime, roundEndTime;
    private RandomClock randomClock;
    /**
     * Parallel per-round lists (raw times, weighted elapsed times, correctness, level) that
     * submitResults reads back by index.
     */
    private StroopRoundRecord record;

    private Typeface typefaceNormal, typefaceMedium, typefaceBold;

    private TextView timerText;
    private TextView numberText;
    private TextView questionText;
    private ImageView correctImage;
    private ImageView wrongImage;

    private String sessionToken;
    private LogFilesMetaData logFilesMetaData;

    private boolean loggingEnabled;
    /**
     * Log folder created directly under the external storage root by getLogDirectory.
     */
    String folderName = "/Color Mania";

    private String thumbnail = "";
    private String gameName = "";
    private String startTime = "";
    private String endTime = "";

    /**
     * Trial count split into three levels of increasing tile count; setupViews computes these
     * values.
     */
    private int totalRounds;
    private int level1Rounds;
    private int level2Rounds;
    private int level3Rounds;

    private Context context;

    /**
     * Scores a tapped tile. The raw reaction time is weighted by tile count (x3 for 4 tiles, x2
     * for 6, x1 for 8), and a wrong tap also adds that level's penalty in seconds converted to
     * nanoseconds. Example: with 4 tiles, a 1.5 s tap that is correct records 4.5e9 ns elapsed; if
     * wrong with a short duration of 2, it records 2e9 + 4.5e9 = 6.5e9 ns. The raw time is stored
     * unweighted in both cases.
     */
    private void onOptionSelected(View onSelectedOption) {
        // Stops the warning blink that the round timer may have started at 10 seconds.
        backgroundLayout.clearAnimation();
        backgroundLayout
                .setBackgroundResource(0);

        SoundManager.getInstance(context).playClick();

        roundEndTime = randomClock.nanoTime();
        // showNextRound tags only the correct tile "1" and every other visible tile "0".
        int result = Integer.parseInt(onSelectedOption.getTag().toString());
        if (result == 1) {
            Log.e("status>>>>>>>", "Correct choose.");
            if (optionCount == 4) {
                record.addElapsedTime(Long.valueOf(3 * (roundEndTime - roundStartTime)));

            } else if (optionCount == 6) {
                record.addElapsedTime(Long.valueOf(2 * (roundEndTime - roundStartTime)));

            } else {
                record.addElapsedTime(Long.valueOf(1 * (roundEndTime - roundStartTime)));

            }

            record.addTime(Long.valueOf(roundEndTime - roundStartTime));
            record.addCorrect(true);
            AnimationHelper.flashVisible(correctImage);

        } else {

            SoundManager.getInstance(context).vibrate2(200L);

            Log.e("status>>>>>>>>", "Wrong choose.");
            if (optionCount == 4) {
                // Config durations are whole seconds; multiplying by 1e9 puts the penalty on the
                // same nanosecond scale as the clock.
                long ShortPenalty = config.getShortDuration() * 1000000000L;
                record.addElapsedTime(Long.valueOf(ShortPenalty + (3 * (roundEndTime - roundStartTime))));

            } else if (optionCount == 6) {
                long MediumPenalty = config.getMediumDuration() * 1000000000L;
                record.addElapsedTime(Long.valueOf(MediumPenalty + (2 * (roundEndTime - roundStartTime))));

            } else {
                long LongPenalty = config.getLongDuration() * 1000000000L;
                record.addElapsedTime(Long.valueOf(LongPenalty + (1 * (roundEndTime - roundStartTime))));

            }
            record.addTime(Long.valueOf(roundEndTime - roundStartTime));
            record.addCorrect(false);
            AnimationHelper.flashVisible(wrongImage);

        }

/*
 * Once the number of rounds reach trial count, stop round and game timers,
 * finish game and show results.
 */
        if (roundNumber == config.getTrialCount()) {
            // finishGame ends the activity; clearing the round flag afterwards lets the round
            // thread exit instead of firing a timeout for a round that does not exist.
            finishGame();
            roundSeconds = 0;
            stopRoundTimer();
        } else {
/*
 * Show next round.
 */
            showNextRound();
        }
    }

    private void stopRoundTimer() {
        roundRunning = false;
    }

    /**
     * One thread serves all rounds. It sleeps a second at a time and posts a tick to the UI
     * thread, and the tick advances roundSeconds. showNextRound resets the counter, so each round
     * gets its own 10-second warning and 15-second timeout.
     */
    private void startRoundTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (roundRunning) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Checked again on the UI thread because the flag can be cleared after
                            // the tick was posted but before it runs.
                            if (!roundRunning) {
                                return;
                            }
                            roundSeconds++;
                            // At 10 seconds with no tap, the background starts blinking as a
                            // warning.
                            if(roundSeconds == 10)
                            {
                                if(backgroundLayout != null)
                                {
                                    showNoTouchWarning();
                                }
                            }
                            else if(roundSeconds == 15)
                            {
                                // At 15 seconds the round ends as a no-touch; onNoTouchTimeout
                                // records the fixed final penalty, not this clock reading.
                                roundEndTime = randomClock.nanoTime();
                                backgroundLayout.clearAnimation();
                                backgroundLayout
                                        .setBackgroundResource(0);
                                onNoTouchTimeout();

                            }

                        }
                    });

                    Log.e("time", "=" + roundSeconds);

                }
            }
        }).start();
    }

    private void stopGameTimer() {
        gameTimerRunning = false;
    }


    /**
     * Counts whole game seconds on a background thread and shows each new value, formatted by
     * TimeUtils, in the header timer on the UI thread.
     */
    private void startGameTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (gameTimerRunning) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    gameSeconds++;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setText(TimeUtils
                                    .formatTime(gameSeconds));
                        }
                    });

                    Log.d("CompleteGameTime", "=" + gameSeconds);

                }
            }
        }).start();
    }



    /**
     * Inflates the game screen and creates the eight tile views and the record. It needs config to
     * be loaded already, because it reads the trial count to split the levels. It must run before
     * showNextRound, which depends on the views and the index list it prepares.
     */
    private void setupViews() {
        setContentView(R.layout.stroop_test_two_round_gamescreen);
        styleHeader();

        optionViews = new ArrayList<TextView>();
        indices = new ArrayList<Integer>();

        randomClock = RandomClock.getInstance(this);
        record = new StroopRoundRecord();

        numberText = (TextView) findViewById(R.id.number);
        questionText = (TextView) findViewById(R.id.question);
        backgroundLayout = (LinearLayout) findViewById(R.id.background);

        TextView roundText = (TextView) findViewById(R.id.round_tv);
        timerText = (TextView) findViewById(R.id.timer_tv);

        correctImage = (ImageView) findViewById(R.id.correct_iv);
        wrongImage = (ImageView) findViewById(R.id.wrong_iv);

        timerText.setTypeface(typefaceNormal);
        roundText.setTypeface(typefaceNormal);
        numberText.setTypeface(typefaceNormal);
        questionText.setTypeface(typefaceBold);

        row1Frame = (FrameLayout) findViewById(R.id.row_1_options_frame_layout);
        row2Frame = (FrameLayout) findViewById(R.id.row_2_options_frame_layout);
        row3Frame = (FrameLayout) findViewById(R.id.row_3_options_frame_layout);
        row4Frame = (FrameLayout) findViewById(R.id.row_4_options_frame_layout);

        row1Options = (LinearLayout) findViewById(R.id.row_1_options_linear_layout);
        row2Options = (LinearLayout) findViewById(R.id.row_2_options_linear_layout);
        row3Options = (LinearLayout) findViewById(R.id.row_3_options_linear_layout);
        row4Options = (LinearLayout) findViewById(R.id.row_4_options_linear_layout);

        questionBackground = (LinearLayout) findViewById(R.id.question_bg_layout);


        row1Strip = (LinearLayout) findViewById(R.id.row_1_options_strip_layout);
        row2Strip = (LinearLayout) findViewById(R.id.row_2_options_strip_layout);
        row3Strip = (LinearLayout) findViewById(R.id.row_3_options_strip_layout);
        row4Strip = (LinearLayout) findViewById(R.id.row_4_options_strip_layout);

        // Eight tiles are built because eight is the largest tile count a round can use.
        for (int index = 0; index < 8; index++) {

            TextView textView = new TextView(this);
            textView.setPadding(10, 15, 10, 15);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            params.setMargins(15, 15, 15, 15);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answers_text_size_for_stroop_test_two));
            textView.setBackgroundResource(R.drawable.stroop_test_two_option_bg);
            // Tints the drawable already attached to each tile.
            textView.getBackground().setColorFilter(getResources().getColor(R.color.stroop_test_two_options_tint_color), PorterDuff.Mode.SRC_ATOP);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);
            optionViews.add(textView);
            textView.setOnClickListener(this);
            textView.setTypeface(typefaceBold);
        }

        questionBackground.getBackground().setColorFilter(getResources().getColor(R.color.stroop_test_two_options_tint_color), PorterDuff.Mode.SRC_ATOP);
        row1Strip.getBackground().setColorFilter(getResources().getColor(R.color.stroop_test_two_options_tint_color), PorterDuff.Mode.SRC_ATOP);
        row2Strip.getBackground().setColorFilter(getResources().getColor(R.color.stroop_test_two_options_tint_color), PorterDuff.Mode.SRC_ATOP);
        row3Strip.getBackground().setColorFilter(getResources().getColor(R.color.stroop_test_two_options_tint_color), PorterDuff.Mode.SRC_ATOP);
        row4Strip.getBackground().setColorFilter(getResources().getColor(R.color.stroop_test_two_options_tint_color), PorterDuff.Mode.SRC_ATOP);


        totalRounds = config.getTrialCount();
        // 30% of trials use 4 tiles, 30% use 6, and the rest use 8. Example: 10 trials give 3, 3
        // and 4; 20 trials give 6, 6 and 8; a single trial gives 0, 0 and 1 because
        // Math.round(0.3) is 0.
        level1Rounds = Math.round(0.30f * totalRounds);
        level2Rounds = Math.round(0.30f * totalRounds);
        level3Rounds = totalRounds - (level1Rounds + level2Rounds);




        Log.d("Total rounds are:", String.valueOf(totalRounds));
        Log.d("Level 1 rounds are:", String.valueOf(level1Rounds));
        Log.d("Level 2 rounds are:", String.valueOf(level2Rounds));
        Log.d("Level 3 rounds are:", String.valueOf(level3Rounds));
        // Fills the index list before the first round, since showNextRound reads eight positions
        // from it.
        resetOptionIndices();
        // The round timer starts before the first round is shown; showNextRound then resets
        // roundSeconds so the first round starts from zero.
        startRoundTimer();
    }


    /**
     * Refills the list with 0 to 7 so that each shuffle is a permutation of all eight color slots.
     */
    private void resetOptionIndices() {
        indices.clear();
        for (int index = 0; index < 8; index++)
            indices.add(index);
    }

    /**
     * Builds one round. It picks the level, shuffles colors and tiles, assigns each tile its word,
     * ink and tag, places the visible tiles in random row positions, and restarts the round clock.
     */
    private void showNextRound() {


        // The same tile views are reused every round, and Android does not allow a view that still
        // has a parent to be added again, so every row is emptied first.
        row1Options.removeAllViews();
        row2Options.removeAllViews();
        row3Options.removeAllViews();
        row4Options.removeAllViews();



        // Runs before roundNumber is incremented, so it sees the 0-based round index. With 10
        // trials, indices 0 to 2 get 4 tiles, 3 to 5 get 6, and 6 to 9 get 8.
        setOptionCountForRound();

        roundNumber++;

        numberText.setText(String.valueOf(roundNumber));

        // Tiles hidden in an earlier smaller round are made visible again before this round hides
        // its own extras.
        for (int m = 0; m < optionViews.size(); m++) {

            optionViews.get(m).setVisibility(View.VISIBLE);
        }

        Log.d("InitalTextViewsList>>", optionViews.toString());
        Log.d("InitalRandomNoList>>", indices.toString());

        // Shuffling the views moves the correct role onto a different physical tile each round;
        // the tags set below follow the new order.
        Collections.shuffle(optionViews);

        Collections.shuffle(indices);

        Log.d("ShuffledTextViewsList>>", optionViews.toString());
        Log.d("ShuffledRandomNoList>>", indices.toString());

        Log.d("ShuffledColorsList+--", indices.get(0) + "--" + config.getColor7(indices.get(0), context) + "--" + config.getColorName(indices.get(0), context));
        Log.d("ShuffledColorsList+--", indices.get(1) + "--" + config.getColor7(indices.get(1), context) + "--" + config.getColorName(indices.get(1), context));
        Log.d("ShuffledColorsList+--", indices.get(2) + "--" + config.getColor7(indices.get(2), context) + "--" + config.getColorName(indices.get(2), context));
        Log.d("ShuffledColorsList+--", indices.get(3) + "--" + config.getColor7(indices.get(3), context) + "--" + config.getColorName(indices.get(3), context));
        Log.d("ShuffledColorsList+--", indices.get(4) + "--" + config.getColor7(indices.get(4), context) + "--" + config.getColorName(indices.get(4), context));
        Log.d("ShuffledColorsList+--", indices.get(5) + "--" + config.getColor7(indices.get(5), context) + "--" + config.getColorName(indices.get(5), context));
        Log.d("ShuffledColorsList+--", indices.get(6) + "--" + config.getColor7(indices.get(6), context) + "--" + config.getColorName(indices.get(6), context));
        Log.d("ShuffledColorsList+--", indices.get(7) + "--" + config.getColor7(indices.get(7), context) + "--" + config.getColorName(indices.get(7), context));

        // The question reads the name at indices[1] but is drawn in the ink at indices[0]. The
        // right answer is therefore the tile whose word is the name at indices[0].
        questionText.setText(config.getColorName(indices.get(1), context).toUpperCase());

        questionText.setTextColor(config.getColor7(indices.get(0), context));

        // Correct tile: it names the question's ink, but its own ink comes from indices[4], so it
        // never matches that name.
        optionViews.get(0).setText(config.getColorName(indices.get(0), context).toUpperCase());
        optionViews.get(0).setTextColor(config.getColor7(indices.get(4), context));
        optionViews.get(0).setTag("1");

        // Distractor whose word matches the word the question displays.
        optionViews.get(1).setText(config.getColorName(indices.get(1), context).toUpperCase());
        optionViews.get(1).setTextColor(config.getColor7(indices.get(2), context));
        optionViews.get(1).setTag("0");

        // Distractor drawn in the same ink as the question while naming a different color.
        optionViews.get(2).setText(config.getColorName(indices.get(4), context).toUpperCase());
        optionViews.get(2).setTextColor(config.getColor7(indices.get(0), context));
        optionViews.get(2).setTag("0");

        optionViews.get(3).setText(config.getColorName(indices.get(3), context).toUpperCase());
        optionViews.get(3).setTextColor(config.getColor7(indices.get(1), context));
        optionViews.get(3).setTag("0");

        // Four-tile level: tiles 4 to 7 stay hidden, and tiles 0 to 3 fill two rows in the
        // shuffled order.
        if (optionCount == 4) {

            optionViews.get(4).setVisibility(View.GONE);
            optionViews.get(5).setVisibility(View.GONE);
            optionViews.get(6).setVisibility(View.GONE);
            optionViews.get(7).setVisibility(View.GONE);

            shuffleOptionOrder(optionCount);


            row1Frame.setVisibility(View.VISIBLE);
            row2Frame.setVisibility(View.VISIBLE);
            row3Frame.setVisibility(View.GONE);
            row4Frame.setVisibility(View.GONE);

            row1Options.addView(optionViews.get(optionOrder.get(0)));
            row1Options.addView(optionViews.get(optionOrder.get(1)));

            row2Options.addView(optionViews.get(optionOrder.get(2)));
            row2Options.addView(optionViews.get(optionOrder.get(3)));


        } else if (optionCount == 6) {
            optionViews.get(6).setVisibility(View.GONE);
            optionViews.get(7).setVisibility(View.GONE);

            optionViews.get(4).setText(config.getColorName(indices.get(2), context)
                    .toUpperCase());
            optionViews.get(4).setTextColor(config.getColor7(indices.get(3), context));
            optionViews.get(4).setTag("0");

            optionViews.get(5).setText(config.getColorName(indices.get(7), context)
                    .toUpperCase());
            optionViews.get(5).setTextColor(config.getColor7(indices.get(6), context));
            optionViews.get(5).setTag("0");


            shuffleOptionOrder(optionCount);


            row1Frame.setVisibility(View.VISIBLE);
            row2Frame.setVisibility(View.VISIBLE);
            row3Frame.setVisibility(View.VISIBLE);
            row4Frame.setVisibility(View.GONE);

            row1Options.addView(optionViews.get(optionOrder.get(0)));
            row1Options.addView(optionViews.get(optionOrder.get(1)));

            row2Options.addView(optionViews.get(optionOrder.get(2)));
            row2Options.addView(optionViews.get(optionOrder.get(3)));

            row3Options.addView(optionViews.get(optionOrder.get(4)));
            row3Options.addView(optionViews.get(optionOrder.get(5)));



        } else if (optionCount == 8) {
            optionViews.get(4).setText(config.getColorName(indices.get(2), context)
                    .toUpperCase());
            optionViews.get(4).setTextColor(config.getColor7(indices.get(3), context));
            optionViews.get(4).setTag("0");

            optionViews.get(5).setText(config.getColorName(indices.get(7), context)
                    .toUpperCase());
            optionViews.get(5).setTextColor(config.getColor7(indices.get(6), context));
            optionViews.get(5).setTag("0");

            optionViews.get(6).setText(config.getColorName(indices.get(5), context)
                    .toUpperCase());
            optionViews.get(6).setTextColor(config.getColor7(indices.get(7), context));
            optionViews.get(6).setTag("0");

            optionViews.get(7).setText(config.getColorName(indices.get(6), context)
                    .toUpperCase());
            optionViews.get(7).setTextColor(config.getColor7(indices.get(5), context));
            optionViews.get(7).setTag("0");


            shuffleOptionOrder(optionCount);


            row1Frame.setVisibility(View.VISIBLE);
            row2Frame.setVisibility(View.VISIBLE);
            row3Frame.setVisibility(View.VISIBLE);
            row4Frame.setVisibility(View.VISIBLE);


            row1Options.addView(optionViews.get(optionOrder.get(0)));
            row1Options.addView(optionViews.get(optionOrder.get(1)));

            row2Options.addView(optionViews.get(optionOrder.get(2)));
            row2Options.addView(optionViews.get(optionOrder.get(3)));

            row3Options.addView(optionViews.get(optionOrder.get(4)));
            row3Options.addView(optionViews.get(optionOrder.get(5)));

            row4Options.addView(optionViews.get(optionOrder.get(6)));
            row4Options.addView(optionViews.get(optionOrder.get(7)));
        }

        // Reset last, after the layout is rebuilt, so that neither the time spent laying out nor
        // the previous round's seconds count against this round.
        roundSeconds = 0;
        roundStartTime = randomClock.nanoTime();
    }

    /**
     * Runs once. It stops the game timer, publishes the record to GameRegistry, and submits
     * results, which closes the activity.
     */
    private void finishGame() {
        if (resultPending) {

            gameSeconds = 0;
            stopGameTimer();


            // submitResults reads the record back from GameRegistry, so it must be stored first.
            GameRegistry.getInstance().setStroopTwoListener(record);
            submitResults();
            resultPending = false;
        }
    }


    /**
     * Converts the per-round lists into a JSON result and a log summary, then returns the JSON to
     * the caller with result code 1 and finishes. A JSONException only prints a stack trace, so
     * the activity stays open.
     */
    private void submitResults() {
            try {
                JSONObject gameInfo = new JSONObject();
                gameInfo.put("sessionId", sessionToken);
                gameInfo.put("gameName", gameName);
                gameInfo.put("packageName", this.getClass().getName());


                JSONArray results = new JSONArray();

                // The record lists are parallel; index i in each list belongs to round i+1.
                record = GameRegistry.getInstance().getStrooptestTwoRoundListener();
                ArrayList<Long> times = record.getTimes();
                ArrayList<Long> allClicks = record.getElapsedTimes();
                ArrayList<Boolean> correctSelections = record.getCorrectFlags();
                ArrayList<String> answers = record.getAnswers();

                double dTotalTime = 0;
                double dWrongTotal = 0;
                double dGoodTotal = 0;

                writeLog("------------Scores-------------");

                for (int index = 0; index < times.size(); index++) {

                    JSONObject item = new JSONObject();
                    item.put("round_no", index + 1);
                    // "result" carries the raw reaction time; "reaction_time" carries the weighted
                    // time plus any penalty.
                    item.put("result",TimeConverter.nanosToSecondsString(times.get(index)));
                    item.put("reaction_time",TimeConverter.nanosToSecondsString(allClicks.get(index)));

                    if (correctSelections.get(index)) {

                        item.put("status", "Right");
                        dGoodTotal +=Double.valueOf( times.get(index));
                        item.put("action", "correct_touch");

                    } else {
                        item.put("status", "Wrong");
                        dWrongTotal += Double.valueOf( times.get(index));

                        // A no-touch round is recognised because onNoTouchTimeout stores exactly
                        // the final duration in nanoseconds as its raw time. A wrong tap whose raw
                        // time happens to equal that value would be labelled the same way.
                        if (times.get(index) == (config.getFinalDuration() * 1000000000L)) {

                            item.put("action", "no_touch");
                        } else {

                            item.put("action", "wrong_touch");
                        }
                    }

                    // The level string "1", "2" or "3" recorded by setOptionCountForRound for this
                    // round.
                    item.put("level", answers.get(index));



                    results.put(item);
                    dTotalTime += Double.valueOf(times.get(index));
                    writeLog(answers
                            .get(index)
                            + ">>>>"
                            + TimeConverter.nanosToSecondsString(allClicks.get(index))
                            + " sec>>>>"
                            + TimeConverter.nanosToSecondsString(times.get(index)) + " sec>>>>"
                            + correctSelections.get(index));
                }



                gameInfo.put("gameResult", results);


                String averageTime;

                // With no rounds the total is used as it is, which avoids dividing by zero.
                if (times.size() == 0) {

                    averageTime = TimeConverter.nanosToSecondsString(dTotalTime);

                } else {

                    averageTime = TimeConverter.nanosToSecondsString(dTotalTime / times.size());
                }

                gameInfo.put("time_round",config.getTrialCount() + " rounds");
                gameInfo.put("thumbnail_small", thumbnail);
                long endTimeInMillis = System.currentTimeMillis();
                endTime = String.valueOf(endTimeInMillis);

                Log.d("EndTime>>>",endTime);


                gameInfo.put("start_time",startTime);
                gameInfo.put("end_time", endTime);



                writeLog("");
                writeLog("Your Total Average : " + averageTime);
                writeLog("");
                writeLog("Your Total : " + TimeConverter.nanosToSecondsString(dTotalTime));
                writeLog("");

                // Score is trials x 300 divided by the total raw seconds. Example: 10 trials
                // answered in 30 s in total gives 3000 / 30 = 100.0. The seconds value is parsed
                // back from TimeConverter's string form.
                int maxScore = config.getTrialCount() * 300;
                writeLog("Your Score : "
                        + TimeConverter.formatSixDecimals((maxScore / Double.valueOf(TimeConverter.nanosToSecondsString(dTotalTime)))));
                gameInfo.put("finalScore",TimeConverter.formatSixDecimals((maxScore / Double.valueOf(TimeConverter.nanosToSecondsString(dTotalTime)))));
                writeLog("");
                writeLog("Total Right Time : " + TimeConverter.nanosToSecondsString(dGoodTotal));
                writeLog("");
                writeLog("Total Wrong Time : " + TimeConverter.nanosToSecondsString(dWrongTotal));

                writeLog("");


                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", "Stroop Test Two Round");
                resultIntent.putExtra("gameJson", gameInfo.toString());
                // Result code 1 together with the JSON extra is what the launching screen
                // receives.
                setResult(1, resultIntent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();

            }
    }

    /**
     * Order matters: the start time is stamped first, then setupViews builds state, then the first
     * round is shown. The game timer starts only after the first round is on screen.
     */
    private void startGame() {
        long startTimeInMillis = System.currentTimeMillis();
        startTime = String.valueOf(startTimeInMillis);

        Log.d("StartTime>>>",startTime);
        exitAllowed = false;
        setupViews();
        writeLog("----------------------New Game Started----------------------");
        showNextRound();

        gameTimerRunning = true;
        gameSeconds = 0;
        startGameTimer();

        // Clears any record left in the registry from a previous game; finishGame stores the new
        // one.
        GameRegistry.getInstance().setStroopTwoListener((StroopRoundRecord) null);
    }

    /**
     * Tints the header. The header background must be a LayerDrawable whose header_bg and
     * header_shadow layers are GradientDrawables, or the casts throw ClassCastException.
     */
    private void styleHeader() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_header);
        LayerDrawable layerDrawable = (LayerDrawable) relativeLayout.getBackground();
        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.header_bg);
        background.setColorFilter(getResources().getColor(R.color.stroop_test_two_round_header_bg_color), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable shadow = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.header_shadow);
        shadow.setColorFilter(getResources().getColor(R.color.stroop_test_two_round_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Returns a random permutation of 0 to n-1 and also keeps it in optionOrder for showNextRound.
     * Example: for n = 4 a result of [2, 0, 3, 1] puts tiles 2 and 0 in row one and tiles 3 and 1
     * in row two.
     */
    public ArrayList<Integer> shuffleOptionOrder(int noOfOptions)
    {
        optionOrder = new ArrayList<>();
        optionOrder.clear();

        for(int i=0; i<noOfOptions; i++)
        {
            optionOrder.add(i);
        }

        Collections.shuffle(optionOrder);




        return optionOrder;

    }

    /**
     * Blinks the border drawable between 10% and 80% opacity every 200 ms, reversing indefinitely
     * until a tap or the timeout clears the animation.
     */
    public void showNoTouchWarning()
    {
        Animation animation1 = new AlphaAnimation((float) 0.1, (float) 0.8);
        animation1.setDuration(200);
        animation1.setRepeatMode(Animation.REVERSE);
        animation1.setRepeatCount(Animation.INFINITE);

        backgroundLayout
                .setBackgroundResource(R.drawable.no_touch_gradient_border);

        backgroundLayout.startAnimation(animation1);

    }

    /**
     * Appends one line to the log file, opening and closing the file for each call. It does
     * nothing when logging is disabled; I/O errors are only printed.
     */
    public void writeLog(String toFile) {



        if (loggingEnabled) {
            try {
                BufferedWriter buff = new BufferedWriter(new FileWriter(logFile,
                        true));
                buff.append(toFile);
                buff.newLine();
                buff.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the log folder, creating it if needed. It returns null when the storage root is
     * missing or the folder cannot be created.
     */
    public File getLogDirectory() {
        File rootfile = new File(Environment.getExternalStorageDirectory()
                .getPath());
        File logsfile = new File(rootfile, folderName);

        if (!logsfile.exists()) // Check whether the directory exists or not
            if (!rootfile.exists()) // Check whether the storage root exists or not
                return null;
            else if (!logsfile.mkdirs()) // Create the log directory
                return null;
        return logsfile;
    }

    /**
     * Ends a round that got no tap within 15 seconds. Raw and elapsed time are both the final
     * duration in nanoseconds, with no tile-count multiplier, and the round counts as wrong. Like
     * a tap, it then either finishes the game or shows the next round.
     */
    public void onNoTouchTimeout() {

        Log.e("status>>>>>>>>", "No choose.");
        {

            long finalPenalty = config.getFinalDuration() * 1000000000L;
            record.addElapsedTime(Long.valueOf(finalPenalty));
            record.addTime(Long.valueOf(finalPenalty));
            record.addCorrect(false);
            AnimationHelper.flashVisible(wrongImage);

        }

/*
 * Once the number of rounds reach trial count, stop round and game timers,
 * finish game and show results.
 */
        if (roundNumber == config.getTrialCount()) {
            finishGame();
            roundSeconds = 0;
            stopRoundTimer();
        } else {
/*
 * Show next round.
 */
            showNextRound();
        }

    }

    /**
     * Maps the 0-based round index to a level and records the level string for that round. Only
     * indices below totalRounds match a branch; showNextRound is reached only while that holds.
     */
    public void setOptionCountForRound()
    {
        if(roundNumber < level1Rounds)
        {
            optionCount = 4;
            record.addAnswer("1");
            Log.d("No. of options",""+optionCount);
        }
        else if(roundNumber >= level1Rounds && roundNumber < (level1Rounds+level2Rounds) )
        {
            optionCount = 6;
            record.addAnswer("2");
            Log.d("No. of options",""+optionCount);
        }
        else if(roundNumber >= (level1Rounds+level2Rounds) && roundNumber < totalRounds)
        {
            optionCount = 8;
            record.addAnswer("3");
            Log.d("No. of options",""+optionCount);
        }
    }

    /**
     * Logging is turned on only when the stored setting reads exactly "yes"; the file logs.txt is
     * then created in the log folder if it is absent.
     */
    public void initLogging() {

        logFilesMetaData = new LogFilesMetaData();
        String createlogfiles = logFilesMetaData.readCreateLogFiles(this);
        if (createlogfiles.equals("yes")) {
            loggingEnabled = true;
            logFile = new File(getLogDirectory() + "/" + "logs.txt");

            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {

                    e.printStackTrace();

                }
            }

        } else {

            loggingEnabled = false;
        }

    }


    /**
     * While exitAllowed is false the back key is swallowed, so a game in progress cannot be left
     * this way.
     */
    @Override
    public void onBackPressed() {
        if (exitAllowed) {

            super.onBackPressed();
            stopRoundTimer();
        }
    }

    /**
     * Compares the view by identity against the current eight tiles, so any tile, wherever it sits
     * after shuffling, is scored.
     */
    @Override
    public void onClick(View button) {
        if (button == optionViews.get(0)) {
            onOptionSelected(button);
        } else if (button == optionViews.get(1)) {
            onOptionSelected(button);
        } else if (button == optionViews.get(2)) {
            onOptionSelected(button);
        } else if (button == optionViews.get(3)) {
            onOptionSelected(button);
        } else if (button == optionViews.get(4)) {
            onOptionSelected(button);
        } else if (button == optionViews.get(5)) {
            onOptionSelected(button);
        } else if (button == optionViews.get(6)) {
            onOptionSelected(button);
        } else if (button == optionViews.get(7)) {
            onOptionSelected(button);
        }
    }

    /**
     * Setup order is required. Fonts load before startGame applies them, and config is fetched
     * before extras change its trial count. A time_round of 0 becomes 10 trials. startGame runs
     * last, so all of this is in place before the first round.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        context = this;



        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        typefaceNormal = Typeface.createFromAsset(this.getAssets(),
                "FaktPro-Normal.otf");
        typefaceMedium = Typeface.createFromAsset(this.getAssets(),
                "FaktPro-Medium.otf");
        typefaceBold = Typeface.createFromAsset(this.getAssets(),
                "FaktPro-Bold.otf");

        config = GameRegistry.getInstance().getStrooptestTwoRoundData();

        initLogging();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("SessionToken")) {
                sessionToken = extras.getString("SessionToken");
            }
                if(extras.containsKey("time_round"))
                {
                    if(extras.getInt("time_round") == 0)
                    {
                        config.setTrialCount(10);
                    }
                    else {
                        config.setTrialCount(extras.getInt("time_round"));
                    }
                }
            if(extras.containsKey("thumbnail_small"))
            {
               thumbnail = extras.getString("thumbnail_small");
            }
            if(extras.containsKey("game_name"))
            {
                gameName = extras.getString("game_name");

                gameName = "Color Mania";
            }

        }


        startGame();
    }

    /**
     * Clears both loop flags; each thread exits after its current one-second sleep.
     */
    @Override
    protected void onDestroy() {
        stopRoundTimer();
        stopGameTimer();
        super.onDestroy();
    }

}
