/*
 * Runs a timed Stroop colour test as an Android activity. Each round shows a colour word printed
 * in a different ink, plus 3, 4 or 6 coloured circles, and the player taps one. In colour mode the
 * right circle matches the ink; in word mode it matches the named colour. A one-second background
 * ticker warns at 7 seconds and counts a miss at 10, while a second ticker shows total game time.
 * Each answer or timeout appends to parallel result lists and then starts the next round. After
 * the last round the results are turned into JSON with a final score, returned to the caller and
 * the activity finishes.
 */
package com.rentano.games.strooptestoneround;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.games.R;
import com.rentano.games.comman.ParentActivity;
import com.rentano.games.comman.LogFilesMetaData;
import com.rentano.games.comman.SoundManager;
import com.rentano.games.comman.TimeConverter;
import com.rentano.games.comman.AnimationHelper;
import com.rentano.games.comman.GameRegistry;
import com.rentano.games.comman.RandomClock;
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

public class StroopTestOneRound extends ParentActivity implements View.OnClickListener
{

	/**
	 * Two rows that receive the option circles each round, and the layout whose background flashes
	 * the no-touch warning border.
	 */
	LinearLayout topOptionsLayout;
	LinearLayout bottomOptionsLayout;
	LinearLayout backgroundLayout;

	/**
	 * Six option views created once and reused for every round. The list is reshuffled each round
	 * and whichever view lands at index 0 is the correct answer.
	 */
	ArrayList<TextView> optionViews;
	/**
	 * Colour indices 0 to 9, reshuffled each round; the first entries pick the ink, word and
	 * circle colours, so the colours in one round are drawn from distinct indices.
	 */
	ArrayList<Integer> numberList;
	/**
	 * Random ordering of option positions produced by shuffleIndices and read right after it to
	 * decide where each circle goes.
	 */
	ArrayList<Integer> shuffledIndices;

	/**
	 * Six circle backgrounds, shuffled each round so each visible option gets a different one.
	 */
	private final ArrayList<Integer> backgroundResources = new ArrayList<Integer>();

	private RandomClock gameClock;

	/**
	 * Holds gameClock.nanoTime() taken when a round is shown; every elapsed time below is a
	 * difference of these nanoTime values.
	 */
	private long roundStartMillis;
	private long nowMillis;

	/**
	 * roundSeconds counts seconds since the current round appeared and is reset when each round is
	 * shown; gameSeconds counts seconds since the game started.
	 */
	private int roundSeconds, gameSeconds;
	/**
	 * Volatile because the ticker threads read these flags while the UI thread clears them.
	 */
	private volatile boolean roundTimerRunning = true, resultsPending = true, gameTimerRunning = true;

	StroopRound gameConfig;

	/**
	 * Parallel lists with one entry per round: level string, scored time, reaction time and
	 * correctness, read together by index in submitResults.
	 */
	TestResultLists roundResults;

	private TextView numberText, questionText, timerText;

	private ImageView correctImage, wrongImage, colorIcon;

	Typeface regularFont, mediumFont, boldFont;

	/**
	 * Number of circles in the current round (3, 4 or 6), set by updateLevel and used to choose
	 * the time multiplier or penalty.
	 */
	int optionCount = 0;

	/**
	 * Rounds shown so far; it is incremented when a round is displayed, so it equals the count
	 * once the last round is on screen.
	 */
	int roundNumber = 0, totalRounds;

	/**
	 * Round split across the three difficulty levels, computed in initViews.
	 */
	private int level1Rounds, level2Rounds, level3Rounds;

	File logFile;
	Thread timerThread;
	String logFolderName = "/Confused Colors";
	private LogFilesMetaData logSettings;
	private boolean loggingEnabled;
	private float screenWidth;

	private String thumbnailSmall = "";
	private String gameName = "";
	private String sessionToken;
	private String startTime = "";
	private String endTime = "";
	/**
	 * Back presses are ignored while this is false, and startGame sets it to false.
	 */
	private boolean canExit;
	/**
	 * Count times 300, set in submitResults before computeMinusFactor reads it.
	 */
	int maxScore;
	Context context;

