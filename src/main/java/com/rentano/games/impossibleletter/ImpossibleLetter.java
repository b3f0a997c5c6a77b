/*
 * Runs a timed grid game: each round shows a grid built from a random letter pair and a random
 * cell index, then logs either a correct time or a timeout. onCreate loads fonts, GameRegistry
 * settings, the clock, logging and launch extras. startNewGame then builds the views, starts a
 * per-second round timer thread and a whole-game stopwatch thread, and opens round one.
 * recordCorrect, or recordWrong one second past the time limit, appends to the TimingLog and
 * blinks an icon. When that animation ends it opens the next round or, after the configured count,
 * ends the session and returns the results to the caller as JSON via setResult.
 */
package com.rentano.games.impossibleletter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.rentano.games.comman.LogFilesMetaData;
import com.rentano.games.comman.ParentActivity;
import com.rentano.games.comman.RandomClock;
import com.rentano.games.comman.GameRegistry;
import com.rentano.games.comman.TimeConverter;
import com.rentano.games.comman.TimeUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpossibleLetter extends ParentActivity {


    private GridAdapter numberPool;
    private Random random;
    private TextView timerText;
    private TextView roundNumberText;
    private ImageView correctIcon;
    private ImageView wrongIcon;
    private RelativeLayout gridContainer;
    private int roundIndex;
    /**
     * Seconds elapsed in the current round; the timer thread increments it under the activity
     * lock, and the UI thread reads and resets it.
     */
    private volatile int roundSeconds;
    private long roundStartTime;
    private long roundEndTime;
    private int completeGameSeconds;
    private RandomClock gameTimer;
    private GameSettings gameConfig;
    private TimingLog roundLog;
    private boolean sessionPending;
    /**
     * Loop flags for the round timer and stopwatch threads; they are volatile so a write on the UI
     * thread is seen by the looping thread.
     */
    private volatile boolean timerRunning;
    private volatile boolean stopwatchRunning;
    private boolean allowBack;
    private Typeface regularFont;
    private Typeface mediumFont;
    private Typeface boldFont;
    private ConfusableLetters letterSet;
    private LinearLayout backgroundLayout;
    /*
         * Logging
         */
    File logFile;
    String folderName = "/ImpossibleLetter";
    private LogFilesMetaData loggingSettings;
    private boolean loggingEnabled;
    private String sessionToken;
    private String thumbnail = "";
    private String gameName = "";
    private String startTime = "";
    private String endTime = "";
    private GridView gridView;

    public ImpossibleLetter() {

        random = new Random();

        // Ensures startSession builds and returns the result only once.
        sessionPending = true;
        timerRunning = true;
        stopwatchRunning = true;
    }

    /*
     * Calculate an index for the outlier position.
	 */
    private int pickCellIndex(int totalRows, int totalCols) {

        int index = 0;

        // Samples at most rows*cols times; if every sample is excluded, the last one is returned
        // anyway.
        for (int check = 0; check < totalRows * totalCols; ++check) {

            index = random.nextInt(totalRows * totalCols);

            boolean exclude = false;

            // Excludes the four corner cells; for a 3x5 grid these are 0 (top left), 4 (top
            // right), 14 (bottom right) and 10 (bottom left).
            if (index == 0) {
                exclude = true;
            }

            if (index == totalCols - 1) {
                exclude = true;
            }

            if (index == totalRows * totalCols - 1) {
                exclude = true;
            }

            if (index == totalRows * totalCols - totalCols) {
                exclude = true;
            }

            // Check for center cell in odd-odd grid
            if (totalRows % 2 != 0 && totalCols % 2 != 0 && index == (totalRows * totalCols - 1) / 2) {
                // For 3x5, (15 - 1) / 2 = 7, the middle cell of the middle row.
                exclude = true;
            }

            if (!exclude) {
                break;
            }
        }

        return index;
    }

    private void startRound(int rows, int columns) {

        // Reset under the same lock the timer thread uses, so the reset cannot interleave with a
        // tick's increment.
        synchronized (this) {
            roundSeconds = 0;
        }

        // Shown before roundIndex is incremented, so the first round displays 1.
        roundNumberText.setText(String.valueOf(roundIndex + 1));

        int selectedPair = random.nextInt(letterSet.getPairCount());

        // The start time comes from RandomClock; recordCorrect subtracts it from the end time its
        // caller passes in.
        roundStartTime = gameTimer.nanoTime();

        gridContainer.removeAllViews();


        gridContainer.addView(createGridView(rows, columns, pickCellIndex(rows, columns), letterSet.getFirstLetter(selectedPair), letterSet.getSecondLetter(selectedPair)));

        // After this, roundIndex counts rounds started; flashFeedback compares it to the round
        // count to decide whether the game is over.
        ++roundIndex;
    }

    private void initViews() {

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.impossible_letter_gamescreen);
        tintHeader();

        gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
        roundNumberText = (TextView) findViewById(R.id.number);

        // The thread sleeps a second before its first tick, and its UI callback checks
        // backgroundLayout for null before pulsing.
        startRoundTimer();

        backgroundLayout = (LinearLayout) findViewById(R.id.background);

        TextView round_tv = (TextView) findViewById(R.id.round_tv);
        timerText = (TextView) findViewById(R.id.timer_tv);

        correctIcon = (ImageView) findViewById(R.id.correct_iv);
        wrongIcon = (ImageView) findViewById(R.id.wrong_iv);

        timerText.setTypeface(regularFont);

        round_tv.setTypeface(regularFont);
        roundNumberText.setTypeface(regularFont);

        // A fresh TimingLog for each game collects the per-round times and flags.
        roundLog = new TimingLog();
        letterSet = new ConfusableLetters();
    }

    private void startSession() {

        if (sessionPending) {

            completeGameSeconds = 0;
            // Stopping the stopwatch ends its thread after its current sleep, which freezes the
            // shown game time.
            stopStopwatch();


            // The log is handed to GameRegistry, and finishGame reads it back from there before
            // building the result.
            GameRegistry.getInstance().setImpossibleLetterListener(roundLog);

            finishGame();


            sessionPending = false;
        }
    }

    private void finishGame() {
        try {
            JSONObject finalObj = new JSONObject();
            finalObj.put("sessionId", sessionToken);
            finalObj.put("gameName",gameName);
            finalObj.put("packageName", getClass().getName());
            JSONArray gameResult = new JSONArray();
            double totalTime = 0;
            roundLog = GameRegistry.getInstance().getImpossibleLetterListener();

            ArrayList<Long> timestamps = roundLog.getTimestamps();
            ArrayList<Boolean> flags = roundLog.getFlags();

            // Builds one JSON entry per recorded round; result and reaction_time both hold the
            // round time in seconds.
            for (int index = 0; index < timestamps.size(); ++index) {
                JSONObject subObj = new JSONObject();
                subObj.put("round_no", index + 1);
                subObj.put("result", TimeConverter.nanosToSecondsString(timestamps.get(index).longValue()));
                subObj.put("reaction_time", TimeConverter.nanosToSecondsString(timestamps.get(index).longValue()));
                // A true flag is reported as a correct touch; false rounds are reported as
                // no_touch, matching the timeout path through recordWrong.
                if (flags.get(index).booleanValue() == true) {
                    subObj.put("status", "Right");
                    subObj.put("action", "correct_touch");
                } else {
                    subObj.put("status", "Wrong");
                    subObj.put("action", "no_touch");
                }
                subObj.put("level", 1);


                gameResult.put(subObj);
                // Sums raw nanoseconds; they are converted to seconds only when formatted.
                totalTime += timestamps.get(index).doubleValue();

                logMessage("Round No." + (index + 1) + ">>>>" + TimeConverter.nanosToSecondsString(timestamps.get(index).longValue()) + " sec>>>>" + flags.get(index));
            }

            finalObj.put("gameResult", gameResult);

            // This is double division, so with no recorded rounds it is 0.0 / 0, which gives NaN.
            String totalAvgNanos = TimeConverter.nanosToSecondsString(totalTime / timestamps.size());


            finalObj.put("time_round", String.valueOf(gameConfig.getRoundCount() + " rounds"));
            finalObj.put("thumbnail_small", thumbnail);
            endTime = String.valueOf(System.currentTimeMillis());
            Log.d("EndTime>>>",endTime);
            finalObj.put("start_time", startTime);
            finalObj.put("end_time", endTime);


            logMessage("");
            logMessage("Your Total Average : " + totalAvgNanos);
            logMessage("");

            logMessage("Your Total : " + TimeConverter.nanosToSecondsString(totalTime));
            logMessage("");


            // The score is 1000 points per configured round divided by total seconds; 10 rounds in
            // 20 seconds give 10000 / 20 = 500.
            int roundPoints = gameConfig.getRoundCount() * 1000;
            logMessage("Your Score : " + TimeConverter.formatSixDecimals(roundPoints / Double.valueOf(TimeConverter.nanosToSecondsString(totalTime)).doubleValue()));
            finalObj.put("finalScore", TimeConverter.formatSixDecimals(roundPoints / Double.valueOf(TimeConverter.nanosToSecondsString(totalTime)).doubleValue()));
            logMessage("");

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "impossible letter");
            returnIntent.putExtra("gameJson", finalObj.toString());
            // Result code 1 carries the JSON, under gameJson, back to the launching activity.
            setResult(1, returnIntent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startRoundTimer() {
        // Ticks once a second while timerRunning is true and never resets the count itself;
        // startRound does that at the start of each round.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                {
                    while (timerRunning) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        synchronized (ImpossibleLetter.this) {
                            roundSeconds++;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // With timePerRound 15, the border starts pulsing at second 10,
                                // the odd cell is revealed at 15, and at 16 the round is scored
                                // wrong.
                                if (roundSeconds == gameConfig.getTimePerRound() - 5) {
                                    if (backgroundLayout != null) pulseBackground();
                                } else if (roundSeconds == gameConfig.getTimePerRound()) {
                                    backgroundLayout.clearAnimation();
                                    backgroundLayout.setBackgroundResource(0);
                                    highlightOddCell();
                                } else if (roundSeconds == gameConfig.getTimePerRound() + 1) {
                                    // A timeout is logged as the full round length: 15 seconds
                                    // gives 15,000,000,000 ns.
                                    long roundEndTimeNanos = (long) (gameConfig.getTimePerRound() * 1000000000L);
                                    recordWrong(roundEndTimeNanos);
                                }
                            }
                        });
                        Log.e("time", "=" + roundSeconds);

                    }

                }
            }
        });

        t.start();
    }

    private void stopStopwatch() {
        stopwatchRunning = false;
    }

    private void startStopwatch() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts whole seconds for the entire game and shows them, formatted, in the timer
                // text.
                while (stopwatchRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    completeGameSeconds++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            timerText.setText(TimeUtils.formatTime(completeGameSeconds));
                        }
                    });
                    Log.d("CompleteGameTime", "=" + completeGameSeconds);


                }
            }
        });
        t.start();
    }

    private void startNewGame() {
        startTime = String.valueOf(System.currentTimeMillis());
        Log.d("StartTime>>>",startTime);
        allowBack = false;
        logMessage("----------------------New Game Started----------------------");
        initViews();

        // The views and the round timer must exist before the first round, so initViews runs
        // first.
        startRound(gameConfig.getRows(), gameConfig.getColumns());


        stopwatchRunning = true;
        completeGameSeconds = 0;
        startStopwatch();
        // Clears any log left in GameRegistry by an earlier game; startSession stores this game's
        // log there at the end.
        GameRegistry.getInstance().setImpossibleLetterListener(null);

    }

    private void tintHeader() {

        RelativeLayout titleHeader = (RelativeLayout) findViewById(R.id.relative_layout_header);

        // The header background must be a LayerDrawable with GradientDrawable layers header_bg and
        // header_shadow, or these casts fail.
        LayerDrawable ld = (LayerDrawable) titleHeader.getBackground();

        GradientDrawable headerBg = (GradientDrawable) ld.findDrawableByLayerId(R.id.header_bg);
        // SRC_ATOP tints the layer's drawn pixels with the game's colour while keeping its shape.
        headerBg.setColorFilter(getResources().getColor(R.color.impossible_letter_header_bg_color), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable headerShadow = (GradientDrawable) ld.findDrawableByLayerId(R.id.header_shadow);
        headerShadow.setColorFilter(getResources().getColor(R.color.impossible_letter_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
    }

    public View createGridView(int rows, int columns, int oddManOut, String majority, String minority) {
        View content = getLayoutInflater().inflate(R.layout.impossible_letter_grid, null);

        // Kept in a field because highlightOddCell searches this grid for the cell tagged odd.
        gridView = (GridView) content.findViewById(R.id.gridview);
        gridView.setNumColumns(columns);
        // Besides the cell layout values, the adapter also gets this activity and the background
        // layout.
        numberPool = new GridAdapter(this, regularFont, rows, columns, oddManOut, majority, minority, gridView, backgroundLayout, this);

        gridView.setAdapter(numberPool);
        return content;
    }


    public void stopRoundTimer() {
        timerRunning = false;
    }

    public void recordCorrect(long roundEndTimeNanos) {
        backgroundLayout.clearAnimation();
        backgroundLayout.setBackgroundResource(0);
        roundEndTime = roundEndTimeNanos;
        // The reaction time is the end minus the start, in RandomClock nanoseconds.
        roundLog.addTimestamp(roundEndTime - roundStartTime);
        roundLog.addFlag(true);
        flashFeedback(correctIcon);
    }

    public void flashFeedback(ImageView view) {

        // Picks which icon to show by id; the animation still runs on the view passed in.
        if (view.getId() == correctIcon.getId())
            correctIcon.setVisibility(View.VISIBLE);
        else
            wrongIcon.setVisibility(View.VISIBLE);

        Animation anim = new AlphaAnimation(0, 1);
        // After a 20 ms start offset, it runs six 50 ms passes that alternate fading in and out,
        // so the icon blinks.
        anim.setDuration(50);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                correctIcon.setVisibility(View.GONE);
                wrongIcon.setVisibility(View.GONE);
                // roundIndex was incremented when the round started, so with 10 rounds it equals
                // 10 only after the tenth round's feedback.
                if (roundIndex == gameConfig.getRoundCount()) {
                    startSession();
                    roundSeconds = 0;
                    // Stops the round timer loop after its current sleep, so no further timeout
                    // fires after the game ends.
                    stopRoundTimer();

                } else {
                    startRound(gameConfig.getRows(), gameConfig.getColumns());
                }
            }
        });

        view.startAnimation(anim);
    }

    public void logMessage(String message) {

        if (loggingEnabled) {
            BufferedWriter writer;
            try {
                // Opens the file in append mode and closes it after each line, so every message is
                // written at once; IO errors are printed and dropped.
                writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.append(message);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Only resets the count and sets the loop flag; it starts no thread.
     */
    public void resumeRoundTimer() {

        timerRunning = true;
        roundSeconds = 0;
    }

    public void recordWrong(long roundEndTimeNanos) {
        backgroundLayout.clearAnimation();
        backgroundLayout.setBackgroundResource(0);
        // Stores the value as given rather than subtracting roundStartTime; the timer passes in
        // the full round length.
        roundLog.addTimestamp(roundEndTimeNanos);
        roundLog.addFlag(false);
        flashFeedback(wrongIcon);
    }

    public void pulseBackground() {

        Animation anim = new AlphaAnimation(0.1f, 0.8f);
        anim.setDuration(200);
        anim.setRepeatMode(Animation.REVERSE);
        // Pulses without end until clearAnimation is called in recordCorrect, in recordWrong or at
        // timeout.
        anim.setRepeatCount(Animation.INFINITE);
        backgroundLayout.setBackgroundResource(R.drawable.no_touch_gradient_border);
        backgroundLayout.startAnimation(anim);
    }

    public File getLogFolder() {

        // The folder sits at the root of external storage; null means the base is missing or the
        // folder could not be made.
        File baseDir = new File(Environment.getExternalStorageDirectory().getPath());
        File folder = new File(baseDir, folderName);

        if (!folder.exists()) {

            if (!baseDir.exists() || !folder.mkdirs()) {
                return null;
            }
        }

        return folder;
    }

    @Override
    public void onBackPressed() {
        // startNewGame sets allowBack false, so back presses are ignored during play.
        if (allowBack) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears both loop flags so the worker threads stop after their current sleep.
        stopRoundTimer();
        stopStopwatch();
        super.onDestroy();
    }

    public void highlightOddCell() {

        // Finds the cell view whose tag is odd; the reveal also makes that cell unclickable.
        View oddCell = gridView.findViewWithTag("odd");

        AutofitTextView title = (AutofitTextView) oddCell.findViewById(R.id.grid_text_view_title);

        oddCell.setBackgroundResource(R.drawable.cell_red_border);
        title.setTextColor(getResources().getColor(R.color.red));

        oddCell.setClickable(false);

        oddCell.setAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));

    }


    public void initLogging() {

        loggingSettings = new LogFilesMetaData();
        String data = loggingSettings.readCreateLogFiles(ImpossibleLetter.this);

        // Logging turns on only when LogFilesMetaData answers yes and the log folder exists or can
        // be made.
        if (data.equals("yes") && getLogFolder() != null) {
            loggingEnabled = true;
            // logs.txt in that folder is created if absent, and logMessage appends to it.
            logFile = new File(getLogFolder() + "/" + "logs.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else loggingEnabled = false;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        regularFont = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
        mediumFont = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
        boldFont = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");

        // gameConfig comes from GameRegistry, and the time_round extra below changes it in place.
        gameConfig = GameRegistry.getInstance().getImpossibleLetterData();
        gameTimer = RandomClock.getInstance(this);
        initLogging();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("SessionToken")) {
                sessionToken = extras.getString("SessionToken");
            }
            if (extras.containsKey("time_round")) {
                // A time_round of 0 falls back to 5 seconds per round.
                if (extras.getInt("time_round") == 0) {
                    gameConfig.setTimePerRound(5);
                } else
                    gameConfig.setTimePerRound(extras.getInt("time_round"));
            }
            if (extras.containsKey("thumbnail_small")) {
                thumbnail = extras.getString("thumbnail_small");
            }
            if (extras.containsKey("game_name")) {
                // The extra's value is replaced right away, so gameName is always Find Me when the
                // key is present.
                gameName = extras.getString("game_name");
                gameName = "Find Me";
            }


        }
        // Runs only after the settings, clock and logging are ready, since startNewGame logs and
        // starts the first round.
        startNewGame();
    }
}
