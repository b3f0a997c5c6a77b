/*
 * Runs a timed memory game screen whose rounds move through three grid sizes, each built from
 * GridCellFactory and shown through TileGridAdapter. Every round ends in onCorrectTouch or
 * onWrongTouch, which records times in a RoundRecorder and then calls either nextRound or endGame.
 * Two background threads tick once a second: a round timer that warns at 175 seconds and fails the
 * round at 180, and a game timer that shows the total time. Their flags and counters are shared
 * with the UI thread, which does all view work through runOnUiThread. endGame runs once; it
 * packages per-round results and a score as JSON and returns them through setResult before
 * finishing.
 */
package com.rentano.games.memoryimprovement;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryImprovement extends ParentActivity {
    private int rows;
    private int columns;
    private RelativeLayout gridContainer;
    private TextView numberText;
    private TextView timerText;
    /**
     * Seconds in the current round, incremented by the round timer thread and reset to 0 by
     * nextRound; the 175 and 180 second checks read it.
     */
    private int elapsedSeconds;
    /**
     * Loop flag for the round timer; stopTimer clears it and nextRound sets it again.
     */
    private boolean timerRunning = true;
    /**
     * Guards endGame so the results are submitted only once.
     */
    private boolean firstStart = true;
    private RoundRecorder results;
    private ArrayList<GridCell> cells;

    /**
     * Round counts per level, split from totalRounds in initViews.
     */
    private int level1Rounds;
    private int level2Rounds;
    private int level3Rounds;
    private int totalRounds;
    private ImageView correctIcon;
    private ImageView wrongIcon;

    private LinearLayout backgroundLayout;

    private Typeface regularFont;
    private Typeface mediumFont;
    private Typeface boldFont;

    /**
     * Clock readings in nanoseconds from RandomClock; a round's reaction time is touchTime minus
     * roundStartTime.
     */
    private long roundStartTime;
    private long touchTime;

    /**
     * Points to the current round's timer thread; older timer threads compare themselves against
     * it and exit once they have been replaced.
     */
    Thread timerThread;

    GridView gridView;

    private GameConfig gameSettings;

    private String gridType;
    private RandomClock clock;
    private Context context;
    private float screenWidth;
    private boolean gameFinished;
    private boolean gameTimerRunning = true;
    private int gameSeconds;
    private String sessionId;

    private boolean loggingEnabled;
    private LogFilesMetaData loggingSettings;
    /**
     * Rounds started so far; nextRound increments it after choosing the level, so during round n
     * it equals n.
     */
    private int currentRound = 0;

    String storageFolder = "/Remember Me";
    File logFile;

    private String thumbnailUrl = "";
    private String gameName = "";

    private TileGridAdapter gridAdapter;

    /**
     * Wall-clock milliseconds stored as strings, set when the game starts and when the results are
     * submitted.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * Starts a fresh round timer thread on each call without stopping the previous one; the check
     * against timerThread makes an old thread quit on its next tick. The thread only counts; the
     * warning and the timeout run on the UI thread.
     */
    private void startTimer() {
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (timerRunning) {
                    try {
                        Thread.sleep(1000); // timer resolution of 1 second
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Thread.currentThread() != timerThread) {
                        break; // a newer round timer has replaced this one
                    }
                    elapsedSeconds++;

                    // Warn the user after 175 seconds
                    MemoryImprovement.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (elapsedSeconds == 175) {
                                if (backgroundLayout != null) {
                                    showNoTouchWarning();
                                }
                            } else if (elapsedSeconds == 180) {
                                // timerRunning is checked again because a touch may have stopped
                                // the round between the tick and this runnable running.
                                if (timerRunning) {
                                    Log.e("Case>>>>>>", "NoTouch");
                                    gridAdapter.disableInput();
                                    // The timer must be stopped before onWrongTouch, because that
                                    // call may run nextRound, which starts a new timer; stopping
                                    // afterwards would kill the new round's timer.
                                    stopTimer();
                                    touchTime = clock.nanoTime();
                                    backgroundLayout.clearAnimation();
                                    backgroundLayout.setBackgroundResource(0);
                                    onWrongTouch(); // no touch within the limit counts as a wrong round
                                }
                            }
                        }
                    });

                    Log.e("time", "=" + elapsedSeconds);

                }
            }
        });
        timerThread.start();
    }

    /**
     * Only clears the flag; the game timer thread notices it at its next loop check, after
     * finishing its current sleep and tick.
     */
    private void stopGameTimer(){
        gameTimerRunning = false;
    }

    /**
     * Counts whole seconds for the whole game and shows them in timerText, formatted by
     * TimeUtils.formatTime. Unlike the round timer, it is never interrupted and is not tied to a
     * round.
     */
    private void startGameTimer(){
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (gameTimerRunning) {
                    try {
                        Thread.sleep(1000); // timer resolution of 1 second
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    gameSeconds++;
                    MemoryImprovement.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setText(TimeUtils.formatTime(gameSeconds));
                        }
                    });

                    Log.d("CompleteGameTime", "="+gameSeconds);
                }
            }
        });

        thread.start();
    }

    /**
     * Must run before nextRound, since it creates the views, the RoundRecorder and the level split
     * that nextRound uses.
     */
    private void initViews() {
        setContentView(R.layout.memory_improvement_gamescreen);
        tintHeader();

        gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
        numberText = (TextView) findViewById(R.id.number);
        backgroundLayout = (LinearLayout) findViewById(R.id.background);
        TextView round = (TextView) findViewById(R.id.round_tv);
        timerText = (TextView) findViewById(R.id.timer_tv);
        correctIcon = (ImageView) findViewById(R.id.correct_iv);
        wrongIcon = (ImageView) findViewById(R.id.wrong_iv);

        timerText.setTypeface(regularFont);
        round.setTypeface(regularFont);
        numberText.setTypeface(regularFont);

        results = new RoundRecorder();
        cells = new ArrayList<GridCell>();

        totalRounds = gameSettings.getLevel();
        // Levels 1 and 2 each get 30 percent of the rounds, rounded to the nearest whole number,
        // and level 3 gets the remainder. For example, 5 rounds give 2, 2 and 1; 10 rounds give 3,
        // 3 and 4; and 1 round gives 0, 0 and 1.
        level1Rounds = Math.round(((float)totalRounds) * 0.3f);
        level2Rounds = Math.round(((float)totalRounds) * 0.3f);
        level3Rounds = totalRounds - (level1Rounds + level2Rounds);

        Log.d("Total rounds are:", String.valueOf(totalRounds));
        Log.d("Level 1 rounds are:", String.valueOf(level1Rounds));
        Log.d("Level 2 rounds are:", String.valueOf(level2Rounds));
        Log.d("Level 3 rounds are:", String.valueOf(level3Rounds));
    }

    private void endGame() {
        // firstStart makes this a one-time action; later calls do nothing.
        if (firstStart) {
            gameSeconds = 0; // reset timer
            stopGameTimer();
            // The results go into GameRegistry first because submitResults reads them back from
            // there.
            GameRegistry.getInstance().setMemoryImprovementListener(results);
            submitResults();
            firstStart = false;
        }
    }

    /**
     * Builds the result JSON from the recorded rounds, writes a summary to the log, then returns
     * the JSON through setResult and finishes the activity. A JSONException skips the return and
     * leaves the activity open.
     */
    private void submitResults() {
        JSONObject jsonObject = null;
        try {
            // PACKAGE DATA
            jsonObject = new JSONObject();
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("gameName", gameName);
            jsonObject.put("packageName", this.getClass().getName());

            JSONArray array = new JSONArray();
            results = GameRegistry.getInstance().getMemoryImprovementListener();

            ArrayList<Long> roundTimes = results.getRoundTimes();
            ArrayList<Long> reactionTimes = results.getReactionTimes();
            ArrayList<Boolean> correctFlags = results.getCorrectFlags();
            ArrayList<String> levels = results.getLevels();

            JSONObject object;
            writeLog("------------Scores-------------");
            double totalTime = 0.0d;
            double rightTotalTime =0.0d;
            double wrongTotalTime =0.0d;

            // Index i in each of the four recorder lists describes the same round; levels is added
            // at round start and the other three at round end.
            for (int i = 0; i < roundTimes.size(); i++) {
                object = new JSONObject();
                object.put("round_no", i + 1);
                object.put("result", TimeConverter.nanosToSecondsString(roundTimes.get(i)));
                object.put("reaction_time", TimeConverter.nanosToSecondsString(reactionTimes.get(i)));


                // The right and wrong totals sum the weighted round times, which are in
                // nanoseconds.
                if (correctFlags.get(i)) {
                    object.put("status", "Right");
                    rightTotalTime = rightTotalTime + Double.valueOf(roundTimes.get(i));
                    object.put("action","correct_touch");
                } else {
                    object.put("status", "Wrong");
                    wrongTotalTime = wrongTotalTime + Double.valueOf(roundTimes.get(i));
                    // onWrongTouch stores the time limit in nanoseconds as the reaction time, so
                    // rounds recorded there pass this test and get no_touch.
                    if(reactionTimes.get(i) == gameSettings.getTimeLimit()*1000000000l){
                        object.put("action","no_touch");
                    }else{
                        object.put("action","wrong_touch");
                    }
                }
                object.put("level", levels.get(i));
                array.put(object);

                totalTime += (double) roundTimes.get(i);
                writeLog(levels.get(i) + ">>>>" + TimeConverter.nanosToSecondsString(reactionTimes.get(i)) + " sec" + ">>>>" + TimeConverter.nanosToSecondsString(roundTimes.get(i)) + " sec" + ">>>>" + correctFlags.get(i));
            }

            jsonObject.put("gameResult", array);

            String average = "";
            // With no rounds, totalTime is 0, so 0 is formatted instead of dividing by zero.
            if (roundTimes.size() == 0) {
                average = TimeConverter.nanosToSecondsString(totalTime);
            } else {
                average = TimeConverter.nanosToSecondsString(totalTime / (double) roundTimes.size());
            }

            jsonObject.put("time_round", gameSettings.getLevel() + " rounds");

            jsonObject.put("thumbnail_small", thumbnailUrl);

            // end time
            endTime = String.valueOf(System.currentTimeMillis());
            Log.d("EndTime>>>", endTime);
            jsonObject.put("start_time", startTime);
            jsonObject.put("end_time", endTime);

            writeLog("");
            writeLog("Your Total Average : " + average);
            writeLog("");
            writeLog("Your Total : " + TimeConverter.nanosToSecondsString(totalTime));
            writeLog("");

            // The score is 500 per round divided by the total weighted seconds; for example, 5
            // rounds over 25 seconds give 2500 / 25 = 100.
            int totalScore = gameSettings.getLevel() * 500;
            writeLog("Your Score : " + TimeConverter.formatSixDecimals((double) totalScore / Double.valueOf(TimeConverter.nanosToSecondsString(totalTime))));
            jsonObject.put("finalScore", TimeConverter.formatSixDecimals((double) totalScore / Double.valueOf(TimeConverter.nanosToSecondsString(totalTime))));

            writeLog("");
            writeLog("Total Right Time : " + TimeConverter.nanosToSecondsString(rightTotalTime));
            writeLog("");
            writeLog("Total Wrong Time : " + TimeConverter.nanosToSecondsString(wrongTotalTime));
            writeLog("");

            // Return data
            Intent intent = new Intent();
            intent.putExtra("result", "Memory Improvement");
            intent.putExtra("gameJson", jsonObject.toString());
            // The caller receives result code 1, with the JSON under the gameJson key.
            setResult(1, intent);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the round timer, picks the level by comparing currentRound with the cumulative round
     * counts, builds a fresh grid and resets the round clock. With 5 rounds split 2, 2 and 1,
     * currentRound 0 and 1 give the 4 x 4 level, 2 and 3 give 4 x 5, and 4 gives 5 x 6. The level
     * label is recorded here, before the round's times.
     */
    private RelativeLayout nextRound() {
        timerRunning = true;
        startTimer();

        /* Level 1 ******/
        if (currentRound < level1Rounds) {
            rows = 4;
            columns = rows;
            results.addLevel("1");
            cells = GridCellFactory.getInstance().buildLevel1();
            // getMode must be read right after the build, since the build has just set it to the
            // chosen symbol type.
            gridType = GridCellFactory.getInstance().getMode();

            Log.d("No. of rows", rows + "");
            Log.d("No. of columns", columns + "");
        }

        /* Level 2 ******/
        else if (currentRound >= level1Rounds && currentRound < (level1Rounds + level2Rounds)) {
            rows = 4;
            columns = rows + 1;
            results.addLevel("2");
            cells = GridCellFactory.getInstance().buildLevel2();
            gridType = GridCellFactory.getInstance().getMode();

            Log.d("No. of rows", rows + "");
            Log.d("No. of columns", columns + "");
        }

        /* Level 3 ******/
        else if ((currentRound >= (level1Rounds + level2Rounds)) && currentRound < totalRounds) {
            rows = 5;
            columns = rows + 1;
            results.addLevel("3");
            cells = GridCellFactory.getInstance().buildLevel3();
            gridType = GridCellFactory.getInstance().getMode();

            Log.d("No. of rows", rows + "");
            Log.d("No. of columns", columns + "");
        }

        // Incremented after the level is chosen, so the round number shown on screen starts at 1.
        currentRound++;
        numberText.setText(String.valueOf(currentRound));
        gridContainer.removeAllViews();
        gridContainer.addView(buildGrid(rows, columns, cells));

        // Reset after startTimer so the new round counts from zero; roundStartTime is read last,
        // so the time spent building the grid is not counted.
        elapsedSeconds = 0; // reset timer
        roundStartTime = clock.nanoTime();
        return gridContainer;
    }

    /**
     * Views and the recorder are created before the first round starts. The stored results in the
     * registry are cleared, so endGame later stores only this game's results.
     */
    private void startNewGame() {
        startTime = String.valueOf(System.currentTimeMillis());
        Log.d("StartTime>>>",startTime);

        gameFinished = false;
        initViews();
        writeLog("----------------------New Game Started----------------------");
        nextRound();

        gameTimerRunning = true;
        gameSeconds = 0; // reset timer
        startGameTimer();
        GameRegistry.getInstance().setMemoryImprovementListener(null);
    }


    /**
     * Recolors two layers of the header background. It expects that background to be a
     * LayerDrawable whose header_bg and header_shadow layers are GradientDrawables; otherwise the
     * casts fail.
     */
    private void tintHeader() {
        RelativeLayout headerLayout  = (RelativeLayout) findViewById(R.id.relative_layout_header);
        LayerDrawable bgLayerList = (LayerDrawable) headerLayout.getBackground();

        GradientDrawable headerBg = (GradientDrawable) bgLayerList.findDrawableByLayerId(R.id.header_bg);
        headerBg.setColorFilter(getResources().getColor(R.color.memory_improvement_header_bg_color), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable headerShadow = (GradientDrawable) bgLayerList.findDrawableByLayerId(R.id.header_shadow);
        headerShadow.setColorFilter(getResources().getColor(R.color.memory_improvement_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Padding is 4 percent and spacing 1.3 percent of the screen width, truncated to int; a 1080
     * pixel width gives 43 pixels of padding and 14 pixels of spacing. A new adapter replaces
     * gridAdapter, which the round timer uses to disable input.
     */
    public View buildGrid(int rows, int columns, ArrayList<GridCell> cells) {
        View view = getLayoutInflater().inflate(R.layout.memory_improvement_grid, null);
        gridView = (GridView) view.findViewById(R.id.gridview);

        gridView.setNumColumns(columns);
        // padding and spacing scale with the screen width
        gridView.setPadding((int) (screenWidth * 4.0f / 100.0f), (int) (screenWidth * 4.0f / 100.0f),
                (int) (screenWidth * 4.0f / 100.0f), (int) (screenWidth * 4.0f / 100.0f));
        gridView.setVerticalSpacing((int) (screenWidth * 1.3f / 100.0f));
        gridView.setHorizontalSpacing((int) (screenWidth * 1.3f / 100.0f));

        gridAdapter = new TileGridAdapter(this, rows, columns, cells, gridType);
        gridView.setAdapter(gridAdapter);

        return view;
    }

    /**
     * The interrupt wakes the round thread from its sleep so it reaches the flag check without
     * sleeping out the rest of the second. Calling this before any timer has started would
     * dereference a null timerThread.
     */
    public void stopTimer(){
        timerRunning = false;
        timerThread.interrupt();
    }

    /**
     * Records a correct round. The reaction time is touchTime minus roundStartTime, and the round
     * time is that value weighted by grid size: times 3 for 4 x 4, times 2 for 4 x 5 and times 1
     * otherwise. For example, a 2 second reaction on 4 x 4 stores 6 seconds as the round time.
     * touchTime must come from the same clock as roundStartTime.
     */
    public void onCorrectTouch(long touchTime) {
        backgroundLayout.clearAnimation();
        backgroundLayout.setBackgroundResource(0);

        // Stops the no-touch sound in case the 175 second warning has already started it.
        SoundManager.getInstance(context).stopNoTouchSound();

        this.touchTime = touchTime;
        SoundManager.getInstance(context).playRight();

        Log.e("status>>>>>>>", "Correct choose.");

        long result;

        if (rows == 4 && columns == 4) {
            result = 3 * (touchTime - roundStartTime);
            results.addRoundTime(result);
        } else if (rows == 4 && columns == 5) {
            result = 2 * (touchTime - roundStartTime);
            results.addRoundTime(result);
        } else {
            result = 1 * (touchTime - roundStartTime);
            results.addRoundTime(result);
        }

        results.addReactionTime(touchTime - roundStartTime);
        results.addCorrectFlag(true);
        AnimationHelper.flashVisible(correctIcon);
        writeLog(rows  + " x " + columns  + ">>  Right");
        // getLevel holds the total round count, so the last round ends the game. Otherwise
        // nextRound starts a new timer, and the old one exits on its next tick.
        if (currentRound == gameSettings.getLevel()) {
            endGame();
            elapsedSeconds = 0;
            stopTimer();
        } else {
            backgroundLayout.clearAnimation();
            backgroundLayout.setBackgroundResource(0);
            nextRound();
        }
    }

    /**
     * Opens the log file in append mode for each line and closes it again, so each line is written
     * as soon as it is logged. It does nothing when logging is off, and IO errors are only
     * printed.
     */
    public void writeLog(String line) {
        if (loggingEnabled) {
            try {
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); // true for appending
                buf.append(line);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the no-touch sound and pulses a border on the background between 10 and 80 percent
     * opacity every 550 ms. The pulse repeats until a touch handler or the timeout clears the
     * animation.
     */
    public void showNoTouchWarning() {
        SoundManager.getInstance(context).startNoTouchSound();

        Animation animation = new AlphaAnimation(0.10f, 0.80f);
        animation.setDuration(550);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        backgroundLayout.setBackgroundResource(R.drawable.no_touch_gradient_border);
        backgroundLayout.startAnimation(animation);
    }

    /**
     * Returns the storage folder under external storage, creating it if needed. It returns null
     * when the storage root is missing or the folder cannot be made.
     */
    public File getLogDirectory() {
        File mediaStorage = new File(Environment.getExternalStorageDirectory().getPath());
        File mDir = new File(mediaStorage, storageFolder);

        // Create the storage directory if it does not exist
        if (!mDir.exists()) {
            if (!mediaStorage.exists() || !mDir.mkdirs()) {
                return null;
            }
        }

        return mDir;
    }

    /**
     * Back is ignored while gameFinished is false; startNewGame sets it to false.
     */
    @Override public void onBackPressed() {
        if (gameFinished) {
            super.onBackPressed();
            stopTimer();
        }
    }

    @Override
    protected void onDestroy() {
        stopGameTimer();
        // timerThread is null until the first round starts, and stopTimer dereferences it.
        if (timerThread != null) {
            stopTimer();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings come from GameRegistry and may be overridden by extras before the game starts.
        // screenWidth and logging must be ready first, since the first round's grid and log writes
        // use them.
        super.onCreate(savedInstanceState);

        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        regularFont = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
        mediumFont = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
        boldFont = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");

        gameSettings = GameRegistry.getInstance().getMemoryImprovementData();

        clock = RandomClock.getInstance(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        initLogging();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("SessionToken")) {
                sessionId = bundle.getString("SessionToken");
            }
            if (bundle.containsKey("time_round")) {
                // A time_round of 0 falls back to 5 rounds.
                if (bundle.getInt("time_round") == 0) {
                    gameSettings.setLevel(5);
                } else {
                    gameSettings.setLevel(bundle.getInt("time_round"));
                }
            }
            if (bundle.containsKey("thumbnail_small")) {
                thumbnailUrl = bundle.getString("thumbnail_small");
            }
            if (bundle.containsKey("game_name")) {
                gameName = bundle.getString("game_name");
                gameName = "Remember Me";
            }
        }
        startNewGame();
    }

    /**
     * Records a failed round: the time limit in seconds, converted to nanoseconds, is stored as
     * both the round time and the reaction time with no grid-size weighting, so a limit of 60
     * stores 60,000,000,000 ns. Then, like onCorrectTouch, it ends the game on the last round or
     * starts the next one.
     */
    public void onWrongTouch() {

        SoundManager.getInstance(context).stopNoTouchSound();

        Log.e("status>>>>>>>>", "No choose.");
        // The long literal keeps the product in long arithmetic even if the limit is an int.
        long timeLimitNanos = gameSettings.getTimeLimit() * 1000000000l;
        // Record round was failed
        results.addRoundTime(timeLimitNanos);
        results.addReactionTime(timeLimitNanos);
        results.addCorrectFlag(false);
        SoundManager.getInstance(context).playWrong();
        AnimationHelper.flashVisible(wrongIcon);
        writeLog(rows + " x " + columns  + " >>  Wrong");

        // Check if game is over
        if (currentRound == gameSettings.getLevel()) {
            endGame();
            elapsedSeconds = 0;
            stopTimer();
        } else {
            nextRound();
        }
    }

    /************** LOGGING SETUP ******************/
    public void initLogging() {
        // Import saved settings
        loggingSettings = new LogFilesMetaData();
        // Logging is on only when the stored setting reads exactly "yes". The log file is created
        // if it is missing, and a failure to create it is only printed.
        String createFiles = loggingSettings.readCreateLogFiles(this);
        if (createFiles.equals("yes")) { // saving a file for the logging
            loggingEnabled = true;
            logFile = new File(getLogDirectory() + "/logs.txt");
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

}