	@Override
	protected void onPause() {
		// Clears any running feedback flash so a tick or cross does not stay visible across pause
		// and resume.
		if (correctImage != null) {
			correctImage.clearAnimation();
			correctImage.setVisibility(View.GONE);
		}
		if (wrongImage != null) {
			wrongImage.clearAnimation();
			wrongImage.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (correctImage != null) {
			correctImage.clearAnimation();
			correctImage.setVisibility(View.GONE);
		}
		if (wrongImage != null) {
			wrongImage.clearAnimation();
			wrongImage.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Ends both ticker loops so their threads stop posting UI updates to a destroyed activity.
		stopRoundTimer();
		stopGameTimer();
		super.onDestroy();
	}

	private void initViews() {
		setContentView(R.layout.stroop_test_one_round_gamescreen);
		// Must run after setContentView, because it looks up the header view in the inflated
		// layout.
		applyHeaderColors();
		optionViews = new ArrayList<TextView>();
		numberList = new ArrayList<Integer>();

		// The same clock supplies the round start and answer timestamps, so their differences are
		// consistent.
		gameClock = RandomClock.getInstance(this);
		roundResults = new TestResultLists();

		colorIcon = (ImageView) findViewById(R.id.color_icon);
		numberText = (TextView) findViewById(R.id.number);
		questionText = (TextView) findViewById(R.id.question);
		backgroundLayout = (LinearLayout) findViewById(R.id.background);
		TextView roundTV = (TextView) findViewById(R.id.round_tv);
		timerText = (TextView) findViewById(R.id.timer_tv);

		correctImage = (ImageView) findViewById(R.id.correct_iv);
		wrongImage = (ImageView) findViewById(R.id.wrong_iv);

		timerText.setTypeface(regularFont);
		roundTV.setTypeface(regularFont);
		numberText.setTypeface(regularFont);
		questionText.setTypeface(mediumFont);

		topOptionsLayout = (LinearLayout) findViewById(R.id.top_options_linear_layout);
		bottomOptionsLayout = (LinearLayout) findViewById(R.id.bottom_options_linear_layout);

		// Builds the six option views once; each is 100dp square, with margins given in raw
		// pixels, and this activity handles their clicks.
		for (int i = 0; i < 6; i++) {
			TextView optionText = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
			params.setMargins(10, 10, 10, 10);
			optionText.setLayoutParams(params);
			optionViews.add(optionText);
			optionText.setOnClickListener(this);

		}

		// With 10 rounds, levels 1 and 2 each get round(3.0)=3 and level 3 gets the rest, 4. With
		// 7 rounds it is round(2.1)=2, 2 and 3.
		totalRounds = gameConfig.getCount();
		level1Rounds = Math.round((float) totalRounds * 0.3f);
		level2Rounds = Math.round((float) totalRounds * 0.3f);
		level3Rounds = totalRounds - (level1Rounds + level2Rounds);

		Log.d("Total rounds are:", String.valueOf(totalRounds));
		Log.d("Level 1 rounds are:", String.valueOf(level1Rounds));
		Log.d("Level 2 rounds are:", String.valueOf(level2Rounds));
		Log.d("Level 3 rounds are:", String.valueOf(level3Rounds));

		// The background list and colour indices must be ready before any round is drawn.
		initOptions();

		// Starts the per-round ticker before startGame shows the first round; the ticker runs
		// through every round until stopRoundTimer.
		startRound();
	}

	private void initOptions() {

		// initOptions runs once per activity, so this list stays at exactly six entries, which is
		// the most options a round uses.
		backgroundResources.add(Integer.valueOf(R.drawable.circle_white_1));
		backgroundResources.add(Integer.valueOf(R.drawable.circle_white_2));
		backgroundResources.add(Integer.valueOf(R.drawable.circle_white_3));
		backgroundResources.add(Integer.valueOf(R.drawable.circle_white_4));
		backgroundResources.add(Integer.valueOf(R.drawable.circle_white_5));
		backgroundResources.add(Integer.valueOf(R.drawable.circle_white_6));

		numberList.clear();
		for (int i = 0; i < 10; i++) {
			numberList.add(Integer.valueOf(i));

		}

		// Stores the display width in pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}

	private void showColorRound() {

		// Detaches every option view first because a view can have only one parent, and the
		// re-adds below would throw if a view were still attached.
		topOptionsLayout.removeAllViews();
		bottomOptionsLayout.removeAllViews();
		colorIcon.setImageResource(R.drawable.color_mode_icon);

		// Runs before roundNumber++, so the level depends on how many rounds have already been
		// played.
		updateLevel();

		roundNumber++;
		numberText.setText(String.valueOf(roundNumber));

		// Undoes the GONE set on unused options in an earlier, smaller round.
		for (int i = 0; i < optionViews.size(); i++) {
			optionViews.get(i).setVisibility(View.VISIBLE);
		}

		Log.d("InitalTextViewsList>>", optionViews.toString());
		Log.d("InitalRandomNoList>>", numberList.toString());

		// Shuffling the views means a different view object holds the correct tag each round;
		// numberList is shuffled 100 times in a row, and its first six entries decide the colours.
		Collections.shuffle(backgroundResources);
		Collections.shuffle(optionViews);
		for (int i = 1; i <= 100; i++) {
			Collections.shuffle(numberList);
		}

		Log.d("ShuffledTextViewsList>>", optionViews.toString());
		Log.d("ShuffledRandomNoList>>", numberList.toString());
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(0)) + "--" + gameConfig.getColor6(numberList.get(0).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(0).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(1)) + "--" + gameConfig.getColor6(numberList.get(1).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(1).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(2)) + "--" + gameConfig.getColor6(numberList.get(2).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(2).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(3)) + "--" + gameConfig.getColor6(numberList.get(3).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(3).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(4)) + "--" + gameConfig.getColor6(numberList.get(4).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(4).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(5)) + "--" + gameConfig.getColor6(numberList.get(5).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(5).intValue(), context));

		// Color mode: the word names another color; the right answer is the ink color
		questionText.setText(gameConfig.getColorName(numberList.get(1).intValue(), context).toUpperCase());
		questionText.setTextColor(gameConfig.getColor6(numberList.get(0).intValue(), context));

		// Index 0 always gets the ink colour and tag "1", marking the correct answer. The word
		// names index 1's colour, so that circle is the tempting wrong choice.
		optionViews.get(0).setBackgroundResource(backgroundResources.get(0).intValue());
		tintOption(optionViews.get(0), gameConfig.getColor6(numberList.get(0).intValue(), context));
		optionViews.get(0).setTag("1");

		optionViews.get(1).setBackgroundResource(backgroundResources.get(1).intValue());
		tintOption(optionViews.get(1), gameConfig.getColor6(numberList.get(1).intValue(), context));
		optionViews.get(1).setTag("0");

		optionViews.get(2).setBackgroundResource(backgroundResources.get(2).intValue());
		tintOption(optionViews.get(2), gameConfig.getColor6(numberList.get(2).intValue(), context));
		optionViews.get(2).setTag("0");

		// Only the first optionCount views are placed, in the order given by shuffledIndices, so
		// the correct circle lands in a random slot. Three options fill the top row; four are
		// split two and two; six are split three and three.
		if (optionCount == 3) {
			optionViews.get(3).setVisibility(View.GONE);
			optionViews.get(4).setVisibility(View.GONE);
			optionViews.get(5).setVisibility(View.GONE);

			shuffleIndices(optionCount);

			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(0).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(1).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(2).intValue()));

		} else if (optionCount == 4) {

			optionViews.get(4).setVisibility(View.GONE);
			optionViews.get(5).setVisibility(View.GONE);

			optionViews.get(3).setBackgroundResource(backgroundResources.get(3).intValue());
			tintOption(optionViews.get(3), gameConfig.getColor6(numberList.get(3).intValue(), context));
			optionViews.get(3).setTag("0");

			shuffleIndices(optionCount);

			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(0).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(1).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(2).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(3).intValue()));

		} else if (optionCount == 6) {

			optionViews.get(3).setBackgroundResource(backgroundResources.get(3).intValue());
			tintOption(optionViews.get(3), gameConfig.getColor6(numberList.get(3).intValue(), context));
			optionViews.get(3).setTag("0");

			optionViews.get(4).setBackgroundResource(backgroundResources.get(4).intValue());
			tintOption(optionViews.get(4), gameConfig.getColor6(numberList.get(4).intValue(), context));
			optionViews.get(4).setTag("0");

			optionViews.get(5).setBackgroundResource(backgroundResources.get(5).intValue());
			tintOption(optionViews.get(5), gameConfig.getColor6(numberList.get(5).intValue(), context));
			optionViews.get(5).setTag("0");

			shuffleIndices(optionCount);

			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(0).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(1).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(2).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(3).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(4).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(5).intValue()));

		}

		// Resets the ticker count and start time last, after the screen is built, so layout work
		// is not counted in the reaction time.
		roundSeconds = 0;

		roundStartMillis = gameClock.nanoTime();
	}

	/**
	 * Same layout steps as showColorRound; only the word and ink choices swap.
	 */
	private void showWordRound() {
		topOptionsLayout.removeAllViews();
		bottomOptionsLayout.removeAllViews();
		colorIcon.setImageResource(R.drawable.word_mode_icon);

		updateLevel();

		roundNumber++;
		numberText.setText(String.valueOf(roundNumber));

		for (int i = 0; i < optionViews.size(); i++) {
			optionViews.get(i).setVisibility(View.VISIBLE);
		}

		Log.d("InitalTextViewsList>>", optionViews.toString());
		Log.d("InitalRandomNoList>>", numberList.toString());

		Collections.shuffle(backgroundResources);
		Collections.shuffle(optionViews);
		for (int i = 1; i <= 100; i++) {
			Collections.shuffle(numberList);
		}

		Log.d("ShuffledTextViewsList>>", optionViews.toString());
		Log.d("ShuffledRandomNoList>>", numberList.toString());
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(0)) + "--" + gameConfig.getColor6(numberList.get(0).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(0).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(1)) + "--" + gameConfig.getColor6(numberList.get(1).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(1).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(2)) + "--" + gameConfig.getColor6(numberList.get(2).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(2).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(3)) + "--" + gameConfig.getColor6(numberList.get(3).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(3).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(4)) + "--" + gameConfig.getColor6(numberList.get(4).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(4).intValue(), context));
		Log.d("ShuffledColorsList+--",
				String.valueOf(numberList.get(5)) + "--" + gameConfig.getColor6(numberList.get(5).intValue(), context) + "--"
						+ gameConfig.getColorName(numberList.get(5).intValue(), context));

		// Word mode: the right answer is the color the word names, not its ink color
		questionText.setText(gameConfig.getColorName(numberList.get(0).intValue(), context).toUpperCase());
		// The ink uses index 1's colour, so in this mode the circle matching the ink is the
		// distractor.
		questionText.setTextColor(gameConfig.getColor6(numberList.get(1).intValue(), context));

		optionViews.get(0).setBackgroundResource(backgroundResources.get(0).intValue());
		tintOption(optionViews.get(0), gameConfig.getColor6(numberList.get(0).intValue(), context));
		optionViews.get(0).setTag("1");

		optionViews.get(1).setBackgroundResource(backgroundResources.get(1).intValue());
		tintOption(optionViews.get(1), gameConfig.getColor6(numberList.get(1).intValue(), context));
		optionViews.get(1).setTag("0");

		optionViews.get(2).setBackgroundResource(backgroundResources.get(2).intValue());
		tintOption(optionViews.get(2), gameConfig.getColor6(numberList.get(2).intValue(), context));
		optionViews.get(2).setTag("0");

		if (optionCount == 3) {
			optionViews.get(3).setVisibility(View.GONE);
			optionViews.get(4).setVisibility(View.GONE);
			optionViews.get(5).setVisibility(View.GONE);

			shuffleIndices(optionCount);

			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(0).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(1).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(2).intValue()));

		} else if (optionCount == 4) {
			optionViews.get(4).setVisibility(View.GONE);
			optionViews.get(5).setVisibility(View.GONE);

			optionViews.get(3).setBackgroundResource(backgroundResources.get(3).intValue());
			tintOption(optionViews.get(3), gameConfig.getColor6(numberList.get(3).intValue(), context));
			optionViews.get(3).setTag("0");

			shuffleIndices(optionCount);

			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(0).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(1).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(2).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(3).intValue()));

		} else if (optionCount == 6) {

			optionViews.get(3).setBackgroundResource(backgroundResources.get(3).intValue());
			tintOption(optionViews.get(3), gameConfig.getColor6(numberList.get(3).intValue(), context));
			optionViews.get(3).setTag("0");

			optionViews.get(4).setBackgroundResource(backgroundResources.get(4).intValue());
			tintOption(optionViews.get(4), gameConfig.getColor6(numberList.get(4).intValue(), context));
			optionViews.get(4).setTag("0");

			optionViews.get(5).setBackgroundResource(backgroundResources.get(5).intValue());
			tintOption(optionViews.get(5), gameConfig.getColor6(numberList.get(5).intValue(), context));
			optionViews.get(5).setTag("0");

			shuffleIndices(optionCount);

			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(0).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(1).intValue()));
			topOptionsLayout.addView(optionViews.get(shuffledIndices.get(2).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(3).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(4).intValue()));
			bottomOptionsLayout.addView(optionViews.get(shuffledIndices.get(5).intValue()));
		}

		roundSeconds = 0;

		roundStartMillis = gameClock.nanoTime();

	}

	private void handleAnswer(View v) {
		// Any answer ends the 7-second warning by removing the flashing border and its sound.
		backgroundLayout.clearAnimation();
		backgroundLayout.setBackgroundResource(0);
		SoundManager.getInstance(context).stopNoTouchSound();
		nowMillis = gameClock.nanoTime();
		// Tags are "1" for the correct circle and "0" for the others, set when the round was
		// drawn.
		if (Integer.parseInt(v.getTag().toString()) == 1) {
			SoundManager.getInstance(context).playRight();
			Log.e("status>>>>>>>", "Correct choose.");
			if (optionCount == 3) {
				// A correct answer scores its elapsed nanoseconds times a level multiplier: 3
				// options use the slow one, 4 the medium one, 6 the fast one. For example, 2e9 ns
				// with a multiplier of 1.5 stores 3e9.
				roundResults.addDouble(Double.valueOf((nowMillis - roundStartMillis) * gameConfig.getSlowMultiplier()));
			} else if (optionCount == 4) {
				roundResults.addDouble(Double.valueOf((nowMillis - roundStartMillis) * gameConfig.getMediumMultiplier()));
			} else {
				roundResults.addDouble(Double.valueOf((nowMillis - roundStartMillis) * gameConfig.getFastMultiplier()));
			}
			roundResults.addLong(nowMillis - roundStartMillis);
			roundResults.addBoolean(true);
			AnimationHelper.flashVisible(correctImage);

		} else {
			SoundManager.getInstance(context).playWrong();
			SoundManager.getInstance(context).vibrate2(50L);
			Log.e("status>>>>>>>>", "Wrong choose.");
			if (optionCount == 3) {
				// A wrong tap scores the level penalty plus the unused part of the base time. If
				// getSlowDuration were 2 and getBaseDuration 10, a wrong tap after 4e9 ns would
				// store 2e9 + (10e9 - 4e9) = 8e9.
				double slowTime = gameConfig.getSlowDuration() * 1E09;
				roundResults.addDouble((double) (slowTime + (gameConfig.getBaseDuration() * 1E09 - (nowMillis - roundStartMillis))));
			} else if (optionCount == 4) {
				double mediumTime = gameConfig.getMediumDuration() * 1E09;
				roundResults.addDouble((double) (mediumTime + (gameConfig.getBaseDuration() * 1E09 - (nowMillis - roundStartMillis))));
			} else {
				double fastTime = gameConfig.getFastDuration() * 1E09;
				roundResults.addDouble((double) (fastTime + (gameConfig.getBaseDuration() * 1E09 - (nowMillis - roundStartMillis))));
			}

			roundResults.addLong(nowMillis - roundStartMillis);
			roundResults.addBoolean(false);
			AnimationHelper.flashVisible(wrongImage);
		}

		// After the last round results are saved once and the ticker is stopped; otherwise
		// nextBinaryChoice picks the mode of the next round.
		if (roundNumber == gameConfig.getCount()) {
			saveResultsOnce();
			stopRoundTimer();
		} else {
			if (gameConfig.nextBinaryChoice() == 0) {
				showColorRound();
			} else {
				showWordRound();
			}
		}

	}

	/**
	 * Interrupting wakes the ticker from its sleep so the loop sees the cleared flag without
	 * waiting out the full second.
	 */
	private void stopRoundTimer() {

		roundSeconds = 0;
		roundTimerRunning = false;
		if (timerThread != null)
			timerThread.interrupt();
	}

	private void startRoundTimerThread() {
		timerThread = new Thread(new Runnable() {

			@Override
			public void run()
			{
				// One loop serves every round; round changes only reset roundSeconds, and the loop
				// runs until roundTimerRunning is cleared.
				while (roundTimerRunning)
				{
					try {
						// An interrupt from stopRoundTimer lands here. The loop still posts one
						// more tick before it checks the flag.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// roundSeconds is changed and checked on the UI thread, so it is ordered with
					// the resets done in showColorRound and showWordRound.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							roundSeconds++;
							// Warn after 7 seconds, count the round as missed after 10
							if (roundSeconds == 7) {
								if (backgroundLayout != null)
									showNoTouchBorder();
							} else if (roundSeconds == 10) {
								// Takes the timestamp and clears the warning border before
								// recording the miss, as handleAnswer does for a tap.
								nowMillis = gameClock.nanoTime();
								backgroundLayout.clearAnimation();
								backgroundLayout.setBackgroundResource(0);
								handleTimeout();
							}
						}
					});
					Log.e("time", "=" + roundSeconds);
				}

			}
		});
		timerThread.start();

	}

	/**
	 * Only clears the flag, so the game ticker thread exits after its current one-second sleep.
	 */
	private void stopGameTimer() {
		gameTimerRunning = false;

	}

	private void startGameTimer() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (gameTimerRunning) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Incremented on the ticker thread; only the formatted text is pushed to the
					// UI thread.
					gameSeconds++;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							timerText.setText(TimeUtils.formatTime(gameSeconds));
						}
					});
					Log.d("CompleteGameTime", "=" + gameSeconds);
				}
			}
		});
		t.start();
	}

	private void saveResultsOnce() {
		// Both handleAnswer and handleTimeout can reach this, and the flag makes sure results are
		// submitted only once.
		if (resultsPending) {
			gameSeconds = 0;
			stopGameTimer();

			// Registers the results with GameRegistry, and submitResults reads its lists back from
			// GameRegistry.
			GameRegistry.getInstance().setStroopOneListener(roundResults);

			submitResults();
			resultsPending = false;
		}
	}

	private void submitResults() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("sessionId", sessionToken);
			jsonObject.put("gameName", gameName);
			jsonObject.put("packageName", getClass().getName());

			JSONObject roundobject;
			JSONArray jsonArray = new JSONArray();
			// Replaces roundResults with the object held by GameRegistry; the lists below are read
			// from it by index.
			roundResults = GameRegistry.getInstance().getStrooptestOneRoundListener();
			ArrayList<Double> doublevalues = roundResults.getDoubleValues();
			ArrayList<Long> longvalues = roundResults.getLongValues();
			ArrayList<Boolean> booleanvalues = roundResults.getBooleanValues();
			ArrayList<String> stringvalues = roundResults.getStringValues();
			double total = 0;
			double totalRight = 0;
			double totalWrong = 0;
			writeLog("------------Scores-------------");
			// Walks the scored-time list and reads the other three lists at the same index. They
			// line up because each round adds exactly one entry to each.
			for (int i = 0; i < doublevalues.size(); i++) {
				roundobject = new JSONObject();
				roundobject.put("round_no", i + 1);
				roundobject.put("result", TimeConverter.nanosToSecondsString(doublevalues.get(i)));
				roundobject.put("reaction_time", TimeConverter.nanosToSecondsString(longvalues.get(i)));
				if (booleanvalues.get(i)) {
					roundobject.put("status", "Right");
					totalRight += doublevalues.get(i);
					roundobject.put("action", "correct_touch");
				} else {
					roundobject.put("status", "Wrong");
					totalWrong += doublevalues.get(i);
					// handleTimeout stores exactly the base duration in nanoseconds as the
					// reaction time, so a wrong entry with that value is reported as no_touch. Any
					// other wrong entry is reported as wrong_touch.
					if (longvalues.get(i) == gameConfig.getBaseDuration() * 1E09)
						roundobject.put("action", "no_touch");
					else
						roundobject.put("action", "wrong_touch");
				}
				roundobject.put("level", stringvalues.get(i));

				jsonArray.put(roundobject);
				total += doublevalues.get(i);
				writeLog(stringvalues.get(i) + ">>>>" + TimeConverter.nanosToSecondsString(longvalues.get(i)) + " sec" + ">>>>"
						+ TimeConverter.nanosToSecondsString(doublevalues.get(i)) + " sec" + ">>>>" + booleanvalues.get(i));
			}
			jsonObject.put("gameResult", jsonArray);

			// With no entries the average falls back to the total, which is 0, instead of dividing
			// by zero.
			String avg;
			if (doublevalues.size() == 0)
				avg = TimeConverter.nanosToSecondsString(total);
			else
				avg = TimeConverter.nanosToSecondsString(total / doublevalues.size());

			jsonObject.put("time_round", gameConfig.getCount() + " rounds");
			jsonObject.put("thumbnail_small", thumbnailSmall);

			endTime = String.valueOf(System.currentTimeMillis());
			Log.d("EndTime>>>", endTime);
			jsonObject.put("start_time", startTime);
			jsonObject.put("end_time", endTime);
			writeLog("");
			writeLog("Your Total Average : " + avg);
			writeLog("");
			writeLog("Your Total : " + TimeConverter.nanosToSecondsString(total));
			writeLog("");
			maxScore = gameConfig.getCount() * 300;
			// The final score is maxScore divided by the total in seconds, minus
			// computeMinusFactor. For example, 10 rounds give 3000, and a 30-second total gives
			// 100 minus the factor.
			writeLog("Your Score : "
					+ TimeConverter.formatSixDecimals(maxScore / Double.valueOf(TimeConverter.nanosToSecondsString(total)) - computeMinusFactor()));
			jsonObject.put(
					"finalScore",
					TimeConverter.formatSixDecimals(maxScore / Double.valueOf(TimeConverter.nanosToSecondsString(total)) - computeMinusFactor()));
			writeLog("");
			writeLog("Total Right Time : " + TimeConverter.nanosToSecondsString(totalRight));
			writeLog("");
			writeLog("Total Wrong Time : " + TimeConverter.nanosToSecondsString(totalWrong));
			writeLog("");

			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", "Stroop Test One Round");
			returnIntent.putExtra("gameJson", jsonObject.toString());
			// Passes the JSON back to the launching activity with result code 1. If a
			// JSONException is thrown, no result is set and finish is not called.
			setResult(1, returnIntent);

			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void startGame() {

		startTime = String.valueOf(System.currentTimeMillis());
		Log.d("StartTime>>>", startTime);

		canExit = false;

		initViews();
		writeLog("----------------------New Game Started----------------------");

		// The first round is shown here; later rounds are chosen after each answer or timeout.
		if (gameConfig.nextBinaryChoice() == 0) {
			showColorRound();

		} else {
			showWordRound();
		}

		gameTimerRunning = true;
		gameSeconds = 0;
		startGameTimer();

		// Clears the registered results at game start.
		GameRegistry.getInstance().setStroopOneListener(null);

	}

	// ================================================================================
	// Theme colors
	// ================================================================================

	/**
	 * Apply all stroop_test_one_round-specific themes here.
	 */
	private void applyHeaderColors() {
		// Expects the header background to be a LayerDrawable with GradientDrawable layers
		// header_bg and header_shadow; the casts throw otherwise. SRC_ATOP tints each layer while
		// keeping its shape.
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.relative_layout_header);
		LayerDrawable bgDrawable = (LayerDrawable) headerLayout.getBackground();

		GradientDrawable headerBgDrawable = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.header_bg);
		headerBgDrawable.setColorFilter(getResources().getColor(R.color.stroop_test_one_round_header_bg_color), PorterDuff.Mode.SRC_ATOP);

		GradientDrawable shadowDrawable = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.header_shadow);
		shadowDrawable.setColorFilter(getResources().getColor(R.color.stroop_test_one_round_header_shadow_color), PorterDuff.Mode.SRC_ATOP);

	}

	// ================================================================================
	// Additional methods
	// ================================================================================

	public ArrayList<Integer> shuffleIndices(int sizeofoptionCount) {
		// Builds the list 0..n-1 and shuffles it in place, giving a random permutation; for n = 4
		// it might be [2, 0, 3, 1].
		shuffledIndices = new ArrayList<Integer>();
		shuffledIndices.clear();

		for (int i = 0; i < sizeofoptionCount; i++) {
			shuffledIndices.add(i);
		}

		Collections.shuffle(shuffledIndices);

		return shuffledIndices;
	}

	/**
	 * Must run before the first round, because the ticker counts seconds for whatever round is on
	 * screen.
	 */
	public void startRound() {
		roundTimerRunning = true;
		roundSeconds = 0;
		startRoundTimerThread();
	}

	/**
	 * Tints the background currently set on the option, so it has to follow setBackgroundResource.
	 */
	public void tintOption(TextView option, int color) {
		Drawable drawable = option.getBackground();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Opens the file in append mode, writes one line and closes it on every call. An IOException
	 * is printed and the write is dropped.
	 */
	public void writeLog(String data) {
		if (loggingEnabled) {
			try {
				// BufferedWriter for performance, true to set append to file
				// flag
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
				buf.append(data);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An alpha animation from 0.1 to 0.8 over 550 ms that reverses forever; it runs until
	 * clearAnimation is called when the round ends.
	 */
	public void showNoTouchBorder() {
		SoundManager.getInstance(context).startNoTouchSound();
		Animation anim = new AlphaAnimation(0.1f, 0.8f);
		anim.setDuration(550);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		backgroundLayout.setBackgroundResource(R.drawable.no_touch_gradient_border);
		backgroundLayout.startAnimation(anim);
	}

	/**
	 * Builds a folder for logFolderName under the external storage root, creating it if needed. It
	 * returns null if external storage is missing or the folder cannot be created.
	 */
	public File getLogDirectory() {
		File externalDirectory = new File(Environment.getExternalStorageDirectory().getPath());
		File logDirectory = new File(externalDirectory, logFolderName);

		// Create the directory if needed
		if (!logDirectory.exists() && (!externalDirectory.exists() || !logDirectory.mkdirs())) {
			return null;
		}
		return logDirectory;
	}

	/**
	 * Runs from the ticker once a round reaches 10 seconds, and follows the same next-round or
	 * finish rule as handleAnswer.
	 */
	public void handleTimeout() {
		SoundManager.getInstance(context).stopNoTouchSound();
		Log.e("status>>>>>>>>", "No choose.");
		// A miss scores the level penalty plus the whole base time. If getFastDuration were 1 and
		// getBaseDuration 10, it would store 11e9.
		double baseTime = gameConfig.getBaseDuration() * 1E09;
		if (optionCount == 3) {
			double slowTime = gameConfig.getSlowDuration() * 1E09;
			roundResults.addDouble(slowTime + baseTime);
		} else if (optionCount == 4) {
			double mediumTime = gameConfig.getMediumDuration() * 1E09;
			roundResults.addDouble(mediumTime + baseTime);
		} else {
			double fastTime = gameConfig.getFastDuration() * 1E09;
			roundResults.addDouble(fastTime + baseTime);
		}
		// The base duration stored here is the value submitResults matches to label the round
		// no_touch.
		roundResults.addLong((long) baseTime);
		roundResults.addBoolean(false);
		SoundManager.getInstance(context).playWrong();
		AnimationHelper.flashVisible(wrongImage);

		if (roundNumber == gameConfig.getCount()) {
			saveResultsOnce();
			stopRoundTimer();
		} else {
			if (gameConfig.nextBinaryChoice() == 0) {
				showColorRound();

			} else {
				showWordRound();
			}
		}

	}

	/**
	 * Uses completed rounds: with 3/3/4 levels, rounds 0 to 2 get 3 options, 3 to 5 get 4, and 6
	 * to 9 get 6. If no branch matches, neither optionCount nor the level entry changes.
	 */
	public void updateLevel() {

		if (roundNumber < level1Rounds) {
			optionCount = 3;
			roundResults.addString("1");
			Log.d("No. of options", "" + optionCount);
		} else if (roundNumber >= level1Rounds && roundNumber < level1Rounds + level2Rounds) {
			optionCount = 4;
			roundResults.addString("2");
			Log.d("No. of options", "" + optionCount);
		} else if (roundNumber >= level1Rounds + level2Rounds && roundNumber < totalRounds) {
			optionCount = 6;
			roundResults.addString("3");
			Log.d("No. of options", "" + optionCount);

		}

	}

	/**
	 * Logging happens only when the shared setting reads "yes"; logs.txt is created in the log
	 * folder if it is not there yet.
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
		} else
			loggingEnabled = false;
	}

	/**
	 * Computes a per-game deduction: maxScore over the multiplier-weighted base time plus rounds
	 * times (1 + base). With 3/3/4 rounds, all multipliers 1, base 10 and maxScore 3000: 3000 /
	 * (10*10 + 10*11) ≈ 14.29. It must run after maxScore is set.
	 */
	public double computeMinusFactor() {

		int A = level1Rounds, B = level2Rounds, C = level3Rounds;
		double A1, B1, C1, T, T1, S, M;
		A1 = gameConfig.getSlowMultiplier();
		B1 = gameConfig.getMediumMultiplier();
		C1 = gameConfig.getFastMultiplier();
		T = gameConfig.getBaseDuration();
		T1 = totalRounds;
		S = maxScore;
		M = S / ((B * B1 + A1 * A + C * C1) * T + T1 * (1 + T));
		Log.d("Minus_Factor", " " + M);
		return M;

	}

	// ================================================================================
	// Overridden activity methods
	// ================================================================================

	@Override
	public void onBackPressed() {
		// Back is honoured only when canExit is true, and then the round ticker is stopped as
		// well.
		if (canExit) {
			super.onBackPressed();
			stopRoundTimer();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the six option views use this listener; the tap sound plays first, then the view is
		// matched by identity against the shuffled list.
		SoundManager.getInstance(context).playButtonTap();
		if (v == optionViews.get(0)) {
			handleAnswer(v);
		} else if (v == optionViews.get(1)) {
			handleAnswer(v);
		} else if (v == optionViews.get(2)) {
			handleAnswer(v);
		} else if (v == optionViews.get(3)) {
			handleAnswer(v);
		} else if (v == optionViews.get(4)) {
			handleAnswer(v);
		} else if (v == optionViews.get(5)) {
			handleAnswer(v);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=this;

		// Keeps the screen on, since a round can last up to 10 seconds with no touch input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		regularFont = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");

		mediumFont = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");

		boldFont = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");


		// The shared game configuration must be loaded before extras are read, because time_round
		// writes its round count into it.
		gameConfig = GameRegistry.getInstance().getStrooptestOneRoundData();

		initLogging();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("SessionToken")) {
				sessionToken = extras.getString("SessionToken");			}
			// A time_round of 0 falls back to 10 rounds; any other value is used as the round
			// count.
			if (extras.containsKey("time_round")) {
				if (extras.getInt("time_round") == 0)
					gameConfig.setCount(10);
				else
					gameConfig.setCount(extras.getInt("time_round"));
			}
			if (extras.containsKey("thumbnail_small")) {
				thumbnailSmall = extras.getString("thumbnail_small");
			}
			if (extras.containsKey("game_name")) {
				gameName = extras.getString("game_name");
			}
		}

		// Runs last, so the session token, round count, thumbnail and game name are already set
		// when the game starts.
		startGame();

	}

}
