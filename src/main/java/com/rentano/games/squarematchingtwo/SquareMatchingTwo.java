/*
 * Runs one session of the memory grid game as an Android activity. Each round shows a grid with a
 * few highlighted tiles, and a background thread hides them after a per-level number of seconds. A
 * second thread then counts seconds until a touch is reported to recordAnswer or 15 seconds pass
 * and recordTimeout runs. Both paths store a scored JSON object in a ScoreRecord and move on;
 * after the configured round count, submitResults returns a JSON summary through setResult and
 * finishes. A third thread shows total elapsed seconds, and all three stop through shared boolean
 * flags.
 */
package com.rentano.games.squarematchingtwo;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.games.R;
import com.rentano.games.comman.ParentActivity;
import com.rentano.games.comman.TimeUtils;
import com.rentano.games.comman.LogFilesMetaData;
import com.rentano.games.comman.SoundManager;
import com.rentano.games.comman.TimeConverter;
import com.rentano.games.comman.GameRegistry;
import com.rentano.games.comman.RandomClock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareMatchingTwo extends ParentActivity {

    private TextView roundNumberView, timerView;
    private ImageView correctIcon, wrongIcon;
    private LinearLayout backgroundLayout;
    private Handler handler;
    /**
     * The three Seconds counters are written by timer threads and read in the Runnables those
     * threads post to the UI thread. roundNumber starts at 0 and is incremented as each round is
     * shown, so during a round it holds that round's 1-based number, which is also the key its
     * score is stored under.
     */
    private int rowCount, columnCount, gameSeconds, disappearSeconds, disappearLimit, touchSeconds, level1Rounds, level2Rounds, level3Rounds, level3aRounds, level3bRounds, totalRounds,
            highlightCount = 4, roundNumber = 0;
    private ArrayList<Integer> cellIndices;
    /**
     * disappearRunning, touchRunning and gameRunning are the loop conditions of the three timer
     * threads, and clearing one ends its loop after the current sleep. resultPending lets the body
     * of finishGame run only once.
     */
    private boolean exitAllowed, disappearRunning = true, touchRunning = true, gameRunning = true, resultPending = true, loggingEnabled;
    private Typeface normalTypeface, mediumTypeface, boldTypeface;
    private float screenWidth;
    private RelativeLayout gridContainer;
    private GridTextViewTwoAdapter gridAdapter;
    private Context activity;
    Thread touchThread, disappearThread;
    /**
     * Static flag kept by onPause and onResume. While it is false, icon flashes are skipped and
     * the next round is shown at once instead of after the grid fade-out animation.
     */
    public static boolean isActivityRunning;
    Animation fadeAnimation;
    File logFile;
    private LogFilesMetaData logSettings;

    private RandomClock gameTimer;
    /**
     * roundBaseTime and touchTime are RandomClock elapsedRealtimeNanos readings whose difference
     * is the reaction time. roundStartTime and roundEndTime are System.currentTimeMillis stamps
     * stored as-is in each round's JSON.
     */
    private long roundBaseTime, roundStartTime, roundEndTime, touchTime;
    private ScoreRecord scoreRecord;
    private GameConfig gameConfig;
    private String sessionToken;
    private String gameName = "";
    String folderName = "/Memory Grid";
    GridView gridView;
    private String thumbnailUrl = "", startTimeText = "", endTimeText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler();
        normalTypeface = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");
        gameConfig = GameRegistry.getInstance().getSquareMatchingData();
        gameTimer = RandomClock.getInstance(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width in pixels; createGridView derives the grid padding and spacing from it.
        screenWidth = displaymetrics.widthPixels;

        isActivityRunning = true;
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);

        // Must run before startNewGame, whose first logLine call relies on logFile and
        // loggingEnabled being set.
        initLogging();
        Bundle extras1 = getIntent().getExtras();
        if (extras1 != null) {
            if (extras1.containsKey("SessionToken")) {
                sessionToken = extras1.getString("SessionToken");
            }

            // A time_round of 0 falls back to 10 rounds; when the extra is absent, the
            // configuration's existing round count is kept.
            if (extras1.containsKey("time_round")) {
                if (extras1.getInt("time_round") == 0) {
                    gameConfig.setRoundCount(10);
                } else {
                    gameConfig.setRoundCount(extras1.getInt("time_round"));
                }
            }

            if (extras1.containsKey("thumbnail_small")) {
                thumbnailUrl = extras1.getString("thumbnail_small");
            }

            if (extras1.containsKey("game_name")) {
                gameName = extras1.getString("game_name");
            }
        }
        startNewGame();
    }

    // Warns after 10 seconds without a touch and ends the round after 15 seconds.
    private void startTouchTimer() {
        touchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (touchRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The counter still advances after an interrupt from stopTouchTimer, so each
                    // posted check tests touchRunning before acting.
                    touchSeconds = touchSeconds + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (touchSeconds == 10) {
                                if (touchRunning && backgroundLayout != null) {
                                    showNoTouchWarning();
                                }
                            } else if (touchSeconds == 15) {
                                // A touch that already stopped the timer in this same second makes
                                // this return, so the round is not closed a second time.
                                if (!touchRunning) return;
                                Log.e("Case>>>>>>", "NoTouch");
                                gridAdapter.disableInput();
                                stopTouchTimer();
                                // The timeout is stamped like an answer, but recordTimeout stores
                                // the fixed time limit as the reaction time instead of touchTime
                                // minus roundBaseTime.
                                touchTime = gameTimer.elapsedRealtimeNanos();
                                roundEndTime = System.currentTimeMillis();
                                backgroundLayout.clearAnimation();
                                backgroundLayout.setBackgroundResource(0);
                                recordTimeout();
                            }
                        }
                    });
                    Log.e("time", "=" + touchSeconds);
                }
            }
        });
        touchThread.start();
    }

    private void stopDisappearTimer() {
        disappearSeconds = 0;
        disappearRunning = false;
        // The interrupt cuts the current one-second sleep short; the loop then sees the cleared
        // flag and exits.
        if (disappearThread != null) disappearThread.interrupt();
    }

    private void startDisappearTimer() {
        disappearThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (disappearRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    disappearSeconds = disappearSeconds + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the display time is reached (2 s on levels 1 and 2, 3 or 4 s on
                            // level 3), the highlights are hidden and the touch clock starts. The
                            // flag check stops this from firing again after stopDisappearTimer has
                            // run.
                            if (disappearRunning && disappearSeconds == disappearLimit) {
                                hideHighlightedCells();
                                startRound();
                            }
                        }
                    });
                    Log.d("BoxDisappearTime", "=" + disappearSeconds);
                }
            }
        });
        disappearThread.start();
    }

    private void stopGameTimer() {
        // This only clears the flag, so the thread finishes its current sleep and posts one more
        // timer update before exiting.
        gameRunning = false;
    }

    private void startGameTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (gameRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gameSeconds = gameSeconds + 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // TimeUtils.formatTime turns the elapsed seconds into the header text.
                            timerView.setText(TimeUtils.formatTime(gameSeconds));
                        }
                    });
                    Log.d("CompleteGameTime", "=" + gameSeconds);
                }
            }
        }).start();
    }

    private void bindViews() {
        setContentView(R.layout.square_matching_two_gamescreen);
        applyHeaderColors();
        gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
        roundNumberView = (TextView) findViewById(R.id.number);
        backgroundLayout = (LinearLayout) findViewById(R.id.background);
        TextView roundLabelView = (TextView) findViewById(R.id.round_tv);
        timerView = (TextView) findViewById(R.id.timer_tv);
        correctIcon = (ImageView) findViewById(R.id.correct_iv);
        wrongIcon = (ImageView) findViewById(R.id.wrong_iv);
        timerView.setTypeface(normalTypeface);
        roundLabelView.setTypeface(normalTypeface);
        roundNumberView.setTypeface(normalTypeface);
        // A fresh ScoreRecord for each game; rounds append to it until finishGame hands it to
        // GameRegistry.
        scoreRecord = new ScoreRecord();

        // Splits the rounds into 30% level 1, 30% level 2 and the rest level 3, which is halved
        // again. With 10 rounds this gives 3, 3 and 4, then 2 and 2. With 5 rounds, Math.round
        // gives 2, 2 and 1, so level3aRounds is 1 and level3bRounds is 0.
        totalRounds = gameConfig.getRoundCount();
        level1Rounds = Math.round(totalRounds * 0.3f);
        level2Rounds = Math.round(totalRounds * 0.3f);
        level3Rounds = totalRounds - (level1Rounds + level2Rounds);
        level3aRounds = Math.round(level3Rounds * 0.5f);
        level3bRounds = level3Rounds - level3aRounds;

        Log.d("Total rounds are:", String.valueOf(totalRounds));
        Log.d("Level 1 rounds are:", String.valueOf(level1Rounds));
        Log.d("Level 2 rounds are:", String.valueOf(level2Rounds));
        Log.d("Level 3(i) rounds are:", String.valueOf(level3bRounds));
        Log.d("Level 3(ii) rounds are:", String.valueOf(level3aRounds));
    }

    private void showNextRound() {
        gridContainer.removeAllViews();
        cellIndices = new ArrayList<>();
        // The level is chosen from the number of rounds already played. Level 1 is a 5×5 grid with
        // 4 highlights shown for 2 s; level 2 is a 6×6 grid with 5 highlights shown for 2 s.
        if (roundNumber < level1Rounds) {
            rowCount = 5;
            columnCount = rowCount;
            highlightCount = 4;
            scoreRecord.addLevel("1");
            Log.d("No. of rows", rowCount + "");
            Log.d("No. of columns", columnCount + "");
            disappearLimit = 2;
            // The value appended here is what submitResults reports as
            // highlighted_cells_wait_time. It is recorded separately from disappearLimit, which
            // drives the timer.
            scoreRecord.addWaitTime(1);
        } else if (roundNumber >= level1Rounds && roundNumber < level1Rounds + level2Rounds) {
            rowCount = 6;
            columnCount = rowCount;
            highlightCount = 5;
            scoreRecord.addLevel("2");
            Log.d("No. of rows", rowCount + "");
            Log.d("No. of columns", columnCount + "");
            disappearLimit = 2;
            scoreRecord.addWaitTime(1);
        } else if (roundNumber >= level1Rounds + level2Rounds && roundNumber < totalRounds) {

            // Level 3 is a grid of 7 rows by 6 columns. Its first level3bRounds rounds show 6
            // highlights for 3 s and the rest show 7 for 4 s. With 10 rounds, rounds 7 and 8 use 6
            // highlights and rounds 9 and 10 use 7.
            if (roundNumber >= level1Rounds + level2Rounds && roundNumber < level1Rounds + level2Rounds + level3bRounds) {
                highlightCount = 6;
                disappearLimit = 3;
                scoreRecord.addWaitTime(2);
            } else {
                highlightCount = 7;
                disappearLimit = 4;
                scoreRecord.addWaitTime(3);
            }
            rowCount = 7;
            columnCount = rowCount - 1;
            scoreRecord.addLevel("3");
            Log.d("No. of rows", rowCount + "");
            Log.d("No. of columns", columnCount + "");
        }
        // Candidate cell indices run from 0 to rows×columns−1, for example 0–24 for 5×5 and 0–41
        // for 7×6.
        for (int i = 0; i < rowCount * columnCount; i++) {
            cellIndices.add(i);
        }
        Log.d("old_list>>>", cellIndices.toString());
        // Incremented before the grid is built, so this round's score is later stored under its
        // 1-based number.
        roundNumber++;
        roundNumberView.setText(String.valueOf(roundNumber));
        View currentRound = createGridView(rowCount, columnCount, pickHighlightCells(), gameConfig.getTileDrawable());
        gridContainer.addView(currentRound);
        gridContainer.setVisibility(View.VISIBLE);
        // Starts the display phase; the touch clock begins only after the disappear timer hides
        // the highlights.
        startHighlightPhase();
    }

    private ArrayList<Integer> pickHighlightCells() {
        // Shuffling and taking the first highlightCount entries gives distinct random cells. The
        // largest count, 7, fits every grid size used.
        Collections.shuffle(cellIndices);
        Log.d("new_list_shuffle>>>", cellIndices.toString());
        ArrayList<Integer> highlightedCells = new ArrayList<>();
        for (int i = 0; i < highlightCount; i++) {
            highlightedCells.add(cellIndices.get(i));
        }
        Log.d("highlighted_cells_list>", highlightedCells.toString());
        return highlightedCells;
    }

    private void hideHighlightedCells() {
        // The disappear timer is stopped before the grid is refreshed, so no further hide fires
        // this round; the caller then runs startRound.
        stopDisappearTimer();
        refreshGrid();
    }

    private void finishGame() {
        if (resultPending) {
            gameSeconds = 0;
            stopGameTimer();
            stopDisappearTimer();
            // submitResults reads the record back from GameRegistry, so it must be stored there
            // first.
            GameRegistry.getInstance().setSquareMatchingListener(scoreRecord);
            submitResults();
            resultPending = false;
        }
    }

    private void submitResults() {
        try {
            JSONObject object = new JSONObject();
            object.put("sessionId", sessionToken);
            object.put("gameName", gameName);
            object.put("packageName", getClass().getName());
            JSONArray gameResultArray = new JSONArray();
            scoreRecord = GameRegistry.getInstance().getSquareMatchingListener();
            LinkedHashMap<Integer, JSONObject> scoreMap = scoreRecord.getScores();
            JSONArray scoreArray = new JSONArray();
            // Entries come out in insertion order, so index i matches the i-th level and wait time
            // that showNextRound appended.
            for (Map.Entry<Integer, JSONObject> entry : scoreMap.entrySet()) {
                scoreArray.put(entry.getValue());
            }
            ArrayList<String> scoreLevels = scoreRecord.getLevels();
            ArrayList<Double> waitTimes = scoreRecord.getWaitTimes();
            logLine("------------Scores-------------");
            double totalTime = 0.0;
            double totalWrongTime = 0, totalRightTime = 0;
            for (int i = 0; i < scoreArray.length(); i++) {
                JSONObject roundObject = new JSONObject();
                roundObject.put("round_no", i + 1);
                roundObject.put("cells_count", scoreArray.getJSONObject(i).getInt("cells_count"));
                // result and reaction_time are converted for output with
                // TimeConverter.nanosToSecondsString.
                roundObject.put("result", TimeConverter.nanosToSecondsString(scoreArray.getJSONObject(i).getDouble("result")));
                roundObject.put("reaction_time", TimeConverter.nanosToSecondsString(scoreArray.getJSONObject(i).getLong("reaction_time")));
                roundObject.put("highlighted_cells_wait_time", waitTimes.get(i));
                roundObject.put("round_start_time", scoreArray.getJSONObject(i).getLong("round_start_time"));
                roundObject.put("round_end_time", scoreArray.getJSONObject(i).getLong("round_end_time"));
                if (scoreArray.getJSONObject(i).getBoolean("status")) {
                    roundObject.put("status", "Right");
                    totalRightTime = totalRightTime + Double.valueOf(scoreArray.getJSONObject(i).getDouble("result"));
                    roundObject.put("action", "correct_touch");
                } else {
                    roundObject.put("status", "Wrong");
                    totalWrongTime = totalWrongTime + Double.valueOf(scoreArray.getJSONObject(i).getDouble("result"));
                    // A wrong round whose reaction time is exactly timeLimit × 1e9 (15e9 with the
                    // defaults) came from recordTimeout and is labelled no_touch; any other wrong
                    // round is wrong_touch.
                    if (scoreArray.getJSONObject(i).getLong("reaction_time") == (gameConfig.getTimeLimit() * 1000000000)) {
                        roundObject.put("action", "no_touch");
                    } else {
                        roundObject.put("action", "wrong_touch");
                    }
                }
                roundObject.put("level", scoreLevels.get(i));
                gameResultArray.put(roundObject);
                totalTime = totalTime + Double.valueOf(scoreArray.getJSONObject(i).getDouble("result"));

                logLine("Round No." + (i + 1) + ">>>>" + TimeConverter.nanosToSecondsString(scoreArray.getJSONObject(i).getLong("reaction_time")) + " sec>>>>" + TimeConverter.nanosToSecondsString(scoreArray.getJSONObject(i).getDouble("result")) + " sec>>>>" + scoreArray.getJSONObject(i).getBoolean("status"));
            }
            object.put("gameResult", gameResultArray);
            String totalAverage;
            // With no scored rounds, the zero total is used as the average so that nothing is
            // divided by zero.
            if (scoreArray.length() == 0) {
                totalAverage = TimeConverter.nanosToSecondsString(totalTime);
            } else {
                double nanoAverage = totalTime / scoreArray.length();
                totalAverage = TimeConverter.nanosToSecondsString(nanoAverage);
            }
            object.put("time_round", gameConfig.getRoundCount() + " rounds");
            object.put("thumbnail_small", thumbnailUrl);

            endTimeText = String.valueOf(System.currentTimeMillis());
            Log.d("EndTime>>>", endTimeText);
            object.put("start_time", startTimeText);
            object.put("end_time", endTimeText);
            logLine("");
            logLine("Your Total Average : " + totalAverage);
            logLine("");
            logLine("Your Total : " + TimeConverter.nanosToSecondsString(totalTime));
            logLine("");
            // The score factor is 1 / (12 × rounds), for example 1/120 for 10 rounds. It
            // multiplies the total after nanosToSecondsString converts it and the text is parsed
            // back to a double; formatSixDecimals then formats the product.
            double finalScore = 1.0 / (12.0 * gameConfig.getRoundCount());
            logLine("Your Score : " + TimeConverter.formatSixDecimals(Double.valueOf(TimeConverter.nanosToSecondsString(totalTime)) * finalScore));
            object.put("finalScore", TimeConverter.formatSixDecimals(finalScore * Double.valueOf(TimeConverter.nanosToSecondsString(totalTime))));
            logLine("");
            logLine("Total Right Time : " + TimeConverter.nanosToSecondsString(totalRightTime));
            logLine("");
            logLine("Total Wrong Time : " + TimeConverter.nanosToSecondsString(totalWrongTime));
            logLine("");

            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Result code 1 returns the summary JSON under gameJson. If a JSONException is thrown
            // anywhere above, it is printed, and the activity neither sets a result nor finishes.
            Intent intent = new Intent();
            intent.putExtra("result", "Square Matching Two");
            intent.putExtra("gameJson", object.toString());
            setResult(1, intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startNewGame() {
        startTimeText = String.valueOf(System.currentTimeMillis());
        Log.d("StartTime>>>", startTimeText);
        exitAllowed = false;
        logLine("----------------------New Game Started----------------------");
        bindViews();
        showNextRound();
        gameRunning = true;
        gameSeconds = 0;
        startGameTimer();
        // Clears the record held by GameRegistry; finishGame stores this game's record there at
        // the end.
        GameRegistry.getInstance().setSquareMatchingListener((ScoreRecord) null);
    }

    private void applyHeaderColors() {
        RelativeLayout header_relative_layout = (RelativeLayout) findViewById(R.id.relative_layout_header);
        // The header background must be a LayerDrawable whose header_bg and header_shadow layers
        // are GradientDrawables, or these casts throw. SRC_ATOP tints each shape while keeping its
        // alpha.
        LayerDrawable headerDrawable = (LayerDrawable) header_relative_layout.getBackground();
        GradientDrawable bgShape = (GradientDrawable) headerDrawable.findDrawableByLayerId(R.id.header_bg);
        bgShape.setColorFilter(getResources().getColor(R.color.square_matching_two_header_bg_color), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable shadowShape = (GradientDrawable) headerDrawable.findDrawableByLayerId(R.id.header_shadow);
        shadowShape.setColorFilter(getResources().getColor(R.color.square_matching_two_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
    }

    public View createGridView(int rowCount, int columnCount, ArrayList<Integer> ranNum, int selectedImage) {
        View view = getLayoutInflater().inflate(R.layout.square_matching_grid, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setNumColumns(columnCount);
        // Padding is 5% and spacing 2.4% of the screen width, so a 1080-pixel screen gets 54 px
        // and 25 px after truncation.
        gridView.setPadding((int) (screenWidth * 5 / 100), (int) (screenWidth * 5 / 100), (int) (screenWidth * 5 / 100), (int) (screenWidth * 5 / 100));
        gridView.setVerticalSpacing((int) (screenWidth * 2.4f / 100));
        gridView.setHorizontalSpacing((int) (screenWidth * 2.4f / 100));

        // A new adapter for each round; later calls such as refreshGrid, disableInput and
        // getCorrectCount act on this one.
        gridAdapter = new GridTextViewTwoAdapter(this, rowCount, columnCount, rowCount * columnCount, ranNum, selectedImage);
        gridView.setAdapter(gridAdapter);
        return view;
    }

    public void stopTouchTimer() {
        // The counter is reset before the interrupt, so the thread's last increment lands at 1,
        // below both thresholds.
        touchSeconds = 0;
        touchRunning = false;
        if (touchThread != null) touchThread.interrupt();
    }

    /**
     * Each call creates a new fadeAnimation with its own listener and starts it. It plays 6
     * times of 50 ms after a 20 ms offset, about 320 ms, then the icon is hidden.
     */
    public void flashIcon(final ImageView imageView) {
        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        imageView.setVisibility(View.VISIBLE);
        fadeAnimation.setDuration(50);
        fadeAnimation.setStartOffset(20);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(5);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(fadeAnimation);
    }

    public void logLine(String logString) {
        if (loggingEnabled) {
            BufferedWriter bufferedWriter;
            try {
                // The file is opened in append mode and closed on every call, so each line is
                // written before the method returns; nothing happens while logging is off.
                bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
                bufferedWriter.append(logString);
                bufferedWriter.newLine();
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores one round's outcome after a touch. The reaction time is touchTime minus roundBaseTime
     * in nanoseconds, and the result multiplies a cell score of 15 per cell by the nanoseconds
     * left in the time limit.
     */
    public void recordAnswer(boolean correct_status, long reaction_time, int cellCount, long round_end_time) {
        backgroundLayout.clearAnimation();
        backgroundLayout.setBackgroundResource(0);
        touchTime = reaction_time;
        roundEndTime = round_end_time;
        JSONObject roundObject = new JSONObject();
        try {
            roundObject.put("cells_count", cellCount);
            double cell_score = cellCount * 15;
            if (correct_status) {
                Log.e("status>>>>>>>", "Correct choose.");
                // A correct answer adds the level bonus, picked by row count: 5, 6 and 7 map to
                // levels 1, 2 and 3. For example, on level 1 with 4 cells answered in 3 s: (60 +
                // 30) × (15e9 − 3e9) = 1.08e12.
                if (rowCount == 5) {
                    roundObject.put("result", (cell_score + gameConfig.getLevel1Bonus()) * ((gameConfig.getTimeLimit() * 1000000000) - (touchTime - roundBaseTime)));
                } else if (rowCount == 6) {
                    roundObject.put("result", (cell_score + gameConfig.getLevel2Bonus()) * ((gameConfig.getTimeLimit() * 1000000000) - (touchTime - roundBaseTime)));
                } else if (rowCount == 7) {
                    roundObject.put("result", (cell_score + gameConfig.getLevel3Bonus()) * ((gameConfig.getTimeLimit() * 1000000000) - (touchTime - roundBaseTime)));
                }

                roundObject.put("reaction_time", (touchTime - roundBaseTime));
                roundObject.put("round_start_time", roundStartTime);
                roundObject.put("round_end_time", roundEndTime);
                roundObject.put("status", true);
            } else {
                Log.e("status>>>>>>>>", "Wrong choose.");
                // A wrong answer gets no bonus: 4 cells after 3 s give 60 × 12e9 = 7.2e11.
                roundObject.put("result", (cell_score * ((gameConfig.getTimeLimit() * 1000000000) - (touchTime - roundBaseTime))));
                roundObject.put("reaction_time", (touchTime - roundBaseTime));
                roundObject.put("round_start_time", roundStartTime);
                roundObject.put("round_end_time", roundEndTime);
                roundObject.put("status", false);
            }
            // Only the first result for a round is kept, so a touch and a timeout in the same
            // round cannot both be stored.
            if (!scoreRecord.getScores().containsKey(roundNumber)) {
                scoreRecord.putScore(roundNumber, roundObject);
            } else {
                Log.d("score_set_status", "multiple");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After 50 ms, the last round ends the game. Otherwise the next round is shown, after the
        // fade-out if the activity is running or at once if it is not.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (roundNumber == gameConfig.getRoundCount()) {
                    finishGame();
                    stopTouchTimer();
                } else {
                    backgroundLayout.clearAnimation();
                    backgroundLayout.setBackgroundResource(0);
                    if (isActivityRunning) {
                        animateGridOut();
                    } else {
                        gridContainer.setVisibility(View.GONE);
                        showNextRound();
                    }
                }
            }
        }, 50);
    }

    public void showNoTouchWarning() {
        SoundManager.getInstance(activity).startNoTouchSound();
        // The background alpha pulses between 0.1 and 0.8 every 550 ms with no end, until
        // recordAnswer or the timeout branch clears the animation and the background.
        Animation noTouchAnim = new AlphaAnimation(0.1f, 0.8f);
        noTouchAnim.setDuration(550L);
        noTouchAnim.setRepeatMode(Animation.REVERSE);
        noTouchAnim.setRepeatCount(Animation.INFINITE);
        backgroundLayout.setBackgroundResource(R.drawable.no_touch_gradient_border);
        backgroundLayout.startAnimation(noTouchAnim);
    }

    public void startRound() {
        touchRunning = true;
        touchSeconds = 0;
        roundStartTime = System.currentTimeMillis();
        // roundBaseTime is the zero point for reaction times; it is taken after the highlights are
        // hidden and just before the touch timer starts.
        roundBaseTime = gameTimer.elapsedRealtimeNanos();
        startTouchTimer();
    }

    public void startHighlightPhase() {
        disappearRunning = true;
        disappearSeconds = 0;
        startDisappearTimer();
    }

    public void refreshGrid() {
        gridAdapter.enableInput();
        gridAdapter.resetCorrectCount();
        gridAdapter.useEmptyTile();
        gridAdapter.notifyDataSetChanged();
    }

    public void animateGridOut() {
        // A single animation instance is started on every cell. Its end callback hides the
        // container and builds the next round.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.empty_tile_fade_out_and_shrink);
        anim.setStartOffset(100);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                gridContainer.setVisibility(View.GONE);
                showNextRound();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Walks rows × columns children of gridView, which is the grid built by the latest
        // createGridView call.
        for (int i = 0; i < rowCount * columnCount; i++) {
            gridView.getChildAt(i).startAnimation(anim);
        }
    }

    public File getLogDirectory() {
        File folder = null;
        String dir = Environment.getExternalStorageDirectory().getPath();
        File parent_dir = new File(dir);
        folder = new File(parent_dir, folderName);
        // Returns null when the folder is missing and either the external storage root does not
        // exist or mkdirs fails; initLogging then turns logging off.
        if (!folder.exists() && (!parent_dir.exists() || !folder.mkdirs())) {
            return null;
        }
        return folder;
    }

    public void recordTimeout() {
        SoundManager.getInstance(activity).stopNoTouchSound();
        Log.e("status>>>>>>>>", "No choose.");
        // A timeout counts the full limit as the reaction time, 15e9 ns by default, and
        // submitResults uses that value to label the round no_touch.
        double reactionTime = gameConfig.getTimeLimit() * 1000000000;
        JSONObject roundObject = new JSONObject();
        try {
            roundObject.put("cells_count", gridAdapter.getCorrectCount());
            // The result is the adapter's correct count × 15 × 1e9; for example, 2 cells give
            // 3.0e10.
            roundObject.put("result", gridAdapter.getCorrectCount() * 15.0 * 1E09);
            roundObject.put("reaction_time", (long) reactionTime);
            roundObject.put("round_start_time", roundStartTime);
            roundObject.put("round_end_time", roundEndTime);
            roundObject.put("status", false);
            if (!scoreRecord.getScores().containsKey(roundNumber)) {
                scoreRecord.putScore(roundNumber, roundObject);
            } else {
                Log.d("score_set_status", "multiple");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SoundManager.getInstance(activity).playWrong();
        if (isActivityRunning) {
            flashIcon(wrongIcon);
        }
        logLine(rowCount + " x " + columnCount + " >> " + highlightCount + ">>    Wrong");
        // The same end-of-round branch as the delayed Runnable in recordAnswer, but run
        // immediately.
        if (roundNumber == gameConfig.getRoundCount()) {
            finishGame();
            stopTouchTimer();
        } else {
            if (isActivityRunning) {
                animateGridOut();
            } else {
                gridContainer.setVisibility(View.GONE);
                showNextRound();
            }
        }
    }

    /**
     * The no-touch warning sound is stopped before feedback plays, and the flash is skipped while
     * the activity is paused; onWrongTouch follows the same pattern.
     */
    public void onCorrectTouch() {
        SoundManager.getInstance(activity).stopNoTouchSound();
        SoundManager.getInstance(activity).playRight();
        if (isActivityRunning)
            flashIcon(correctIcon);
    }

    public void onWrongTouch() {
        SoundManager.getInstance(activity).stopNoTouchSound();
        SoundManager.getInstance(activity).playWrong();
        if (isActivityRunning)
            flashIcon(wrongIcon);
    }

    public void initLogging() {
        logSettings = new LogFilesMetaData();
        // Logging is on only when LogFilesMetaData returns "yes" and a log directory can be
        // obtained. A failure to create the file is printed but leaves logging on.
        if (logSettings.readCreateLogFiles(this).equals("yes")) {
            loggingEnabled = true;
            File logDirectory = getLogDirectory();
            if (logDirectory == null) {
                loggingEnabled = false;
                return;
            }
            logFile = new File(logDirectory + "/logs.txt");
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            loggingEnabled = false;
        }
    }

    @Override
    public void onBackPressed() {
        // exitAllowed is only ever set to false, so the back key does nothing during a game.
        if (exitAllowed) {
            super.onBackPressed();
            stopTouchTimer();
        }
    }

    @Override
    protected void onPause() {
        // Stops both icon animations and cancels the most recent fadeAnimation if it has started.
        // Marking the activity as not running then makes later rounds skip flashes and fade-outs.
        correctIcon.clearAnimation();
        wrongIcon.clearAnimation();
        if (fadeAnimation != null) {
            if (fadeAnimation.hasStarted()) {
                fadeAnimation.cancel();
                Log.d("animation_status", "clear R/W animation on pause");
            }
        }
        isActivityRunning = false;
        Log.d("isActivityRunning", ">>" + isActivityRunning);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (fadeAnimation != null) {
            if (fadeAnimation.hasStarted()) {
                fadeAnimation.cancel();
                Log.d("animation_status", "clear R/W animation on resume");
            }
        }
        isActivityRunning = true;
        Log.d("isActivityRunning", ">>" + isActivityRunning);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending 50 ms round advance from recordAnswer, then stops all three timers.
        // Only the touch and disappear threads are interrupted; the game timer exits after its
        // current sleep.
        handler.removeCallbacksAndMessages(null);
        stopGameTimer();
        stopTouchTimer();
        stopDisappearTimer();
        super.onDestroy();
    }
}
