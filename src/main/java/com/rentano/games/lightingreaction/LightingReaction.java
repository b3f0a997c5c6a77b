/*
 * Runs a reaction game over a set number of rounds: the player holds a touch area while a number
 * counts down, and releases it as close to zero as possible. onCreate loads the settings and
 * intent extras. startGame then builds the screen, draws the first start value from the
 * LightingSettings intervals and starts three background threads: a countdown that decrements
 * while the finger is down, a per-round second timer that ends a round as missed at 15 seconds,
 * and a total-time display. Each release or timeout appends one entry to every RoundLog list. Then
 * either the next round starts or, after the last round, endGame builds a JSON result, returns it
 * with setResult and finishes.
 */
package com.rentano.games.lightingreaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightingReaction extends ParentActivity implements View.OnTouchListener {

    /**
     * Current round number, 1-based once initGameScreen increments it; it is compared with
     * getRoundCount to detect the last round.
     */
    private int roundNumber = 0;

    private Context context;

    /**
     * Set on touch down; while it is true the countdown thread decrements countdownValue about
     * every 2 ms. It is cleared on release, on timeout, or when the value reaches -warnTime.
     */
    private volatile boolean countingDown = false;
    /**
     * endGame and onBackPressed clear this; the countdown thread keeps looping until then, even
     * between rounds.
     */
    private volatile boolean running = true;
    /**
     * Guards endGame so that the result is built and returned only once.
     */
    private boolean resultPending = true;
    /**
     * Static, and toggled by onResume and onPause; while it is false, round transitions skip the
     * zoom animations and run directly.
     */
    static public boolean isActivityRunning;
    /**
     * onBackPressed ignores the key unless this is true; startGame sets it to false.
     */
    private boolean canExit;
    private boolean totalTimerRunning = true;
    /**
     * Loop flag of the per-round timer thread; the 15-second check also reads it, so a round
     * already ended by a release is not scored a second time.
     */
    private volatile boolean timerRunning = true;
    /**
     * True between a touch down and its release; a release with no prior down is ignored.
     */
    boolean touchDown;
    private boolean loggingEnabled;

    /**
     * Shown and decremented value; it starts from a random pick inside an interval and may go
     * negative, down to -warnTime.
     */
    private int countdownValue;
    private int roundStartValue;
    /**
     * Whole seconds since the game started, shown in timerView.
     */
    private int totalSeconds;
    /**
     * Seconds into the current round: at 10 the warning blink starts, and at 15 the round ends as
     * no touch.
     */
    private int elapsedSeconds;
    /**
     * Set in sendResultAndFinish to roundCount * 6000 before getMinusFactor reads it.
     */
    int score;

    private Typeface regularFont, boldFont,mediumFont;
    private TextView numberView, timerView,roundView;
    TextView instructionView;
    private LinearLayout touchView;
    private RelativeLayout backgroundView;
    private RelativeLayout blurLayout;
    private RoundLog roundLog;

    private RandomClock clock;
    /**
     * Nanosecond readings from clock at touch down and at release; their difference is stored as
     * the reaction time.
     */
    private long downClock;
    private long upClock;
    /**
     * Wall-clock milliseconds of release and of touch down, stored as the round end and round
     * start.
     */
    private long upTime;
    private long downTime;

    private String sessionId;
    /**
     * Folder under the external storage root that getLogDirectory creates to hold logs.txt.
     */
    String logFolderName = "/Stop!";
    private String thumbnailUrl = "";
    private String gameName = "";
    private String startTime = "";
    private String endTime = "";

    private LogFilesMetaData logSettings;
    private LightingSettings gameSettings;

    File logFile;

    Animation numberZoomIn, numberZoomOut;
    Thread timerThread;
    /**
     * Remaining start-value intervals as "start#end" strings; pickRandomInterval removes one per
     * round.
     */
    ArrayList<String> intervals;


    //    Действия во время начала запуска игры
    private void initGameScreen() {
        setContentView(R.layout.lighting_reaction_gamescreen);
        applyHeaderColors();

        roundView = (TextView) findViewById(R.id.number);
        numberView = (TextView) findViewById(R.id.numberView);
        backgroundView = (RelativeLayout) findViewById(R.id.background);
        blurLayout = (RelativeLayout) findViewById(R.id.screen_blur_layout);
        TextView roundText = (TextView) findViewById(R.id.round_tv);
        instructionView = (TextView) findViewById(R.id.instruction_tv);
        TextView startStopTextView = (TextView) findViewById(R.id.start_stop_tv);
        timerView = (TextView) findViewById(R.id.timer_tv);
        timerView.setTypeface(regularFont);
        roundText.setTypeface(regularFont);
        roundView.setTypeface(regularFont);

        // A fresh RoundLog per game; every round adds to each of its lists in the same order, so
        // index i describes round i.
        roundLog = new RoundLog();

//        Получаем список интервалов вида start#end
        intervals=gameSettings.getIntervals();
        Log.d("Old_Intervals_list",intervals.toString());
//        Выбираем случайное стартовое значение из случайного интервала

        countdownValue = pickRandomInterval();


//		Add first round start point to RoundLog class
        roundNumber++;
        roundView.setText(String.valueOf(roundNumber));
        roundStartValue = countdownValue;
        numberView.setText("" + countdownValue);
        roundLog.addStartPoint(countdownValue);
        // The per-round timer starts with the screen, so the 15-second limit runs even before the
        // first touch.
        resetTimer();
        writeLog("");
        writeLog(String.valueOf(roundStartValue));

        numberView.setTypeface(mediumFont);
        instructionView.setTypeface(mediumFont);
        startStopTextView.setTypeface(boldFont);
        touchView = (LinearLayout) findViewById(R.id.touchView);
        // Touches arrive only through this listener; it is removed after each result and
        // reattached when the next round starts.
        touchView.setOnTouchListener(this);
        // The countdown thread starts once and stays idle until startCounting sets countingDown.
        startCountdown();
    }

    //    Выбирает случайное число из случайного интервала и удаляет этот интервал из списка
    public int pickRandomInterval() {
        Random random = new Random();
        int selectRandomIndex =random.nextInt(intervals.size());
        String selectedInterval=intervals.get(selectRandomIndex);
        String splittedInterval[] = selectedInterval.split("#");
        int selectedInterValStart=Integer.valueOf(splittedInterval[0]);
        // Adding 1 makes the upper bound inclusive for nextInt.
        int selectedInteralEnd=Integer.valueOf(splittedInterval[1])+1;
        int getRandom=random.nextInt(selectedInteralEnd-selectedInterValStart)+selectedInterValStart;
        Log.d("selected_random_no",String.valueOf(getRandom));
        Log.d("removed_interval",selectedInterval);
        intervals.remove(selectRandomIndex);
        Log.d("Updated_Intervals_list",intervals.toString());
        return getRandom;
    }

    // Добовляет отсчет времени
    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    if (countingDown) {
                        countdownValue--;
//                        Останавливает звук и отсчет при достижении нижнего предела
                        if (countdownValue <= -gameSettings.getWarnTime()) {
                            SoundManager.getInstance(context).stopHoldSound();
                            countingDown = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                numberView.setText("" + countdownValue);
                            }
                        });
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void startCounting() {
        countingDown = true;
    }

    //	Реализация методики подсчета очков
    private int calculatePoints() {
        roundLog.addStopPoint(countdownValue);
        int value = 0;
        if (countdownValue >= -10) {
            value = Math.abs(countdownValue);
        } else if (countdownValue < -10 && countdownValue >= -300) {
            value = Math.abs(countdownValue) + 300;
        } else if (countdownValue < -300 && countdownValue >= -gameSettings.getWarnTime()) {
            value = gameSettings.getMaxInterval();
        } else {
            value = 0;
        }
        return value;
    }

    //    Действия на событие ["correct_touch"]
    private void submitTouchResult() {
        double roundResult = calculatePoints();

        roundLog.addResult(roundResult);
        // The reaction time is the hold duration from touch down to release, in clock nanoseconds.
        roundLog.addReactionTime(upClock - downClock);
        roundLog.addRoundStart(downTime);
        roundLog.addRoundEnd(upTime);
        SoundManager.getInstance(context).playRight();
        roundLog.addCorrectFlag(true);
        roundLog.addAction("correct_touch");
        if (roundNumber == gameSettings.getRoundCount()) {
            if (isActivityRunning) {
                endRoundAnimated();
            } else {
                numberView.setTextColor(getResources().getColor(R.color.white));
                blurLayout.setAlpha(1.0f);
                numberView.setText("");
                touchDown = false;
                writeLog("");
                endGame();
            }
        } else {
            if (isActivityRunning) {
                nextRoundAnimated();
            } else {
                nextRound();
            }
        }
    }

    //    Действие на события без ответа
    private void submitNoTouchResult() {
        SoundManager.getInstance(context).stopHoldSound();
        SoundManager.getInstance(context).stopNoTouchSound();
        SoundManager.getInstance(context).playWrong();
        roundLog.addStopPoint(countdownValue);
        roundLog.addResult(gameSettings.getMaxScore());
        roundLog.addReactionTime(0L);
        // sendResultAndFinish writes 0 in place of these times on rounds flagged false, so the
        // values stored here are not reported.
        roundLog.addRoundStart(downTime);
        roundLog.addRoundEnd(upTime);
        roundLog.addCorrectFlag(false);
        roundLog.addAction("no_touch");
        if (roundNumber == gameSettings.getRoundCount()) {
            if (isActivityRunning) {
                endRoundAnimated();
            } else {
                numberView.setTextColor(getResources().getColor(R.color.white));
                blurLayout.setAlpha(1.0f);
                numberView.setText("");
                touchDown = false;
                writeLog("");
                endGame();
            }
        } else {
            if (isActivityRunning) {
                nextRoundAnimated();
            } else {
                nextRound();
            }
        }
    }

    /**
     * Stops the total timer and the countdown thread, stores the log in GameRegistry and returns
     * the result; resultPending turns any repeated call into a no-op.
     */
    private void endGame() {
        if (resultPending) {
            totalSeconds = 0;
            stopTotalTimer();
            running = false;
            // sendResultAndFinish reads the log back from GameRegistry, so this call has to come
            // first.
            GameRegistry.getInstance().setLightingReactionListener(roundLog);
            sendResultAndFinish();
            resultPending = false;
        }
    }

    //  Формирует JSON с результатами раундов и возвращает его вызывающей активности
    private void sendResultAndFinish() {
        try {
//    Создаем JsonObject
            JSONObject resultObject = new JSONObject();

            resultObject.put("sessionId", sessionId);
            resultObject.put("gameName", gameName);
            resultObject.put("packageName", getClass().getName());

//    Создаем JsonArray
            JSONArray dataArray = new JSONArray();
            double total = 0;
            roundLog = GameRegistry.getInstance().getLightingReactionListener();

            ArrayList<Double> results = roundLog.getResults();
            ArrayList<Long> reactionTimes = roundLog.getReactionTimes();
            ArrayList<Integer> startPoints = roundLog.getStartPoints();
            ArrayList<Integer> stopPoints = roundLog.getStopPoints();
            ArrayList<Boolean> statuses = roundLog.getCorrectFlags();
            ArrayList<String> actions = roundLog.getActions();

            ArrayList<Long> roundStarts = roundLog.getRoundStarts();
            ArrayList<Long> roundEnds = roundLog.getRoundEnds();

            // Indexes every list with the same i, relying on each round having added exactly one
            // entry to each list; the size of results sets the round count.
            for (int i = 0; i < results.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("round_no", i + 1);
                json.put("start_point", startPoints.get(i));
                json.put("stop_point", stopPoints.get(i));
                json.put("result", String.valueOf(results.get(i)));
                json.put("reaction_time", "");
                // Missed rounds report zero times whatever was logged for them.
                if (statuses.get(i)) {
                    json.put("status", "Right");
                    json.put("button_press_time",
                            TimeConverter.nanosToSecondsString(reactionTimes.get(i)));
                    json.put("round_start_time", roundStarts.get(i));
                    json.put("round_end_time", roundEnds.get(i));
                } else {
                    json.put("status", "Wrong");
                    json.put("button_press_time", "0");
                    json.put("round_start_time", 0);
                    json.put("round_end_time", 0);
                }
                json.put("action", actions.get(i));
                json.put("level", 1);
                dataArray.put(json);
                total += results.get(i);
                writeLog("Round No." + (i + 1) + ">>>>" +
                        results.get(i) + ">>>>"
                        + statuses.get(i) + ">>>>" + actions.get(i));
            }

            resultObject.put("gameResult", dataArray);

            // The average is written only to the log file, not to the JSON.
            String average = String
                    .valueOf(total / results.size());

            resultObject.put("time_round", gameSettings.getRoundCount() + " rounds");
            resultObject.put("thumbnail_small", thumbnailUrl);
            endTime = String.valueOf(System.currentTimeMillis());
            Log.d("EndTime>>>", endTime);
            resultObject.put("start_time", startTime);
            resultObject.put("end_time", endTime);
            writeLog("");
            writeLog("Your Total Average : " + average);
            writeLog("");

            writeLog("Your Total : " + String.valueOf(total));
            writeLog("");

            // 6000 per round; for example, 10 rounds give 60000.
            score = gameSettings.getRoundCount() * 6000;

            // The final score is score / total - getMinusFactor(). With the defaults the factor is
            // 6000 / 2000 = 3, so 10 rounds totalling 1000 points give 60000 / 1000 - 3 = 57. A
            // lower total gives a higher score.
            writeLog("Your Score : " + TimeConverter.formatSixDecimals((double) ((double) score / total - getMinusFactor())));
            resultObject.put("finalScore", TimeConverter.formatSixDecimals((double) ((double) score / total - getMinusFactor())));
            writeLog("");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", "Lighting Reaction");
           resultIntent.putExtra("gameJson", resultObject.toString());
            // Result code 1, with the JSON string under "gameJson"; finish closes the activity
            // right after.
            setResult(1, resultIntent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The interrupt wakes the sleeping timer thread, which then exits without another tick.
     */
    private void stopTimer() {
        elapsedSeconds = 0;
        timerRunning = false;
        if (timerThread != null) {
            timerThread.interrupt();
        }
    }

    /**
     * A new thread is made per round; each tick sleeps one second, increments elapsedSeconds and
     * posts the 10- and 15-second checks to the UI thread. An interrupt from stopTimer breaks the
     * sleep and ends the loop before any increment.
     */
    private void startTimer() {
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (timerRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    elapsedSeconds++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (elapsedSeconds == 10) {
                                if (backgroundView != null) {
                                    blinkBackground();
                                }
                            } else if (elapsedSeconds == 15) {
                                // A release may have ended the round after this runnable was
                                // posted; checking the flag keeps the round from being scored
                                // twice.
                                if (timerRunning) {
                                    // Mirrors the release path in onTouch: block touches, stop the
                                    // timer, stamp the end time and clear the warning blink before
                                    // scoring.
                                    touchView.setOnTouchListener(null);
                                    stopTimer();
                                    upClock = clock.elapsedRealtimeNanos();
                                    upTime = System.currentTimeMillis();
                                    backgroundView.clearAnimation();
                                    backgroundView.setBackgroundResource(0);
                                    countingDown = false;

                                    submitNoTouchResult();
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
     * Called at each round start; it starts a fresh timer thread and relies on stopTimer having
     * ended the previous one.
     */
    public void resetTimer() {
        timerRunning = true;
        elapsedSeconds = 0;
        startTimer();
    }

    /**
     * Returns the log folder, creating it if needed; it returns null when the storage root is
     * missing or mkdirs fails.
     */
    public File getLogDirectory() {
        File sdcardFolder = new File(Environment
                .getExternalStorageDirectory().getPath());
        File logDirectory = new File(sdcardFolder, logFolderName);
        if (!logDirectory.exists()) {
            if (sdcardFolder.exists()) {
                if (logDirectory.mkdirs()) {
                    return logDirectory;
                }
            }
            return null;
        }
        return logDirectory;
    }

    /**
     * Appends one line to logFile when logging is on; an empty string writes a blank separator
     * line, and I/O errors are only printed.
     */
    public void writeLog(String str) {
        if (loggingEnabled) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.append(str);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Warns after 10 seconds with no release by starting the no-touch sound. It also pulses a
     * border on the background between alpha 0.1 and 0.8 every 550 ms, until clearAnimation is
     * called on release or timeout.
     */
    public void blinkBackground() {
        SoundManager.getInstance(context).startNoTouchSound();

        final Animation anim = new AlphaAnimation(0.1f, 0.8f);
        anim.setDuration(550);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        backgroundView.setBackgroundResource(R.drawable.no_touch_gradient_border);
        backgroundView.startAnimation(anim);
    }

    /**
     * Turns logging on only when the LogFilesMetaData setting reads "yes"; it must run before
     * startGame, because initGameScreen already writes to the log.
     */
    public void initLogging() {
        logSettings = new LogFilesMetaData();
        if (logSettings.readCreateLogFiles(this).equals("yes")) {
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

    /**
     * Records the start time and starts the round and total timers; the null passed to
     * GameRegistry clears any earlier RoundLog, so endGame stores this game's log.
     */
    private void startGame() {
      startTime=String.valueOf(System.currentTimeMillis());
        Log.d("StartTime>>>",startTime);
        canExit = false;
        initGameScreen();
        totalTimerRunning = true;
        totalSeconds = 0;
        startTotalTimer();
        GameRegistry.getInstance().setLightingReactionListener((RoundLog) null);
    }

    private void stopTotalTimer() {
        totalTimerRunning = false;
    }

    /**
     * Increments totalSeconds once a second while totalTimerRunning is set; stopTotalTimer only
     * clears the flag, so the thread ends after its current sleep.
     */
    private void startTotalTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (totalTimerRunning) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    totalSeconds++;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerView.setText(TimeUtils.formatTime(totalSeconds));
                        }
                    });
                    Log.d("CompleteGameTime", "=" + totalSeconds);
                }
            }
        }).start();
    }

    /**
     * Divides score by roundCount * maxScore. Because score is roundCount * 6000, the factor is
     * 6000 / maxScore, which is 3 with the default 2000 whatever the round count. It reads score,
     * so it must run after sendResultAndFinish sets it.
     */
    public double getMinusFactor(){
       int roundCount= gameSettings.getRoundCount();

       double totalWaitingTime=roundCount*gameSettings.getMaxScore();
        double minusFactor=((double) score/totalWaitingTime);
        Log.d("Minus_Factor"," "+minusFactor);
        return minusFactor;
    }
//    Меняем цвет заголовков
    private void applyHeaderColors() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.relative_layout_header);
        LayerDrawable layerDrawable = (LayerDrawable) headerLayout.getBackground();
        GradientDrawable gDBackground = (GradientDrawable) layerDrawable
                .findDrawableByLayerId(R.id.header_bg);
        gDBackground.setColorFilter(getResources().getColor(R.color.lighting_reaction_header_bg_color), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable gDDrop = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.header_shadow);
        gDDrop.setColorFilter(getResources().getColor(R.color.lighting_reaction_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Chains two animations. Zoom-in shows the wait instruction and dims the blur layer; its end
     * starts zoom-out, whose end sets up the next round in the same steps as nextRound. The
     * listeners are reassigned on each call because endRoundAnimated shares the same Animation
     * objects.
     */
    private void nextRoundAnimated() {
        numberZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                numberView.setTextColor(getResources().getColor(R.color.lighting_reaction_number_text_color));
                instructionView.setText(getResources().getString(R.string.lighting_reaction_instruction_wait));
                instructionView.setTextColor(getResources().getColor(R.color.lighting_reaction_instruction_text_color_wait));
                blurLayout.setAlpha(0.2f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                numberZoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        numberView.setTextColor(getResources().getColor(R.color.white));
                        instructionView.setText(getResources().getString(R.string.lighting_reaction_instruction_before_press));
                        instructionView.setTextColor(getResources().getColor(R.color.lighting_reaction_instruction_text_color_before_press));
                        blurLayout.setAlpha(1.0f);
                        countdownValue = pickRandomInterval();
                        roundStartValue = countdownValue;
                        numberView.setText("" + countdownValue);
                        roundLog.addStartPoint(countdownValue);
                        resetTimer();

                        writeLog(String.valueOf(roundStartValue));
                        roundNumber++;
                        roundView.setText("" + roundNumber);
                        // Touches are re-enabled only after the animation, so a touch during the
                        // transition is ignored.
                        touchView.setOnTouchListener(LightingReaction.this);
                        touchDown = false;
                    }
                });
                numberView.startAnimation(numberZoomOut);
            }
        });
        numberView.startAnimation(numberZoomIn);
    }

    /**
     * Counterpart without animation, used while the activity is paused; its steps match the
     * zoom-out end callback.
     */
    private void nextRound() {
        numberView.setTextColor(getResources().getColor(R.color.white));
        instructionView.setText(getResources().getString(R.string.lighting_reaction_instruction_before_press));
        instructionView.setTextColor(getResources().getColor(R.color.lighting_reaction_instruction_text_color_before_press));
        blurLayout.setAlpha(1.0f);
        countdownValue = pickRandomInterval();
        roundStartValue = countdownValue;
        numberView.setText("" + countdownValue);
        roundLog.addStartPoint(countdownValue);
        resetTimer();

        writeLog(String.valueOf(roundStartValue));
        roundNumber++;
        roundView.setText("" + roundNumber);
        touchView.setOnTouchListener(LightingReaction.this);
        touchDown = false;
    }

    /**
     * Runs the same two-step animation as nextRoundAnimated, but ends in endGame instead of a new
     * round.
     */
    private void endRoundAnimated() {
        numberZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                numberView.setTextColor(getResources().getColor(R.color.lighting_reaction_number_text_color));
                blurLayout.setAlpha(0.2f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                numberZoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        numberView.setTextColor(getResources().getColor(R.color.white));
                        blurLayout.setAlpha(1.0f);
                        numberView.setText("");
                        touchDown = false;
                        writeLog("");
                        endGame();
                    }
                });
                numberView.startAnimation(numberZoomOut);
            }
        });
        numberView.startAnimation(numberZoomIn);
    }

    @Override
    public void onBackPressed() {
        if (canExit) {
            super.onBackPressed();
            running = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        regularFont = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
        mediumFont = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
        boldFont = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");
        gameSettings = GameRegistry.getInstance().getLightingReactionData();
        clock = RandomClock.getInstance(this);
        isActivityRunning = true;
        numberZoomIn = AnimationUtils.loadAnimation(context, R.anim.number_zoom_in);
        numberZoomOut = AnimationUtils.loadAnimation(context, R.anim.number_zoom_out);
        initLogging();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("SessionToken"))
                sessionId = extras.getString("SessionToken");
            // A time_round of 0 becomes 10 rounds; setRoundCount rebuilds the intervals, and a
            // count of 0 would divide by zero there.
            if (extras.containsKey("time_round")) {
                if (extras.getInt("time_round") == 0) {
                    gameSettings.setRoundCount(10);
                } else {
                    gameSettings.setRoundCount(extras.getInt("time_round"));
                }
            }
            if (extras.containsKey("thumbnail_small"))
                thumbnailUrl = extras.getString("thumbnail_small");
            if (extras.containsKey("game_name"))
                gameName = extras.getString("game_name");
        }
        startGame();
    }

    @Override
    protected void onPause() {
        isActivityRunning = false;
        Log.d("isActivityRunning", ">>" + isActivityRunning);
        super.onPause();
    }

    @Override
    protected void onResume() {
        isActivityRunning = true;
        Log.d("isActivityRunning", ">>" + isActivityRunning);
        super.onResume();
    }

    //        Принимает собітия на экране вибора ответа
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == touchView) {
                instructionView.setText(getResources().getString(R.string.lighting_reaction_instruction_after_press));
                instructionView.setTextColor(getResources().getColor(R.color.lighting_reaction_instruction_text_color_after_press));
                touchDown = true;
                SoundManager.getInstance(context).startHoldSound();
                downTime = System.currentTimeMillis();
                downClock = clock.elapsedRealtimeNanos();
                startCounting();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == touchView && touchDown) {
                upClock = clock.elapsedRealtimeNanos();
                upTime = System.currentTimeMillis();
                stopTimer();
                instructionView.setText(getResources().getString(R.string.lighting_reaction_instruction_before_press));
                instructionView.setTextColor(getResources().getColor(R.color.lighting_reaction_instruction_text_color_before_press));
                touchView.setOnTouchListener(null);
                countingDown = false;

                backgroundView.clearAnimation();
                backgroundView.setBackgroundResource(0);
                SoundManager.getInstance(context).stopNoTouchSound();
                SoundManager.getInstance(context).stopHoldSound();
                submitTouchResult();
            }
        }
        return true;
    }
}
