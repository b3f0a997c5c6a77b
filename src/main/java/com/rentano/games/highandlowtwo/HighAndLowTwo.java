package com.rentano.games.highandlowtwo;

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
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighAndLowTwo extends ParentActivity implements View.OnTouchListener {

    /**
     * Static, so its values outlive this activity instance until clearHistory empties it; every
     * shown value (first number, plain number or equation result) is appended, and
     * pickRelativeNumber checks it to avoid repeating a value.
     */
    public static ArrayList<Integer> history = new ArrayList<Integer>();
    /**
     * Set true in onCreate and onResume and false in onPause; while false, showFirstNumber,
     * submitGuess, evaluateAnswer and handleTimeout skip animations and icon flashes and move
     * straight to the next round.
     */
    public static boolean isActivityRunning;
    RelativeLayout numberLayout, headerLayout;
    Animation fadeAnimation;
    Animation firstSlideAnimation;
    Animation middleSlideAnimation;
    Thread roundThread;
    /**
     * blok is 90dp in pixels, set in onCreate, and serves both as the box offset and the drag
     * threshold; float_game_centre is half the play height, so the box rests with its top at
     * float_game_centre - blok / 2.
     */
    float float_play_height, xPlay, float_game_centre, touchY, blok;
    private TextView TV_number, TV_timer_total;
    private RelativeLayout relative_layout_black;
    private ImageView IV_correct, IV_wrong;
    private NumberPool numberPool;
    private int currentRound;
    /**
     * rclock reading in nanoseconds taken when a round becomes answerable; each reaction time is
     * recordingTouchDownTime minus this value.
     */
    private long timeAtOneSecond;
    /**
     * Cleared by submitGuess and set again when the next round is advanced, so one value cannot
     * receive two guesses.
     */
    private boolean canTouch = true;
    /**
     * Lets submitResults build and send the report only once, however many times it is reached.
     */
    private boolean resultsPending = true;
    /**
     * Set when round 1 starts after the one-second delay in showFirstNumber; until then the touch
     * listener swallows every event.
     */
    private boolean firstNumberShown;
    private Handler handler = new Handler();
    private TextView numberView;
    private String sessionToken;
    private Context context;
    /**
     * currentNumber is the value the player compares against; nextNumber is the value now on
     * screen, or an equation's result. The advance paths copy nextNumber into currentNumber before
     * drawing the next round.
     */
    private int currentNumber, nextNumber;
    private int playSeconds;
    /**
     * Holds one score, reaction time and outcome per round in round order; sendResultAndFinish
     * reads the three lists by the same index.
     */
    private RoundResults roundLog;
    private Typeface typefaceNormal, typefaceMedium, typefaceBold;
    /**
     * Seconds since the round became answerable, incremented by the round timer thread and reset
     * to 0 whenever a round starts or stops; 3 shows the warning and 5 ends the round.
     */
    private int idlingSeconds;
    private RandomClock rclock;
    private float yOffset = 0;
    private boolean running = true;
    /**
     * rclock nanoseconds recorded when the finger is lifted after a decisive drag, or when the
     * timeout fires.
     */
    private long recordingTouchDownTime;
    /**
     * 0 means no threshold crossed, 1 dragged far enough up (higher), 2 dragged far enough down
     * (lower); reset on ACTION_DOWN and read on ACTION_UP.
     */
    int touchState = 0;
    /**
     * Offsets added to the previous number for the relative candidate, e.g. previous 7 with offset
     * -3 gives 4; the sum is not clamped to the pool range.
     */
    int relativeOffsets[] = new int[]{1, -1, 2, -2, 3, -3, 4, -4};
    /**
     * Full display height in pixels, used to size the exit slide after a correct answer.
     */
    private float configuredScreenHeight;
    private String thumbnail = "";
    private String gameName = "";
    private String startTime = "";
    private String endTime = "";
    private LogFilesMetaData logSettings;
    private boolean logsEnabled;
    /**
     * Only ever assigned false in this class, so onBackPressed ignores the back button during
     * play.
     */
    private boolean terminationPermitted;
    private int[] layoutLocation = new int[2];
    File logFile;
    /**
     * Folder under the external storage root that getLogFile creates to hold logs.txt.
     */
    String folderName = "/Number Flick";
    /**
     * equation is the text shown on odd rounds; equationResult is its value and becomes
     * nextNumber.
     */
    String equation;
    int equationResult;

    /**
     * Must run after setContentView and after onCreate has loaded the typefaces; TV_number shows
     * the round counter, while the game value is shown in numberView.
     */
    private void bindViews() {
        TV_number = (TextView) findViewById(R.id.number);
        TextView textView_round = (TextView) findViewById(R.id.round_tv);
        TV_timer_total = (TextView) findViewById(R.id.timer_tv);
        IV_correct = (ImageView) findViewById(R.id.correct_iv);
        IV_wrong = (ImageView) findViewById(R.id.wrong_iv);


        TV_timer_total.setTypeface(typefaceNormal);
        textView_round.setTypeface(typefaceNormal);
        TV_number.setTypeface(typefaceNormal);

    }

    /**
     * Returns the log folder, creating it when missing; returns null when the storage root does
     * not exist or mkdirs fails. An existing folder is returned without checking the root.
     */
    public File getLogFile() {
        File directory = new File(Environment.getExternalStorageDirectory().getPath());
        File folder = new File(directory, folderName);
        if (!folder.exists()) {
            if (!directory.exists() || !folder.mkdirs()) {
                return null;
            }
        }
        return folder;
    }

    /**
     * Each picker builds a new Random and returns one uniformly chosen element; an empty list or
     * array makes nextInt throw IllegalArgumentException.
     */
    public static int pickRandomItem(ArrayList<Integer> items) {
        Random random = new Random();
        return items.get(random.nextInt(items.size()));
    }

    public static int pickRandomValue(int numbers[]) {
        Random random = new Random();
        return numbers[random.nextInt(numbers.length)];
    }

    public static String pickRandomString(String array[]) {
        Random random = new Random();
        return array[random.nextInt(array.length)];
    }

    /**
     * Empties the static history shared by all instances, logging its contents before and after.
     */
    public static void clearHistory() {
        Log.d("HistoryList_before>>>>>", history.toString());
        history.clear();
        Log.d("HistoryList_After>>>>>>", history.toString());

    }

    /**
     * Activity-level listener that consumes nothing; the number box gets its own listener in
     * onCreate.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event1) {
        return false;
    }

    /**
     * Handles a release past a drag threshold: it stops the round timer and blocks touches before
     * scoring, then picks the exit path. A wrong answer shakes the box red and vibrates, a correct
     * one fades it out while sliding it in the guessed direction, and while paused nothing
     * animates and the next round starts at once. In each path, the round equal to getRowCount
     * ends the game through submitResults instead of advancing.
     */
    private void submitGuess(boolean guessedHigher) {
        stopRoundTimer();
        canTouch = false;
        this.guessedHigher = guessedHigher;
        evaluateAnswer();

        if (isActivityRunning) {

            if (answeredWrong) {

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_high_low_two);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        numberLayout.setBackgroundResource(R.drawable.rounded_corners_red);
                        SoundManager.getInstance(context).vibrate2(50);
                        // Snaps the dragged box back to its resting top so the shake plays from
                        // the centre.
                        numberLayout.setY(float_game_centre - blok / 2);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // nextRound already incremented currentRound for the value just answered,
                        // so equality means the last round has been scored.
                        if (currentRound == numberPool.getRowCount()) {

                            submitResults();
                            idlingSeconds = 0;
                            stopRoundTimer();


                        } else {


                            // advanceAfterDelay swaps in the next value 50 ms later while
                            // slideInNextNumber starts the entry slide now; the round timer
                            // restarts only when that slide ends.
                            advanceAfterDelay();
                            slideInNextNumber();


                        }

                    }
                });

                numberLayout.startAnimation(anim);

            } else {

                TranslateAnimation translate;

                // TranslateAnimation deltas are relative to the box: with a 300 px box on a 2000
                // px screen, higher moves by 300 - 1400 = -1100 px (up) and lower by 300 + 600 =
                // 900 px (down).
                if (guessedHigher) {

                    translate = new TranslateAnimation(0,

                            0, 0, numberLayout.getHeight() - configuredScreenHeight * 70 / 100);

                } else {

                    translate = new TranslateAnimation(0,

                            0, 0, numberLayout.getHeight() + configuredScreenHeight * 30 / 100);

                }

                translate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (currentRound == numberPool.getRowCount()) {

                            submitResults();
                            idlingSeconds = 0;
                            stopRoundTimer();

                        } else {

                            advanceAfterDelay();
                            slideInNextNumber();

                        }

                    }
                });


                // The fade lasts 250 ms but the slide 150 ms; the next step starts from the
                // slide's end listener, before the fade would finish.
                Animation set = new AlphaAnimation(1.0f, 0);
                set.setDuration(250);
                // false lets each child keep its own interpolator instead of sharing the set's.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(set);


                translate.setDuration(150);
                animationSet.addAnimation(translate);

                numberLayout.startAnimation(animationSet);

            }

        } else {

            // Paused path: does synchronously what advanceAfterDelay and the slide-in end listener
            // do, with no delay or animation.
            if (currentRound == numberPool.getRowCount()) {

                submitResults();
                idlingSeconds = 0;
                stopRoundTimer();

            } else {

                numberLayout.setBackgroundResource(R.drawable.rounded_corners_blue);
                canTouch = true;
                currentNumber = nextNumber;
                numberLayout.setY(float_game_centre - blok / 2);
                nextRound();
                roundActive = true;
                idlingSeconds = 0;
                timeAtOneSecond = rclock.elapsedRealtimeNanos();
                startRoundTimer();

                awaitingInput = true;

            }

        }

    }

    /**
     * Hides the box and, the first time only, stops the game clock, stores roundLog in
     * GameRegistry and builds the result; sendResultAndFinish reads the log back from the
     * registry, so the store must come first.
     */
    private void submitResults() {
        numberLayout.setVisibility(View.INVISIBLE);
        if (resultsPending) {
            playSeconds = 0;
            stopGameClock();

            GameRegistry.getInstance().setHighAndLowListener(roundLog);

            this.sendResultAndFinish();
            resultsPending = false;
        }
    }

    /**
     * Turns the round log into a JSON report, writes a text summary through writeLog and returns
     * the JSON to the caller with result code 1 before finishing. A JSONException is only printed,
     * and then setResult and finish are not reached.
     */
    private void sendResultAndFinish() {

        try {
            JSONObject gameObj = new JSONObject();
            gameObj.put("sessionId", sessionToken);
            gameObj.put("gameName", gameName);
            gameObj.put("packageName", getClass().getName());
            JSONArray gameResultArray = new JSONArray();
            JSONObject gameResultObj;
            double total_grand = 0;
            roundLog = GameRegistry.getInstance().getHighAndLowListener();
            ArrayList<Double> scores = roundLog.getScores();
            ArrayList<Long> reactionTimes = roundLog.getReactionTimes();
            ArrayList<Boolean> results = roundLog.getResults();
            writeLog("------------Scores-------------");
            double grandTotalSuccess = 0;
            double grandTotalFailure = 0;
            // Walks scores by index and reads reactionTimes and results at the same index, so the
            // three lists must have equal length.
            for (int i = 0; i < scores.size(); i++) {

                gameResultObj = new JSONObject();
                gameResultObj.put("round_no", i + 1);
                gameResultObj.put("result", TimeConverter.nanosToSecondsString(scores.get(i)));
                gameResultObj.put("reaction_time", TimeConverter.nanosToSecondsString(reactionTimes.get(i)));

                if (results.get(i)) {
                    gameResultObj.put("status", "Right");

                    grandTotalSuccess = grandTotalSuccess + Double.valueOf(scores.get(i));
                    gameResultObj.put("action", "correct_touch");

                } else {
                    gameResultObj.put("status", "Wrong");

                    grandTotalFailure = grandTotalFailure + Double.valueOf(scores.get(i));

                    // Timeouts record a score of exactly 0 in handleTimeout, which is what labels
                    // a wrong round no_touch; other wrong rounds are wrong_touch.
                    if (scores.get(i) == 0) {
                        gameResultObj.put("action", "no_touch");
                    } else {
                        gameResultObj.put("action", "wrong_touch");
                    }

                }
                gameResultObj.put("level", 1);

                gameResultArray.put(gameResultObj);


                total_grand = total_grand + Double.valueOf(scores.get(i));

                writeLog("Round No." + (i + 1) + ">>>>" + TimeConverter.nanosToSecondsString(scores.get(i)) + " sec" + ">>>>" + results.get(i));

            }


            gameObj.put("gameResult", gameResultArray);
            double total_average;
            String total_average_str;

            // With no rounds the average falls back to the total, which is 0, avoiding a division
            // by zero.
            if (scores.size() == 0) {
                total_average_str = TimeConverter.nanosToSecondsString(total_grand);
            } else {
                total_average = total_grand / scores.size();
                total_average_str = TimeConverter.nanosToSecondsString(total_average);
            }

            gameObj.put("time_round", numberPool.getRowCount() + " rounds");
            gameObj.put("thumbnail_small", thumbnail);
            endTime = String.valueOf(System.currentTimeMillis());
            Log.d("EndTime>>>", endTime);
            gameObj.put("start_time", startTime);
            gameObj.put("end_time", endTime);


            writeLog("");
            writeLog("Your Total Average : " + total_average_str);
            writeLog("");
            writeLog("Your Total : " + TimeConverter.nanosToSecondsString(total_grand));
            writeLog("");
            // finalScore scales total seconds by 1 / (0.2 × rounds): with 20 rounds temp is 0.25,
            // so a 30.0 s total scores 7.5.
            double temp = 1.0 / (0.20 * numberPool.getRowCount());
            writeLog("Your Score : " + TimeConverter.formatSixDecimals(Double.valueOf(TimeConverter.nanosToSecondsString(total_grand)) * temp));
            gameObj.put("finalScore", TimeConverter.formatSixDecimals(Double.valueOf(TimeConverter.nanosToSecondsString(total_grand)) * temp));
            writeLog("");
            writeLog("Total Right Time : " + TimeConverter.nanosToSecondsString(grandTotalSuccess));
            writeLog("");
            writeLog("Total Wrong Time : " + TimeConverter.nanosToSecondsString(grandTotalFailure));
            writeLog("");

            // Removes the keep-screen-on flag added in onCreate before handing the result back.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "High And Low Two");
            returnIntent.putExtra("gameJson", gameObj.toString());
            setResult(1, returnIntent);

            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the layout and prepares the box, header and arrow tints, then creates a fresh
     * RoundResults and adds 0 to 5 to digits for equations. digits is appended to, not cleared.
     */
    private void setupScreen() {

        rnd = new Random();

        setContentView(R.layout.high_low_two_gamescreen);

        styleHeader();
        bindViews();

        numberLayout = (RelativeLayout) findViewById(R.id.numberViewRelativeLayout);

        numberView = (TextView) findViewById(R.id.numberView);
        // Layout rules set the starting centre; later moves use setY with float_game_centre - blok
        // / 2.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numberLayout.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        numberLayout.setLayoutParams(lp);
        numberView.setTypeface(typefaceMedium);
        numberLayout.getLocationOnScreen(layoutLocation);

        // background layout styling
        relative_layout_black = (RelativeLayout) findViewById(R.id.background);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.high_low_box_color_blue));
        shape.setShape(GradientDrawable.RECTANGLE);
        numberLayout.setBackground(shape);
        numberLayout.setBackgroundResource(R.drawable.rounded_corners_blue);

        // colourise arrows
        LinearLayout layout_arrow = (LinearLayout) findViewById(R.id.up_arrow_layout);
        // Tints the existing arrow backgrounds in place with SRC_ATOP, so the shapes keep their
        // alpha.
        layout_arrow.getBackground().setColorFilter(getResources().getColor(R.color.high_low_two_arrow_color), PorterDuff.Mode.SRC_ATOP);

        LinearLayout layout_arrow_down = (LinearLayout) findViewById(R.id.down_arrow_layout);
        layout_arrow_down.getBackground().setColorFilter(getResources().getColor(R.color.high_low_two_arrow_color), PorterDuff.Mode.SRC_ATOP);

        roundLog = new RoundResults();

        // digits ends as 0 through 5 inclusive; generateEquation draws each operand from it.
        for (int i = 0; i <= 5; i++) {
            digits.add(i);
        }

    }

    /**
     * Plays the left-to-centre entry slide. Input is off during the slide, and the round becomes
     * answerable only at its end, where the reaction clock, idle counter and round timer restart
     * together.
     */
    private void slideInNextNumber() {

        numberLayout.setBackgroundResource(R.drawable.rounded_corners_blue);
        Animation slideR_to_center = AnimationUtils.loadAnimation(this, R.anim.left_to_center_slide);

        slideR_to_center.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                awaitingInput = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                roundActive = true;
                idlingSeconds = 0;
                timeAtOneSecond = rclock.elapsedRealtimeNanos();
                startRoundTimer();

                awaitingInput = true;

            }
        });

        numberLayout.startAnimation(slideR_to_center);


    }

    /**
     * Slides the first number off to the right, then draws round 1 and slides it in; used only
     * while the activity is running.
     */
    private void playFirstSlide() {
        numberLayout.setBackgroundResource(R.drawable.rounded_corners_blue);
        firstSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                awaitingInput = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextRound();
                slideInNextNumber();
            }
        });

        numberLayout.startAnimation(firstSlideAnimation);
    }

    /**
     * Used after a timeout to slide the unanswered value off and advance. The shared slide
     * animations get a new listener on every call, and onPause and onResume cancel them if
     * started.
     */
    private void playMiddleSlide() {
        numberLayout.setBackgroundResource(R.drawable.rounded_corners_blue);
        middleSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                awaitingInput = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                advanceAfterDelay();
                slideInNextNumber();
            }
        });

        numberLayout.startAnimation(middleSlideAnimation);
    }

    /**
     * Draws the reference value, which has nothing to compare against, removes it from the pool
     * and adds it to history. One second later round 1 begins, animated when running or at once
     * when paused; firstNumberShown is set only then, so earlier touches are ignored.
     */
    private void showFirstNumber() {

        awaitingInput = false;
        numberPool.invalidatePool();
        currentNumber = numberPool.drawValue();
        numberPool.removeValue(currentNumber);
        numberView.setText(currentNumber + "");
        writeLog(String.valueOf(currentNumber));
        HighAndLowTwo.history.add(currentNumber);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numberLayout.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                numberLayout.setLayoutParams(lp);

                if (isActivityRunning) {

                    playFirstSlide();
                } else {
                    numberLayout.setBackgroundResource(R.drawable.rounded_corners_blue);

                    nextRound();

                    roundActive = true;
                    idlingSeconds = 0;
                    timeAtOneSecond = rclock.elapsedRealtimeNanos();
                    startRoundTimer();
                    awaitingInput = true;
                }
                firstNumberShown = true;
            }
        }, 1000);

    }

    /**
     * Increments the round counter shown in TV_number and fills nextNumber and numberView for the
     * new round. Round 1 is an equation, round 2 a number, and so on alternately.
     */
    private void nextRound() {

        currentRound++;
        TV_number.setText(String.valueOf(currentRound));

        // even rounds show a plain number, odd rounds an equation
        if (currentRound % 2 == 0) {
            pickRelativeNumber();
        } else {
            generateEquation();
        }

    }

    /**
     * Created in setupScreen; pickRelativeNumber uses it for the candidate pick and the fallback
     * pick.
     */
    private Random rnd;
    private ArrayList<Integer> digits = new ArrayList<Integer>();


    /**
     * Builds four candidates, the previous number plus a random offset and three pool draws, and
     * picks one at random. If the pick is already in history, number1 at index 1 replaces it
     * without a second history check. If the result still equals currentNumber, a random value
     * from the pool's min..max range other than currentNumber is used, so a plain-number round
     * cannot tie.
     */
    private void pickRelativeNumber() {

        int preNumber = currentNumber;
        Log.d("PreviousNumber>>>>>", "" + preNumber);

        int relNum = preNumber + pickRandomValue(relativeOffsets);

        Log.d("RelativeNumber>>>>>", "" + relNum);

        int number1 = numberPool.drawValue();
        int number2 = numberPool.drawValue();
        int number3 = numberPool.drawValue();

        Log.d("RandomNumbers>>>>>", "" + number1 + "," + number2 + "," + number3);


        ArrayList<Integer> combinedList = new ArrayList<Integer>();

        combinedList.add(relNum);
        combinedList.add(number1);
        combinedList.add(number2);
        combinedList.add(number3);

        Log.d("Combined_List>>>>>", combinedList.toString());

        nextNumber = combinedList.get(rnd.nextInt(combinedList.size()));
        if (combinedList.get(0).equals(nextNumber))

            Log.d("SeletedNumberType>>>", "Relative Number");
        else
            Log.d("SeletedNumberType>>>", "Random Number");

        if (history.contains(nextNumber)) {


            Log.d("CurrentNumberOld>>>>>", "" + nextNumber);
            Log.d("NumberRepeats>>>>>", "" + nextNumber);

            nextNumber = combinedList.get(1);

        }
        // Needs the min..max range to hold at least one value besides currentNumber; otherwise
        // possible is empty and nextInt(0) throws.
        if (currentNumber == nextNumber) {
            ArrayList<Integer> possible = new ArrayList<Integer>();

            for (int i = numberPool.getMinValue(); i <= numberPool.getMaxValue(); i++) {
                possible.add(i);
            }

            if (possible.contains(currentNumber)) {
                possible.remove(possible.indexOf(currentNumber));
            }

            int random_number = possible.get(rnd.nextInt(possible.size()));

            nextNumber = random_number;
        }

        // Only the chosen value is removed from the pool; the unchosen draws stay in it.
        numberPool.removeValue(nextNumber);
        Log.d("CurrentNumberNew>>>>>", "" + nextNumber);
        numberView.setText(nextNumber + "");
        writeLog(String.valueOf(nextNumber));
        HighAndLowTwo.history.add(nextNumber);

        combinedList.clear();
    }

    /**
     * pickOperators draws both equation operators from this array.
     */
    private String operators[] = new String[]{"+", "-"};

    ArrayList<String> operatorPair = new ArrayList<>();
    /**
     * True only while a round is answerable: cleared at the start of each slide and by
     * disableInput, set at the end of slide-in or on the paused paths. The touch listener ignores
     * drags while it is false.
     */
    boolean awaitingInput = false;

    /**
     * Builds a op b op c from three digits in 0 to 5 with + or - and evaluates it left to right,
     * e.g. 4 - 5 + 2 = 1, so results range from -10 to 15. If the result equals currentNumber it
     * calls itself again to redraw; otherwise the result becomes nextNumber while numberView shows
     * the equation text.
     */
    private void generateEquation() {


        // Each operand is an independent uniform pick from digits, so repeats such as 3 + 3 - 3
        // are possible.
        Collections.shuffle(digits);

        int first = pickRandomItem(digits);

        Collections.shuffle(digits);

        int second = pickRandomItem(digits);
        Collections.shuffle(digits);
        int third = pickRandomItem(digits);

        pickOperators();

        String op1 = operatorPair.get(0);
        String op2 = operatorPair.get(1);

        equation = first + " " + op1 + " " + second + " " + op2 + " " + third;

        Log.e("Equation>>>>>>>>", equation);

        if (op1.equals("+") && op2.equals("+")) {

            equationResult = first + second + third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        } else if (op1.equals("-") && op2.equals("-")) {

            equationResult = first - second - third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        } else if (op1.equals("+") && op2.equals("-")) {

            equationResult = first + second - third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        } else if (op1.equals("+") && op2.equals("x")) {

            equationResult = first + second * third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        } else if (op1.equals("x") && op2.equals("+")) {

            equationResult = first * second + third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        } else if (op1.equals("x") && op2.equals("-")) {

            equationResult = first * second - third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        } else if (op1.equals("-") && op2.equals("+")) {

            equationResult = first - second + third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        } else if (op1.equals("-") && op2.equals("x")) {

            equationResult = first - second * third;
            Log.e("Equation_Result>>>>>", String.valueOf(equationResult));
        }

        // A result equal to the reference would make neither direction correct, so it is redrawn.
        if (currentNumber == equationResult) {

            Log.d("pre_num==eq_result>>", currentNumber + "==" + equationResult);
            generateEquation();
        } else {

            Log.d("pre_num!=eq_result>>", currentNumber + "!=" + equationResult);
            nextNumber = equationResult;
            numberPool.removeValue(equationResult);
            Log.d("CurrentNumberNew>>>>>", "" + equation);
            numberView.setText(equation + "");
            writeLog(equation + "==>" + equationResult);
            HighAndLowTwo.history.add(equationResult);

        }

    }

    /**
     * After 50 ms, re-enables touch, makes the shown value the new reference, snaps the box to its
     * resting top and draws the next round. Callers start slideInNextNumber right after posting,
     * so the text changes while the entry slide is already running.
     */
    private void advanceAfterDelay() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                canTouch = true;
                currentNumber = nextNumber;
                numberLayout.setY(float_game_centre - blok / 2);
                nextRound();

            }
        }, 50);
    }

    /**
     * guessedHigher is the direction of the current guess; answeredWrong, set by evaluateAnswer or
     * handleTimeout, picks the exit animation in submitGuess.
     */
    private boolean guessedHigher, answeredWrong;

    /**
     * Scores the round from guessedHigher, nextNumber and currentNumber, with equal values falling
     * to the wrong branch, after clearing the no-touch warning. Times are rclock nanoseconds, and
     * the reaction is release time minus timeAtOneSecond. A correct score is timeout plus hint
     * delay, in ns, minus the reaction; a wrong one is hint delay minus the reaction. E.g. timeout
     * 5 s, hint delay 2 s and reaction 1.5 s give 5.5e9 if correct and 0.5e9 if wrong.
     */
    private void evaluateAnswer() {
        relative_layout_black.clearAnimation();
        relative_layout_black.setBackgroundResource(0);

        SoundManager.getInstance(context).playNumberFlick();
        SoundManager.getInstance(context).stopNoTouchSound();


        if (guessedHigher && nextNumber > currentNumber) {
            Log.e("status>>>>>>>", "Correct choose.");
            double score = numberPool.getTimeoutSeconds() * 1E09 + numberPool.getHintDelay() * 1E09 - (recordingTouchDownTime - timeAtOneSecond);
            roundLog.addScore(score);
            roundLog.addReactionTime(recordingTouchDownTime - timeAtOneSecond);
            roundLog.addResult(true);
            answeredWrong = false;
            if (isActivityRunning)
                flashIcon(IV_correct);

        } else if (!guessedHigher && nextNumber < currentNumber) {

            Log.e("status>>>>>>>", "Correct choose.");
            double score = numberPool.getTimeoutSeconds() * 1E09 + numberPool.getHintDelay() * 1E09 - (recordingTouchDownTime - timeAtOneSecond);
            roundLog.addScore(score);
            roundLog.addReactionTime(recordingTouchDownTime - timeAtOneSecond);
            roundLog.addResult(true);
            answeredWrong = false;
            if (isActivityRunning)
                flashIcon(IV_correct);

        } else {

            SoundManager.getInstance(context).playWrong();

            Log.e("status>>>>>>>>", "Wrong choose.");
            // Negative when the reaction exceeds the hint delay, e.g. 3 s against 2 s gives -1e9;
            // the report still labels it wrong_touch because the score is not 0.
            double score = numberPool.getHintDelay() * 1E09 - (recordingTouchDownTime - timeAtOneSecond);
            roundLog.addScore(score);
            roundLog.addReactionTime(recordingTouchDownTime - timeAtOneSecond);
            roundLog.addResult(false);
            answeredWrong = true;
            if (isActivityRunning)
                flashIcon(IV_wrong);

        }

    }

    /**
     * Records the start time in epoch milliseconds, builds the screen, draws the first number and
     * starts the game clock. The registry's listener stays null until submitResults stores
     * roundLog.
     */
    private void startGame() {
        startTime = String.valueOf(System.currentTimeMillis());
        Log.d("StartTime>>>", startTime);
        terminationPermitted = false;

        writeLog("----------------------New Game Started----------------------");

        setupScreen();
        showFirstNumber();
        running = true;
        playSeconds = 0;
        startGameClock();
        GameRegistry.getInstance().setHighAndLowListener((RoundResults) null);
    }

    /**
     * Loop condition of the round timer thread and guard on the timeout; stopRoundTimer sets it
     * false and each restart sets it true just before startRoundTimer. It is a plain field read by
     * the background thread.
     */
    private boolean roundActive = true;

    /**
     * Starts a background thread that adds one to idlingSeconds each second while roundActive and
     * posts a UI check each tick: at 3 it shows the no-touch warning, at 5 it ends the round as a
     * timeout. The check reads idlingSeconds when it runs, not when posted. E.g. a slide ending at
     * t = 0 warns at about 3 s and times out at about 5 s.
     */
    private void startRoundTimer() {

        Log.d("thread_state", "started new thread");
        roundThread = new Thread(new Runnable() {
            public void run() {

                while (roundActive) {
                    try {

                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt from stopRoundTimer ends the thread instead of counting
                        // another second.
                        return;
                    }

                    idlingSeconds++;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (idlingSeconds == 3) {

                                if (relative_layout_black != null)
                                    showNoTouchWarning();

                            } else if (idlingSeconds == 5) {

                                // Rechecked on the UI thread because a guess can stop the round
                                // between the tick and this check.
                                if (roundActive) {

                                    Log.e("Case>>>>>>", "NoTouch");
                                    disableInput();
                                    stopRoundTimer();
                                    recordingTouchDownTime = rclock.elapsedRealtimeNanos();

                                    relative_layout_black.clearAnimation();
                                    relative_layout_black.setBackgroundResource(0);
                                    handleTimeout();

                                }

                            }

                        }
                    });


                    Log.e("time", "=" + idlingSeconds);


                }

            }
        });
        roundThread.start();
    }

    /**
     * Resets the idle count and ends the current round timer; called before scoring a guess, on
     * timeout, after the last round and on back press.
     */
    public void stopRoundTimer() {
        idlingSeconds = 0;
        roundActive = false;

        if (roundThread != null) {
            // The interrupt ends the thread at its current or next sleep, and only the most
            // recently started thread is interrupted.
            roundThread.interrupt();
            Log.d("thread_state", "stopped old thread");
        }
    }

    /**
     * The clock thread sees this after its current one-second sleep and exits its loop.
     */
    private void stopGameClock() {
        running = false;

    }

    /**
     * Counts whole game seconds on a background thread and shows them in TV_timer_total through
     * TimeUtils.formatTime; an interrupt is only printed and counting continues.
     */
    private void startGameClock() {
        Thread thread = new Thread(new Runnable() {
            public void run() {

                while (running) {
                    try {

                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    playSeconds += 1;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TV_timer_total.setText(TimeUtils.formatTime(playSeconds));
                        }
                    });


                    Log.d("CompleteGameTime", "=" + playSeconds);


                }

            }
        });
        thread.start();

    }

    /**
     * Starts the no-touch sound and a pulsing border, alpha 0.1 to 0.8 and back at 550 ms each way
     * with no repeat limit; evaluateAnswer or the timeout path clear the animation and background
     * and stop the sound.
     */
    public void showNoTouchWarning() {
        SoundManager.getInstance(context).startNoTouchSound();

        Animation alphaAnimation = new AlphaAnimation(0.10f, 0.8f);
        alphaAnimation.setDuration(550);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        relative_layout_black.setBackgroundResource(R.drawable.no_touch_gradient_border);
        relative_layout_black.startAnimation(alphaAnimation);
    }

    /**
     * Records a no-touch round with score 0, which the report labels no_touch, a reaction equal to
     * the hint delay in ns, and outcome false. It then ends the game on the last round, or slides
     * the value off and advances while running, or advances at once when paused.
     */
    public void handleTimeout() {

        SoundManager.getInstance(context).stopNoTouchSound();
        Log.e("status>>>>>>>>", "No choose.");
        double score = 0;
        double reactionTime = numberPool.getHintDelay() * 1E09;
        roundLog.addScore(score);
        roundLog.addReactionTime((long) reactionTime);
        roundLog.addResult(false);

        answeredWrong = true;
        SoundManager.getInstance(context).playWrong();
        if (isActivityRunning)
            flashIcon(IV_wrong);

        if (currentRound == numberPool.getRowCount()) {

            submitResults();
            idlingSeconds = 0;
            stopRoundTimer();

        } else {

            if (isActivityRunning) {

                playMiddleSlide();
            } else {
                numberLayout.setBackgroundResource(R.drawable.rounded_corners_blue);
                canTouch = true;
                currentNumber = nextNumber;
                numberLayout.setY(float_game_centre - blok / 2);
                nextRound();
                roundActive = true;
                idlingSeconds = 0;
                timeAtOneSecond = rclock.elapsedRealtimeNanos();
                startRoundTimer();
                awaitingInput = true;

            }
        }
    }

    /**
     * Blinks the given icon: fadeAnimation (alpha 0 to 1, 50 ms, 20 ms start offset) plays 6 times
     * in alternating direction, then the icon is hidden. The animation and its listener are
     * shared, so each call replaces the previous listener.
     */
    public void flashIcon(final ImageView imageView) {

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
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                imageView.setVisibility(View.GONE);

            }
        });

        imageView.startAnimation(fadeAnimation);
    }

    /**
     * Looks up the platform status_bar_height dimension and returns 0 when its resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Needs the header background to be a LayerDrawable whose header_bg and header_shadow layers
     * are GradientDrawables, or a cast fails; both layers are tinted in place.
     */
    private void styleHeader() {
        headerLayout = (RelativeLayout) findViewById(R.id.relative_layout_header);
        LayerDrawable backgroundDrawable = (LayerDrawable) headerLayout.getBackground();

        GradientDrawable back = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.header_bg);
        back.setColorFilter(getResources().getColor(R.color.high_low_two_header_bg_color), PorterDuff.Mode.SRC_ATOP);

        back = (GradientDrawable) backgroundDrawable.findDrawableByLayerId(R.id.header_shadow);
        back.setColorFilter(getResources().getColor(R.color.high_low_two_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Enables logging only when the stored setting reads exactly yes, writing to logs.txt in the
     * getLogFile folder and creating the file if absent. Must run before startGame, which issues
     * the first writeLog.
     */
    public void initLogger() {
        logSettings = new LogFilesMetaData();
        if (logSettings.readCreateLogFiles(this).equals("yes")) {
            logsEnabled = true;
            logFile = new File(getLogFile() + "/logs.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            logsEnabled = false;
        }
    }

    /**
     * Opens, appends one line and closes on every call, so no writer stays open between calls;
     * write errors are printed and ignored.
     */
    public void writeLog(String string) {
        if (logsEnabled) {
            try {
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                buf.append(string);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void disableInput() {
        awaitingInput = false;
    }

    @Override
    public void onBackPressed() {
        if (terminationPermitted) {
            super.onBackPressed();
            stopRoundTimer();

        }
    }

    /**
     * Order matters: the typefaces and numberPool must exist before startGame builds views and
     * draws, and setRowCount must run before any round can end. blok and the play geometry are set
     * after startGame, in time because round 1 starts from a runnable posted one second later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        typefaceNormal = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");

        numberPool = GameRegistry.getInstance().getHighAndLowData();
        rclock = RandomClock.getInstance(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        configuredScreenHeight = displayMetrics.heightPixels;

        isActivityRunning = true;

        fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        firstSlideAnimation = AnimationUtils.loadAnimation(this, R.anim.center_to_right_slide);
        middleSlideAnimation = AnimationUtils.loadAnimation(this, R.anim.center_to_right_slide);

        initLogger();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("SessionToken"))
                this.sessionToken = bundle.getString("SessionToken");

            if (bundle.containsKey("time_round")) {
                // A time_round of 0 selects the default of 20 rounds; any other value is used as
                // given.
                if (bundle.getInt("time_round") == 0) {
                    numberPool.setRowCount(20);
                } else {
                    numberPool.setRowCount(bundle.getInt("time_round"));
                }

            }
            if (bundle.containsKey("thumbnail_small")) {

                thumbnail = bundle.getString("thumbnail_small");

            }

            if (bundle.containsKey("game_name")) {

                gameName = bundle.getString("game_name");

            }

        }

        startGame();
        blok = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        xPlay = (getWindowManager().getDefaultDisplay().getWidth());
        float yPlay = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());

        // Play height is the display height minus the 90dp header area and the status bar: 1920 px
        // at density 3 with a 72 px bar gives 1920 - 270 - 72 = 1578, a centre of 789 and a
        // resting box top of 789 - 135 = 654.
        float_play_height = (getWindowManager().getDefaultDisplay().getHeight() - yPlay - getStatusBarHeight());
        float_game_centre = float_play_height / 2;

        numberLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Converts the raw screen Y into play-area coordinates by removing the header and
                // status bar.
                touchY = motionEvent.getRawY() - blok - getStatusBarHeight();

                if (canTouch) {
                    if (!firstNumberShown) {
                        return true;
                    }
                    if (awaitingInput) {

                        switch (motionEvent.getActionMasked()) {

                            case MotionEvent.ACTION_DOWN:
                                touchState = 0;
                                // Keeps where inside the box the finger landed, so the box follows
                                // the finger without jumping.
                                yOffset = motionEvent.getY();

                                break;

                            case MotionEvent.ACTION_MOVE:

                                touchY = motionEvent.getRawY() - blok - getStatusBarHeight();

                                numberLayout.setY(touchY - yOffset);

                                // dragged far enough down counts as "lower", far enough up as "higher"
                                if (numberLayout.getY() > float_game_centre - blok / 2) {

                                    // Thresholds sit half a box from rest: with rest 654 and blok
                                    // 270, a top below 789 but above 654 stays 0, past 789 is
                                    // lower (2), and above 519 is higher (1).
                                    if (numberLayout.getY() > float_game_centre) {
                                        touchState = 2;

                                    } else {
                                        touchState = 0;
                                    }


                                } else {

                                    if (numberLayout.getY() < float_game_centre - blok) {
                                        touchState = 1;

                                    } else {
                                        touchState = 0;
                                    }
                                }

                                break;

                            case MotionEvent.ACTION_UP:
                                touchY = motionEvent.getRawY() - blok - getStatusBarHeight();
                                yOffset = 0;
                                // A release without crossing a threshold snaps back and scores
                                // nothing.
                                if (touchState == 0) {
                                    numberLayout.setY(float_game_centre - blok / 2);
                                } else if (touchState == 1) {

                                    // The release time ends the reaction measurement started at
                                    // timeAtOneSecond.
                                    recordingTouchDownTime = rclock.elapsedRealtimeNanos();
                                    submitGuess(true);


                                } else if (touchState == 2) {

                                    recordingTouchDownTime = rclock.elapsedRealtimeNanos();
                                    submitGuess(false);
                                }

                                break;
                        }
                    }
                }

                // Consumes every event, including those ignored while input is off.
                return true;
            }
        });

    }


    /**
     * Cancels whichever of the three shared animations have started and marks the activity as not
     * running, so later steps take the no-animation paths.
     */
    @Override
    protected void onPause() {

        if (fadeAnimation.hasStarted()) {
            fadeAnimation.cancel();
            Log.d("animation_status", "clear right wrong animation");
        }
        if (firstSlideAnimation.hasStarted()) {
            firstSlideAnimation.cancel();
            Log.d("animation_status", "clear first center to right animation");
        }
        if (middleSlideAnimation.hasStarted()) {
            middleSlideAnimation.cancel();
            Log.d("animation_status", "clear middle center to right animation");
        }

        isActivityRunning = false;
        Log.d("isActivityRunning", ">>" + isActivityRunning);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Cancels started shared animations again and marks the activity as running, so the
        // following steps animate.
        if (fadeAnimation != null && fadeAnimation.hasStarted()) {
            fadeAnimation.cancel();
            Log.d("animation_status", "clear right wrong animation");
        }
        if (firstSlideAnimation != null && firstSlideAnimation.hasStarted()) {
            firstSlideAnimation.cancel();
            Log.d("animation_status", "clear first center to right animation");
        }
        if (middleSlideAnimation != null && middleSlideAnimation.hasStarted()) {
            middleSlideAnimation.cancel();
            Log.d("animation_status", "clear middle center to right animation");
        }
        isActivityRunning = true;
        Log.d("isActivityRunning", ">>" + isActivityRunning);
        super.onResume();
    }

    /**
     * Refills operatorPair with two independent picks from operators; generateEquation reads
     * indexes 0 and 1.
     */
    public void pickOperators() {
        operatorPair.clear();
        String op1 = pickRandomString(operators);
        String op2 = pickRandomString(operators);


        if (op1.equals("x") && op2.equals("x")) {


            pickOperators();
        } else {
            operatorPair.clear();
            operatorPair.add(op1);
            operatorPair.add(op2);
        }


    }


}
