/*
 * Runs a three-level colour-reaction game and returns a JSON summary of its rounds to the calling
 * activity. Each round tints an answer tile with a waiting colour, reveals a colour after a random
 * delay and waits for a tap on the matching option tile, of which level one has one, level two
 * three and level three five. A tap in onTouch or a ten-second colour timer records the outcome,
 * showResultIcon starts a BlinkTimer, and onBlinkComplete uses resultKey and roundIndex to pick
 * the next round, a post-mistake countdown, the next level or endGame.
 */
package com.rentano.games.tooquickly;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.games.R;
import com.rentano.games.comman.BlinkCallback;
import com.rentano.games.comman.BlinkTimer;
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
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to taps on the option tiles through onTouch and, as a BlinkCallback, passes itself to
 * BlinkTimer in showResultIcon so that onBlinkComplete can continue the game.
 */
public class TooQuickly extends ParentActivity implements View.OnTouchListener, BlinkCallback {

	/**
	 * Status texts: the wait prompts and countdown numbers for each level, the game clock and the
	 * round number.
	 */
	private TextView levelOneWaitColorTv, levelTwoWaitColorTv, levelThreeWaitColorTv, levelOneWaitTimerTv,
			levelTwoWaitTimerTv, levelThreeWaitTimerTv, timerTv, roundNumberTv;

	private LinearLayout levelOneSparkLayout, levelTwoSparkLayout, levelThreeSparkLayout;
	private LinearLayout levelOneAnswerBg, levelTwoAnswerBg, levelThreeAnswerBg;
	private LinearLayout levelOneAnswerAnimBg, levelTwoAnswerAnimBg, levelThreeAnswerAnimBg;
	/**
	 * Option tiles the player taps; each tile's tag holds the colour resource id it was tinted
	 * with, which onTouch compares against the answer tile's tag.
	 */
	private LinearLayout levelOneOption1Bg, levelTwoOption1Bg, levelTwoOption2Bg, levelTwoOption3Bg, levelThreeOption1Bg,
			levelThreeOption2Bg, levelThreeOption3Bg, levelThreeOption4Bg, levelThreeOption5Bg;
	/**
	 * Ripple hosts behind each tile: playRippleAnimation gives them a ripple background while the
	 * animation runs and clears it when it ends.
	 */
	private LinearLayout levelOneOption1AnimBg, levelTwoOption1AnimBg, levelTwoOption2AnimBg, levelTwoOption3AnimBg,
			levelThreeOption1AnimBg, levelThreeOption2AnimBg, levelThreeOption3AnimBg, levelThreeOption4AnimBg,
			levelThreeOption5AnimBg;
	/**
	 * All three are looked up with the same id, R.id.background; they carry the flashing border
	 * that blinkLevelBackground shows when no tap comes.
	 */
	private LinearLayout levelOneBackground, levelTwoBackground, levelThreeBackground;

	private ImageView correctIv, wrongIv;

	/**
	 * Gate for onTouch: cleared by the first tap of a round and by the no-touch timeout, and set
	 * again by enableTouch when the next round starts.
	 */
	private boolean touchEnabled = true;
	private Typeface fontNormal, fontMedium, fontBold;
	private Handler handler = new Handler();

	/**
	 * roundIndex is raised at the start of each round, so during a round it is that round's
	 * 1-based number and after the last round it equals getMaxAttempts(); the three level counts
	 * are computed in showLevelOne.
	 */
	private int roundIndex, totalRounds, levelOneRounds, levelTwoRounds, level3Rounds;
	/**
	 * Reveal delays in milliseconds for handler.postDelayed, drawn from RandomClock between the
	 * config's fade and scale factors.
	 */
	private int levelOneDelay, nextDelay;
	/**
	 * Readings of timeProvider.nanoTime(); touchTime - colorShownTime is the reaction time in
	 * nanoseconds stored per round.
	 */
	private long touchTime, colorShownTime;

	/**
	 * Loop conditions of the colour, countdown and game-clock threads; a thread leaves its loop
	 * only after waking and finding its flag false.
	 */
	private boolean colorTimerRunning = true, waitTimerRunning = false, gameTimerRunning = true;
	/**
	 * Takes "first", "second" or "third", or the transition values "first_to_second" and
	 * "second_to_third" while a countdown runs after the last round of level one or two, so the
	 * countdown still finds that level's views.
	 */
	private String currentLevel = "first";
	/**
	 * Seconds counted by the colour timer, the post-mistake countdown and the game clock; each is
	 * raised on its background thread and read in runnables posted to the UI thread.
	 */
	private int colorWaitSeconds, waitSeconds, gameSeconds;

	/**
	 * Colours placed on the option tiles this round; the revealed answer colour is drawn from the
	 * same list, so some tile always carries it.
	 */
	List<Integer> levelOneColors, levelTwoColors, levelThreeColors;

	private RandomClock timeProvider;
	/**
	 * Shared configuration from GameRegistry: supplies the palettes, the round count, the delays
	 * and the weights used in the result formulas.
	 */
	private ColorPicker gameConfig;
	/**
	 * Per-round lists filled by the record methods and handed to GameRegistry by endGame.
	 */
	private TrialRecord roundResults;
	/**
	 * Lets endGame run only once; onDestroy also clears it so a late callback cannot finish the
	 * game after the screen is gone.
	 */
	private boolean resultPending = true;

	private Context context;
	private boolean loggingEnabled;
	private boolean backAllowed;
	LogFilesMetaData consentChecker;
	File logFile;
	Thread answerTimeoutThread, waitThread;
	String logDirectoryName = File.separator + "Too Quickly";

	/**
	 * Last outcome per level: "correct_touch", "early_touch" or "wrong_touch". resultKey ("one",
	 * "two", "three" or "no_touch") tells onBlinkComplete which handler to route to.
	 */
	String levelOneResult = "empty", levelTwoResult = "empty", levelThreeResult = "empty", resultKey = "";
	private String levelOneAnswer, levelTwoAnswer, levelThreeAnswer; // colors
																		// as
																		// string

	// View setup
	View levelOneLayout, levelTwoLayout, levelThreeLayout;
	TextView waitTimerTv, waitTextTv; // shared by all levels
	Animation rippleAnimation;
	/**
	 * Palette picked by nextColorSet for the current round.
	 */
	PaletteSet.Palette colorSet;
	/**
	 * Values copied from the launching intent's extras and echoed into the result JSON.
	 */
	private String thumbnailSmall = "";
	private String gameName = "";
	private String sessionToken;
	/**
	 * Wall-clock milliseconds as strings, set by startGame and finishGame.
	 */
	private String startTime = "";
	private String endTime = "";

	/**
	 * Order matters here: fonts load before initViews applies them, gameConfig is fetched before
	 * the extras adjust its round count, and startGame comes last because showLevelOne splits
	 * getMaxAttempts() into levels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.too_quickly_gamescreen);
		context = TooQuickly.this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		fontNormal = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
		fontMedium = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
		fontBold = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");
		gameConfig = GameRegistry.getInstance().getTooQuicklyData();
		timeProvider = RandomClock.getInstance(this);
		roundResults = new TrialRecord();
		tintHeader();
		initViews();
		initLogging();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("SessionToken")) {
				sessionToken = bundle.getString("SessionToken");
			}
			if (bundle.containsKey("time_round")) {
				// A time_round of 0 falls back to 10 rounds; any other value is used as given, and
				// without the key the config keeps its own count.
				if (bundle.getInt("time_round") == 0) {
					gameConfig.setMaxAttempts(10);// For default
				} else {
					gameConfig.setMaxAttempts(bundle.getInt("time_round"));
				}
			}

			if (bundle.containsKey("thumbnail_small")) {
				thumbnailSmall = bundle.getString("thumbnail_small");
			}
			if (bundle.containsKey("game_name")) {
				gameName = bundle.getString("game_name");
			}
		}
		startGame();
	}

	/**
	 * Serialises every recorded round plus totals into JSON, writes the same figures to the log
	 * file, and returns the JSON to the caller with result code 1 before finishing.
	 */
	private void finishGame() {
		try {
			JSONObject gameObject = new JSONObject();
			gameObject.put("sessionId", sessionToken);
			gameObject.put("gameName", gameName);
			gameObject.put("packageName", this.getClass().getName());
			JSONArray gameArray = new JSONArray();
			double total = 0;
			// Reads back the TrialRecord that endGame stores just before calling here; startGame
			// clears this registry slot, so the order inside endGame must stay.
			TrialRecord result = GameRegistry.getInstance().getTooQuicklyListener();
			ArrayList<Double> durations = result.getDurations();
			ArrayList<Long> times = result.getTimes();
			ArrayList<Boolean> correctList = result.getCorrectFlags();
			ArrayList<String> answers = result.getAnswers();
			ArrayList<Double> seconds = result.getSeconds();
			Double avg;
			// The lists are read by one shared index, relying on every round adding exactly one
			// entry to each of them: addSeconds when the round starts and the other adds when its
			// outcome is recorded.
			for (int i = 0; i < durations.size(); i++) {
				JSONObject roundObject = new JSONObject();
				roundObject.put("round_no", i + 1);
				// "result" is the weighted duration from the record methods and "reaction_time"
				// the raw nanosecond reaction, both passed through
				// TimeConverter.nanosToSecondsString.
				roundObject.put("result", TimeConverter.nanosToSecondsString(durations.get(i)));
				roundObject.put("reaction_time", TimeConverter.nanosToSecondsString(times.get(i)));
				// The random reveal delay stored by addSeconds when the round started.
				roundObject.put("color_appearing_time", seconds.get(i));

				if (correctList.get(i)) {
					roundObject.put("status", "Right");
					roundObject.put("action", "correct_touch");
				} else {
					roundObject.put("status", "Wrong");
					// A wrong round is classified by its stored time: recordNoTouchResult stores
					// getDelay() seconds in nanoseconds, early touches store 0 and wrong colours
					// the measured reaction. For a delay of 2 the no-touch value is 2,000,000,000.
					if (times.get(i) == gameConfig.getDelay() * 1000000000.0) {
						roundObject.put("action", "no_touch");
					} else if (times.get(i) == 0) {
						roundObject.put("action", "early_touch");
					} else {
						roundObject.put("action", "wrong_touch");
					}
				}
				// The answers list holds currentLevel at record time; a value other than the three
				// level names leaves "level" out of the round object.
				if (answers.get(i).equals("first")) {
					roundObject.put("level", 1);
				} else if (answers.get(i).equals("second")) {
					roundObject.put("level", 2);
				} else if (answers.get(i).equals("third")) {
					roundObject.put("level", 3);
				}
				gameArray.put(roundObject);
				total = total + durations.get(i);
				// Each round is also written to the log as its level, reaction and weighted
				// duration in seconds, and the correct flag.
				writeLog(answers.get(i) + ">>>>" + TimeConverter.nanosToSecondsString(times.get(i)) + " sec>>>>"
						+ TimeConverter.nanosToSecondsString(durations.get(i)) + " sec>>>>" + correctList.get(i));
			}
			gameObject.put("gameResult", gameArray);
			// Average weighted duration over all rounds; an empty record would make this 0/0,
			// which is NaN for doubles.
			avg = total / durations.size();
			String avgResult = TimeConverter.nanosToSecondsString(avg);
			gameObject.put("time_round", gameConfig.getMaxAttempts() + " rounds");
			gameObject.put("thumbnail_small", thumbnailSmall);
			endTime = String.valueOf(System.currentTimeMillis());
			Log.d("EndTime>>>", endTime);
			gameObject.put("start_time", startTime);
			gameObject.put("end_time", endTime);
			// For Writing Into Log File
			writeLog("");
			writeLog("Your Total Average : " + avgResult);
			writeLog("");
			writeLog("Your Total : " + TimeConverter.nanosToSecondsString(total));
			writeLog("");
			// Score is total seconds divided by five times the round count. Example: 10 rounds and
			// a total that formats as "20.0" give 1/50 × 20.0 = 0.4.
			double score = (1 / (5.0 * gameConfig.getMaxAttempts()))
					* Double.valueOf(TimeConverter.nanosToSecondsString(total));
			writeLog("Your Score : " + TimeConverter.formatSixDecimals(score));
			gameObject.put("finalScore", TimeConverter.formatSixDecimals(score));
			writeLog("");
			// Keeping the screen on was requested in onCreate for the length of the game only.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Intent intent = new Intent();
			intent.putExtra("result", "Too Quickly");
			intent.putExtra("gameJson", gameObject.toString());
			// Result code 1 with the game name and JSON extras is what the caller receives;
			// finish() then closes the screen.
			setResult(1, intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Setting up Level Two
	private void startLevelTwo() {
		// Sets up and starts one level-two round: onLevelTwoResult calls this rather than
		// startLevelTwoRound, so every level-two round gets a fresh palette and a fresh tile
		// layout. colorTimerRunning is set here because startLevelTwoRound does not set it.
		colorTimerRunning = true;
		levelOneLayout = findViewById(R.id.level_one_included_layout);
		levelTwoLayout = findViewById(R.id.level_two_included_layout);
		levelThreeLayout = findViewById(R.id.level_three_included_layout);
		levelOneLayout.setVisibility(View.GONE);
		levelTwoLayout.setVisibility(View.VISIBLE);
		levelThreeLayout.setVisibility(View.GONE);

		// Views setup
		levelTwoWaitColorTv = (TextView) findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_two);
		levelTwoWaitColorTv.setTypeface(fontMedium);
		levelTwoWaitTimerTv = (TextView) findViewById(R.id.wait_timer_tv_level_two);
		levelTwoWaitTimerTv.setTypeface(fontMedium);

		// Same id as the other levels' background fields, so the blinking border is the same view
		// on every level.
		levelTwoBackground = (LinearLayout) findViewById(R.id.background);
		levelTwoAnswerBg = (LinearLayout) findViewById(R.id.answer_background_level_two);
		levelTwoSparkLayout = (LinearLayout) findViewById(R.id.spark_image_layout_level_two);
		levelTwoAnswerAnimBg = (LinearLayout) findViewById(R.id.answer_animation_bg_level_two);
		levelTwoOption1AnimBg = (LinearLayout) findViewById(R.id.option_1_animation_bg_level_two);
		levelTwoOption2AnimBg = (LinearLayout) findViewById(R.id.option_2_animation_bg_level_two);
		levelTwoOption3AnimBg = (LinearLayout) findViewById(R.id.option_3_animation_bg_level_two);
		levelTwoOption1Bg = (LinearLayout) findViewById(R.id.option_1_background_level_two);
		levelTwoOption2Bg = (LinearLayout) findViewById(R.id.option_2_background_level_two);
		levelTwoOption3Bg = (LinearLayout) findViewById(R.id.option_3_background_level_two);

		// Set touch listeners
		levelTwoAnswerBg.setOnTouchListener(this);
		levelTwoOption1Bg.setOnTouchListener(this);
		levelTwoOption2Bg.setOnTouchListener(this);
		levelTwoOption3Bg.setOnTouchListener(this);

		// Colours 1 to 3 of the new palette become the three candidates; which one is the answer
		// is decided later in showLevelTwoAnswer.
		colorSet = nextColorSet();
		int answer = colorSet.getColor1();
		int option1 = colorSet.getColor2();
		int option2 = colorSet.getColor3();

		// Two lists: colorsListLevelTwo is used up while placing tiles, while levelTwoColors keeps
		// all three for picking the answer.
		List<Integer> colorsListLevelTwo = new ArrayList<Integer>();
		levelTwoColors = new ArrayList<Integer>();
		colorsListLevelTwo.add(answer);
		colorsListLevelTwo.add(option1);
		colorsListLevelTwo.add(option2);
		levelTwoColors.add(answer);
		levelTwoColors.add(option1);
		levelTwoColors.add(option2);

		int levelTwoColorLeft, levelTwoColorCenter, levelTwoColorRight;

		// Placement by pick-and-remove gives each tile a different list entry. Example: from [A,
		// B, C] the left tile draws B leaving [A, C], the centre draws C leaving [A], and the
		// right gets A. indexOf removes the first equal value, so duplicate colours still remove
		// one entry each.
		levelTwoColorLeft = pickRandom(colorsListLevelTwo);
		tintTile(levelTwoOption1Bg, levelTwoColorLeft);
		levelTwoOption1Bg.setTag(levelTwoColorLeft);
		colorsListLevelTwo.remove(colorsListLevelTwo.indexOf(levelTwoColorLeft));

		levelTwoColorCenter = pickRandom(colorsListLevelTwo);
		tintTile(levelTwoOption2Bg, levelTwoColorCenter);
		levelTwoOption2Bg.setTag(levelTwoColorCenter);
		colorsListLevelTwo.remove(colorsListLevelTwo.indexOf(levelTwoColorCenter));

		levelTwoColorRight = pickRandom(colorsListLevelTwo);
		tintTile(levelTwoOption3Bg, levelTwoColorRight);
		levelTwoOption3Bg.setTag(levelTwoColorRight);
		colorsListLevelTwo.remove(colorsListLevelTwo.indexOf(levelTwoColorRight));

		// Re-reads the shared config from GameRegistry before the round draws its delay.
		gameConfig = GameRegistry.getInstance().getTooQuicklyData();
		startLevelTwoRound();
	}

	// Setting up level three
	private void startLevelThree() {
		// Level-three counterpart of startLevelTwo, with five candidates from palette colours 1 to
		// 5 placed on five tiles before startLevelThreeRound; it too runs for every level-three
		// round.
		colorTimerRunning = true;
		levelOneLayout = findViewById(R.id.level_one_included_layout);
		levelTwoLayout = findViewById(R.id.level_two_included_layout);
		levelThreeLayout = findViewById(R.id.level_three_included_layout);
		levelOneLayout.setVisibility(View.GONE);
		levelTwoLayout.setVisibility(View.GONE);
		levelThreeLayout.setVisibility(View.VISIBLE);

		// Views setup
		levelThreeWaitColorTv = (TextView) findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_three);
		levelThreeWaitColorTv.setTypeface(fontMedium);
		levelThreeWaitTimerTv = (TextView) findViewById(R.id.wait_timer_tv_level_three);
		levelThreeWaitTimerTv.setTypeface(fontMedium);
		levelThreeBackground = (LinearLayout) findViewById(R.id.background);
		levelThreeAnswerBg = (LinearLayout) findViewById(R.id.answer_background_level_three);
		levelThreeSparkLayout = (LinearLayout) findViewById(R.id.spark_image_layout_level_three);
		levelThreeAnswerAnimBg = (LinearLayout) findViewById(R.id.answer_animation_bg_level_three);
		levelThreeOption1AnimBg = (LinearLayout) findViewById(R.id.option_1_animation_bg_level_three);
		levelThreeOption2AnimBg = (LinearLayout) findViewById(R.id.option_2_animation_bg_level_three);
		levelThreeOption3AnimBg = (LinearLayout) findViewById(R.id.option_3_animation_bg_level_three);
		levelThreeOption4AnimBg = (LinearLayout) findViewById(R.id.option_4_animation_bg_level_three);
		levelThreeOption5AnimBg = (LinearLayout) findViewById(R.id.option_5_animation_bg_level_three);
		levelThreeOption1Bg = (LinearLayout) findViewById(R.id.option_1_background_level_three);
		levelThreeOption2Bg = (LinearLayout) findViewById(R.id.option_2_background_level_three);
		levelThreeOption3Bg = (LinearLayout) findViewById(R.id.option_3_background_level_three);
		levelThreeOption4Bg = (LinearLayout) findViewById(R.id.option_4_background_level_three);
		levelThreeOption5Bg = (LinearLayout) findViewById(R.id.option_5_background_level_three);
		// Set touch listeners
		levelThreeAnswerBg.setOnTouchListener(this);
		levelThreeOption1Bg.setOnTouchListener(this);
		levelThreeOption2Bg.setOnTouchListener(this);
		levelThreeOption3Bg.setOnTouchListener(this);
		levelThreeOption4Bg.setOnTouchListener(this);
		levelThreeOption5Bg.setOnTouchListener(this);

		colorSet = nextColorSet();
		int answer = colorSet.getColor1();
		int option1 = colorSet.getColor2();
		int option2 = colorSet.getColor3();
		int option3 = colorSet.getColor4();
		int option4 = colorSet.getColor5();

		List<Integer> colorsListLevelThree = new ArrayList<Integer>();
		levelThreeColors = new ArrayList<Integer>();
		colorsListLevelThree.add(answer);
		colorsListLevelThree.add(option1);
		colorsListLevelThree.add(option2);
		colorsListLevelThree.add(option3);
		colorsListLevelThree.add(option4);
		levelThreeColors.add(answer);
		levelThreeColors.add(option1);
		levelThreeColors.add(option2);
		levelThreeColors.add(option3);
		levelThreeColors.add(option4);

		int levelThreeColorTopLeft, levelThreeColorTopCenter, levelThreeColorTopRight, levelThreeColorBottomLeft,
				levelThreeColorBottomCenter;
		// Same pick-and-remove placement as level two over five entries, so each of the five tiles
		// gets one entry of the list.
		levelThreeColorTopLeft = pickRandom(colorsListLevelThree);
		tintTile(levelThreeOption1Bg, levelThreeColorTopLeft);
		levelThreeOption1Bg.setTag(levelThreeColorTopLeft);

		colorsListLevelThree.remove(colorsListLevelThree.indexOf(levelThreeColorTopLeft));

		levelThreeColorTopCenter = pickRandom(colorsListLevelThree);
		tintTile(levelThreeOption2Bg, levelThreeColorTopCenter);
		levelThreeOption2Bg.setTag(levelThreeColorTopCenter);

		colorsListLevelThree.remove(colorsListLevelThree.indexOf(levelThreeColorTopCenter));

		levelThreeColorTopRight = pickRandom(colorsListLevelThree);
		tintTile(levelThreeOption3Bg, levelThreeColorTopRight);
		levelThreeOption3Bg.setTag(levelThreeColorTopRight);

		colorsListLevelThree.remove(colorsListLevelThree.indexOf(levelThreeColorTopRight));

		levelThreeColorBottomLeft = pickRandom(colorsListLevelThree);
		tintTile(levelThreeOption4Bg, levelThreeColorBottomLeft);
		levelThreeOption4Bg.setTag(levelThreeColorBottomLeft);

		colorsListLevelThree.remove(colorsListLevelThree.indexOf(levelThreeColorBottomLeft));

		levelThreeColorBottomCenter = pickRandom(colorsListLevelThree);
		tintTile(levelThreeOption5Bg, levelThreeColorBottomCenter);
		levelThreeOption5Bg.setTag(levelThreeColorBottomCenter);

		colorsListLevelThree.remove(colorsListLevelThree.indexOf(levelThreeColorBottomCenter));

		gameConfig = GameRegistry.getInstance().getTooQuicklyData();
		startLevelThreeRound();
	}

	// =========================== Game Flow Methods ==================================

	private void startGame() {
		// Marks the game's start in wall-clock milliseconds; finishGame pairs it with end_time.
		startTime = String.valueOf(System.currentTimeMillis());
		Log.d("StartTime>>>", startTime);
		backAllowed = false;
		writeLog("----------------------New Game Started----------------------");
		// currentLevel starts as "first", so a fresh screen always opens on level one.
		if (currentLevel.equals("first")) {
			showLevelOne();
		}
		// The game clock thread counts whole seconds until endGame clears gameTimerRunning.
		gameTimerRunning = true;
		gameSeconds = 0;
		startGameTimer();
		// Clears any record left in the registry; endGame stores this game's record there and
		// finishGame reads it back.
		GameRegistry.getInstance().setTooQuicklyListener(null);
	}

	/**
	 * The header background must be a LayerDrawable whose header_bg and header_shadow layers are
	 * GradientDrawables, otherwise the casts fail; SRC_ATOP recolours those layers while keeping
	 * their shapes.
	 */
	private void tintHeader() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.relative_layout_header);
		LayerDrawable headerDrawable = (LayerDrawable) header.getBackground();
		GradientDrawable headerBg = ((GradientDrawable) headerDrawable.findDrawableByLayerId(R.id.header_bg));
		headerBg.setColorFilter(getResources().getColor(R.color.too_quickly_header_bg_color), Mode.SRC_ATOP);
		GradientDrawable headerShadow = ((GradientDrawable) headerDrawable.findDrawableByLayerId(R.id.header_shadow));
		headerShadow.setColorFilter(getResources().getColor(R.color.too_quickly_header_shadow_color), Mode.SRC_ATOP);

	}

	/**
	 * Runs after the fonts are created in onCreate, since it applies them.
	 */
	private void initViews() {
		roundNumberTv = (TextView) findViewById(R.id.number);
		TextView roundTv = (TextView) findViewById(R.id.round_tv);
		timerTv = (TextView) findViewById(R.id.timer_tv);
		correctIv = (ImageView) findViewById(R.id.correct_iv);
		wrongIv = (ImageView) findViewById(R.id.wrong_iv);
		timerTv.setTypeface(fontNormal);
		roundTv.setTypeface(fontNormal);
		roundNumberTv.setTypeface(fontNormal);
	}

	/**
	 * Handles a level-two outcome after its blink. Example with 10 rounds split 3/3/4: rounds 4
	 * and 5 fall in the first branch and continue level two or start a countdown; round 6 equals 3
	 * + 3, so a correct tap starts level three and a mistake starts the transition countdown.
	 */
	private void onLevelTwoResult() {
		if ( //
		roundIndex >= (levelOneRounds) && roundIndex < (levelOneRounds + levelTwoRounds) //
		) {

			currentLevel = "second";

			if (levelTwoResult.equals("correct_touch")) {
				startLevelTwo();

			} else if (levelTwoResult.equals("early_touch")) {
				handleWrongTouch("early");

			} else if (levelTwoResult.equals("wrong_touch")) {
				handleWrongTouch("wrong");
			}

		} else if (roundIndex == (levelOneRounds + levelTwoRounds)) {

			if (levelTwoResult.equals("correct_touch")) {
				currentLevel = "third";
				startLevelThree();

			} else if (levelTwoResult.equals("early_touch")) {
				// Early touch on last round of level two
				handleTransitionTouch("early");

			}

			else if (levelTwoResult.equals("wrong_touch")) {
				// Wrong touch on last round of level two
				handleTransitionTouch("wrong");
			}
		}
	}

	/**
	 * Level-three outcome after its blink: rounds before getMaxAttempts() continue level three or
	 * count down after a mistake, and the last round ends the game, though onBlinkComplete already
	 * calls endGame once roundIndex reaches getMaxAttempts().
	 */
	private void onLevelThreeResult() {
		if ( //
		roundIndex >= (levelOneRounds + levelTwoRounds) && roundIndex < gameConfig.getMaxAttempts() //
		) {

			currentLevel = "third";

			if (levelThreeResult.equals("correct_touch")) {
				startLevelThree();

			} else if (levelThreeResult.equals("early_touch")) {
				handleWrongTouch("early");

			} else if (levelThreeResult.equals("wrong_touch")) {
				handleWrongTouch("wrong");
			}

		} else if (roundIndex == gameConfig.getMaxAttempts()) {
			endGame();
		}

	}

	/**
	 * A timeout goes straight to the next round with no countdown. The level is chosen by
	 * roundIndex, so a timeout on the last level-one round (roundIndex == levelOneRounds) already
	 * falls into the level-two branch, and one on the last level-two round into level three.
	 */
	private void onNoTouchResult() {

		if (roundIndex < levelOneRounds) {
			currentLevel = "first";
			startLevelOneRound();

		} else if (roundIndex >= levelOneRounds && roundIndex < (levelOneRounds + levelTwoRounds)) {
			currentLevel = "second";
			startLevelTwo();

		} else if (roundIndex >= (levelOneRounds + levelTwoRounds) && roundIndex < gameConfig.getMaxAttempts()) {
			currentLevel = "third";
			startLevelThree();

		} else if (roundIndex == gameConfig.getMaxAttempts()) {
			endGame();
		}

	}

	/**
	 * Uniform pick from a non-empty list; an empty list makes nextInt(0) throw
	 * IllegalArgumentException.
	 */
	public static int pickRandom(List<Integer> list) {
		Random randomizer = new Random();
		return list.get(randomizer.nextInt(list.size()));
	}

	/**
	 * The tile background must be a LayerDrawable with a GradientDrawable layer R.id.tile_bg;
	 * color is a colour resource id resolved through getResources().getColor.
	 */
	private void tintTile(LinearLayout bgLayout, int color) {
		LayerDrawable tile = (LayerDrawable) bgLayout.getBackground();
		GradientDrawable shape = ((GradientDrawable) tile.findDrawableByLayerId(R.id.tile_bg));
		shape.setColorFilter(getResources().getColor(color), Mode.SRC_ATOP);
	}

	/**
	 * Removing all pending handler callbacks drops a reveal still waiting in postDelayed, so the
	 * answer colour does not appear under the mistake message.
	 */
	private void showLevelTwoWaitMessage(String touchMessage) {
		handler.removeCallbacksAndMessages(null);
		levelTwoSparkLayout.setBackgroundResource(0);
		levelTwoAnswerBg.getBackground().setColorFilter(
				getResources().getColor(R.color.too_quickly_early_wrong_touch_wait_screen_color), Mode.SRC_ATOP);
		levelTwoWaitColorTv.setText(touchMessage);
	}

	/**
	 * Level-three version of the same message screen.
	 */
	private void showLevelThreeWaitMessage(String touchMessage) {
		handler.removeCallbacksAndMessages(null);
		levelThreeSparkLayout.setBackgroundResource(0);
		levelThreeAnswerBg.getBackground().setColorFilter(
				getResources().getColor(R.color.too_quickly_early_wrong_touch_wait_screen_color), Mode.SRC_ATOP);
		levelThreeWaitColorTv.setText(touchMessage);
	}

	/**
	 * Handles early and wrong touches
	 */
	private void handleWrongTouch(String touchType) {

		// waitSeconds is reset before the thread starts so the countdown begins from the full
		// getFlashCount().
		waitSeconds = 0;
		waitTimerRunning = true;
		startWaitTimer();

		// Only "second" and "third" are matched here; level one shows its early message through
		// onLevelOneResult instead.
		if (touchType.equals("early")) {
			if (currentLevel.equals("second")) {
				showLevelTwoWaitMessage("You touched early!!!");
			}

			else if (currentLevel.equals("third")) {
				showLevelThreeWaitMessage("You touched early!!!");
			}

		} else {
			if (currentLevel.equals("second")) {
				showLevelTwoWaitMessage("Wrong Color!!!");
			} else if (currentLevel.equals("third")) {
				showLevelThreeWaitMessage("Wrong Color!!!");
			}
		}

	}

	/**
	 * Handles wrong touches on last round of level two
	 */
	private void handleTransitionTouch(String touchType) {

		// "second_to_third" keeps the countdown on level-two views; when it ends roundIndex equals
		// levelOneRounds + levelTwoRounds, so startWaitTimer's routing starts level three.
		waitSeconds = 0;
		waitTimerRunning = true;
		currentLevel = "second_to_third";
		startWaitTimer();

		if (touchType.equals("early")) {
			showLevelTwoWaitMessage("You touched early!!!");
		} else {
			showLevelTwoWaitMessage("Wrong Color!!!");
		}

	}

	/**
	 * Interrupting wakes the thread from its one-second sleep so it sees the flag sooner; the tick
	 * it still posts does nothing because the UI checks also test colorTimerRunning.
	 */
	private void stopColorTimer() {
		colorWaitSeconds = 0;
		colorTimerRunning = false;
		if (answerTimeoutThread != null) {
			answerTimeoutThread.interrupt();
		}

	}

	// Function to run timer on color screen
	private void startColorTimer() {

		// Ticks once a second from the reveal. Example: at tick 8 the background starts blinking
		// as a warning; at tick 10 with no tap the round is closed as a no-touch. Both checks also
		// require colorTimerRunning, so a tap that stopped the timer cancels them.
		colorWaitSeconds = 0;
		answerTimeoutThread = new Thread(new Runnable() {
			public void run() {
				while (colorTimerRunning) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					colorWaitSeconds++;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (colorWaitSeconds == 8 && colorTimerRunning) {
								// No touch yet: start blinking the background
								if (levelOneBackground != null) {
									// The null check uses levelOneBackground only, which
									// showLevelOne sets before any round; the level is then picked
									// from currentLevel.
									if (currentLevel.equals("first")) {
										blinkLevelBackground("level_1");
									} else if (currentLevel.equals("second")) {
										blinkLevelBackground("level_2");
									} else if (currentLevel.equals("third")) {
										blinkLevelBackground("level_3");
									}
								}
							} else if (colorWaitSeconds == 10 && colorTimerRunning) {

								// No touch
								if (currentLevel.equals("first")) {
									// Stops the warning blink before the no-touch result is shown.
									levelOneBackground.clearAnimation();
									levelOneBackground.setBackgroundResource(0);
								} else if (currentLevel.equals("second")) {
									levelTwoBackground.clearAnimation();
									levelTwoBackground.setBackgroundResource(0);
								} else if (currentLevel.equals("third")) {
									levelThreeBackground.clearAnimation();
									levelThreeBackground.setBackgroundResource(0);
								}

								// Touch is disabled and the timer stopped before recording, so a
								// tap arriving now or a later tick cannot add a second result for
								// this round.
								disableTouch();
								stopColorTimer();
								// touchTime stamps the timeout, though recordNoTouchResult stores
								// the fixed getDelay() value rather than a measured reaction.
								touchTime = timeProvider.nanoTime();

								recordNoTouchResult();
							}
						}
					});
					Log.d("COLOR SCREEN TIME", "=" + colorWaitSeconds);
				}
			}
		});
		answerTimeoutThread.start();
	}

	/**
	 * Clears the loop flag and interrupts the countdown thread so it leaves its sleep.
	 */
	private void stopWaitTimer() {
		waitTimerRunning = false;
		waitThread.interrupt();

	}

	/**
	 * Counts down after a mistake. With getFlashCount() of 4, ticks 1 to 3 show 3, 2 and 1 with a
	 * countdown sound, and tick 4 stops the timer and starts whatever round roundIndex calls for.
	 */
	private void startWaitTimer() {

		waitThread = new Thread(new Runnable() {
			public void run() {
				while (waitTimerRunning) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waitSeconds++;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (waitSeconds < gameConfig.getFlashCount()) {

								// The transition values map to the level that just ended, so the
								// countdown appears on the layout still on screen.
								if (currentLevel.equals("first") || currentLevel.equals("first_to_second")) {
									waitTimerTv = (TextView) findViewById(R.id.wait_timer_tv_level_one);
									waitTextTv = (TextView) findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_one);
								} else if (currentLevel.equals("second") || currentLevel.equals("second_to_third")) {
									waitTimerTv = (TextView) findViewById(R.id.wait_timer_tv_level_two);
									waitTextTv = (TextView) findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_two);
								} else if (currentLevel.equals("third")) {
									waitTimerTv = (TextView) findViewById(R.id.wait_timer_tv_level_three);
									waitTextTv = (TextView) findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_three);
								}

								waitTimerTv.setTypeface(fontMedium);
								waitTextTv.setTypeface(fontMedium);
								SoundManager.getInstance(context).playWaitingCountdown();
								waitTextTv.setText("Next round begins in...");
								waitTimerTv.setText(String.valueOf(gameConfig.getFlashCount() - waitSeconds));
							} else if (waitSeconds == gameConfig.getFlashCount() && waitTimerRunning) {

								// Stopped first so no further tick runs the routing again.
								stopWaitTimer();

								// Same routing as onNoTouchResult, based on the round just played:
								// below levelOneRounds stays on level one, then level two, then
								// level three, and reaching the round count ends the game.
								if (roundIndex < levelOneRounds) {
									currentLevel = "first";
									startLevelOneRound();

								} else if (roundIndex >= levelOneRounds && roundIndex < (levelOneRounds + levelTwoRounds)) {
									currentLevel = "second";
									startLevelTwo();

								} else if (roundIndex >= (levelOneRounds + levelTwoRounds)
										&& roundIndex < gameConfig.getMaxAttempts()) {
									currentLevel = "third";
									startLevelThree();

								} else if (roundIndex == gameConfig.getMaxAttempts()) {
									endGame();

								}

							}
						}
					});
					Log.e("YELLOW SCREEN Wait_time", "=" + waitSeconds);
				}
			}
		});
		waitThread.start();
	}

	/**
	 * Only clears the flag; the thread stops after its current one-second sleep.
	 */
	private void stopGameTimer() {
		gameTimerRunning = false;
	}

	/**
	 * Updates timerTv once a second with the elapsed whole seconds formatted by
	 * TimeUtils.formatTime.
	 */
	private void startGameTimer() {
		Thread gameThread = new Thread(new Runnable() {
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
							timerTv.setText(TimeUtils.formatTime(gameSeconds));
						}
					});
					Log.d("CompleteGameTime", "=" + gameSeconds);
				}
			}
		});
		gameThread.start();
	}

	/**
	 * Shows the level-one layout, binds its views and splits the round count into levels before
	 * starting the first round.
	 */
	private void showLevelOne() {
		levelOneLayout = findViewById(R.id.level_one_included_layout);
		levelTwoLayout = findViewById(R.id.level_two_included_layout);
		levelThreeLayout = findViewById(R.id.level_three_included_layout);
		levelOneLayout.setVisibility(View.VISIBLE);
		levelTwoLayout.setVisibility(View.GONE);
		levelThreeLayout.setVisibility(View.GONE);
		levelOneWaitColorTv = (TextView) findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_one);
		levelOneWaitColorTv.setTypeface(fontMedium);
		levelOneWaitTimerTv = (TextView) findViewById(R.id.wait_timer_tv_level_one);
		levelOneWaitTimerTv.setTypeface(fontMedium);
		levelOneBackground = (LinearLayout) findViewById(R.id.background);
		levelOneAnswerBg = (LinearLayout) findViewById(R.id.answer_background_level_one);
		levelOneSparkLayout = (LinearLayout) findViewById(R.id.spark_image_layout_level_one);
		levelOneAnswerAnimBg = (LinearLayout) findViewById(R.id.answer_animation_bg_level_one);
		levelOneOption1AnimBg = (LinearLayout) findViewById(R.id.option_1_animation_bg_level_one);
		levelOneOption1Bg = (LinearLayout) findViewById(R.id.option_1_background_level_one);

		totalRounds = gameConfig.getMaxAttempts();
		// Each of the first two levels gets 30% of the rounds, rounded, and level three the rest.
		// Example: 10 rounds give 3, 3 and 4; 7 rounds give round(2.1) = 2, then 2 and 3.
		levelOneRounds = Math.round(totalRounds * .3f);
		levelTwoRounds = Math.round(totalRounds * .3f);
		level3Rounds = totalRounds - (levelOneRounds + levelTwoRounds);

		Log.d("Total rounds are:", String.valueOf(totalRounds));
		Log.d("Level 1 rounds are:", String.valueOf(levelOneRounds));
		Log.d("Level 2 rounds are:", String.valueOf(levelTwoRounds));
		Log.d("Level 3 rounds are:", String.valueOf(level3Rounds));
		waitSeconds = 0;
		startLevelOneRound();
	}

	/**
	 * Starts one level-one round: a single option tile in a fresh colour, the answer tile in the
	 * waiting colour, and a reveal after a random delay.
	 */
	private void startLevelOneRound() {
		colorTimerRunning = true;
		enableTouch();
		levelOneWaitTimerTv.setText("");
		levelOneOption1Bg.setOnTouchListener(this);
		// Level one uses only the palette's first colour, so pickRandom over the one-entry list
		// returns that same colour and the answer will match the single tile.
		int levelOneColor = nextColorSet().getColor1();
		levelOneColors = new ArrayList<Integer>();
		List<Integer> colorsListLevelOne = new ArrayList<Integer>();
		colorsListLevelOne.add(levelOneColor);
		levelOneColors.add(levelOneColor);

		levelOneColor = pickRandom(colorsListLevelOne);
		tintTile(levelOneOption1Bg, levelOneColor);
		levelOneOption1Bg.setTag(levelOneColor);

		colorsListLevelOne.remove(colorsListLevelOne.indexOf(levelOneColor));
		// Raised before anything else reads it, so roundNumberTv and the later routing see this
		// round's number.
		roundIndex++;

		// The delay is also recorded as this round's color_appearing_time in the result JSON.
		levelOneDelay = timeProvider.nextRandomInt(gameConfig.getFadeFactor(), gameConfig.getScaleFactor());
		roundResults.addSeconds(levelOneDelay);

		levelOneAnswerBg.getBackground().setColorFilter(getResources().getColor(R.color.too_quickly_answer_bg),
				Mode.SRC_ATOP);

		// The tag becomes the waiting colour's resource id; onTouch uses it to tell a tap before
		// the reveal from one after it.
		levelOneAnswerBg.setTag(R.color.too_quickly_answer_bg);

		levelOneSparkLayout.setBackgroundResource(R.drawable.wait_now_spark_icon);
		roundNumberTv.setText(String.valueOf(roundIndex));

		correctIv.setVisibility(View.GONE);
		wrongIv.setVisibility(View.GONE);

		levelOneWaitColorTv.setText("Wait for the Color...");

		// After the delay the answer colour appears, colorShownTime is stamped and the ten-second
		// colour timer begins; an early-touch message clears the handler's pending callbacks,
		// cancelling this reveal if it has not yet run.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showLevelOneAnswer();
				colorShownTime = timeProvider.nanoTime();
				startColorTimer();
				playRippleAnimation(levelOneAnswerAnimBg, "1", "answer");
			}
		}, levelOneDelay);
	}

	/**
	 * The answer colour is drawn from levelOneColors and stored as the answer tile's tag for
	 * onTouch to compare.
	 */
	private void showLevelOneAnswer() {
		levelOneSparkLayout.setBackgroundResource(0);
		int sortedColor = pickRandom(levelOneColors);
		levelOneAnswerBg.getBackground().setColorFilter(getResources().getColor(sortedColor), Mode.SRC_ATOP);
		levelOneAnswerBg.setTag(sortedColor);

		levelOneWaitColorTv.setText("Tap Now!!!");
	}

	/**
	 * Cancels a reveal still pending in the handler and paints the answer tile in the wait colour
	 * with the early-touch message.
	 */
	private void showLevelOneEarlyTouch() {
		handler.removeCallbacksAndMessages(null);
		levelOneSparkLayout.setBackgroundResource(0);
		levelOneAnswerBg.getBackground().setColorFilter(
				getResources().getColor(R.color.too_quickly_early_wrong_touch_wait_screen_color), Mode.SRC_ATOP);
		levelOneWaitColorTv.setText("You touched early!!!");

	}

	/**
	 * Picks the answer among the three colours already placed on the level-two tiles.
	 */
	private void showLevelTwoAnswer() {
		levelTwoSparkLayout.setBackgroundResource(0);
		int sortedColor = pickRandom(levelTwoColors);
		levelTwoAnswerBg.getBackground().setColorFilter(getResources().getColor(sortedColor), Mode.SRC_ATOP);
		levelTwoAnswerBg.setTag(sortedColor);

		levelTwoWaitColorTv.setText("Tap Now!!!");
	}

	private void showLevelThreeAnswer() {
		levelThreeSparkLayout.setBackgroundResource(0);
		int sortedColor = pickRandom(levelThreeColors);
		levelThreeAnswerBg.getBackground().setColorFilter(getResources().getColor(sortedColor), Mode.SRC_ATOP);
		levelThreeAnswerBg.setTag(sortedColor);

		levelThreeWaitColorTv.setText("Tap Now!!!");
	}

	/**
	 * Runs one level-two round on tiles already coloured by startLevelTwo, which must have set
	 * colorTimerRunning and the colour lists first.
	 */
	private void startLevelTwoRound() {

		enableTouch();
		levelTwoWaitTimerTv.setText("");
		roundIndex++;
		nextDelay = timeProvider.nextRandomInt(gameConfig.getFadeFactor(), gameConfig.getScaleFactor());
		roundResults.addSeconds(nextDelay);

		levelTwoAnswerBg.getBackground().setColorFilter(getResources().getColor(R.color.too_quickly_answer_bg),
				Mode.SRC_ATOP);
		levelTwoAnswerBg.setTag(R.color.too_quickly_answer_bg);

		levelTwoSparkLayout.setBackgroundResource(R.drawable.wait_now_spark_icon);
		roundNumberTv.setText(String.valueOf(roundIndex));

		correctIv.setVisibility(View.GONE);
		wrongIv.setVisibility(View.GONE);

		levelTwoWaitColorTv.setText("Wait for the Color...");

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showLevelTwoAnswer();
				colorShownTime = timeProvider.nanoTime();
				startColorTimer();
				playRippleAnimation(levelTwoAnswerAnimBg, "2", "answer");
			}
		}, nextDelay);
	}

	/**
	 * Level-three counterpart, run after startLevelThree has coloured the five tiles.
	 */
	private void startLevelThreeRound() {

		enableTouch();
		levelThreeWaitTimerTv.setText("");
		roundIndex++;
		nextDelay = timeProvider.nextRandomInt(gameConfig.getFadeFactor(), gameConfig.getScaleFactor());
		roundResults.addSeconds(nextDelay);

		levelThreeAnswerBg.getBackground().setColorFilter(getResources().getColor(R.color.too_quickly_answer_bg),
				Mode.SRC_ATOP);
		levelThreeAnswerBg.setTag(R.color.too_quickly_answer_bg);

		levelThreeSparkLayout.setBackgroundResource(R.drawable.wait_now_spark_icon);
		roundNumberTv.setText(String.valueOf(roundIndex));

		correctIv.setVisibility(View.GONE);
		wrongIv.setVisibility(View.GONE);

		levelThreeWaitColorTv.setText("Wait for the Color...");

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showLevelThreeAnswer();
				colorShownTime = timeProvider.nanoTime();
				startColorTimer();
				playRippleAnimation(levelThreeAnswerAnimBg, "3", "answer");
			}
		}, nextDelay);
	}

	/**
	 * A correct tap stores angle × (delay seconds in ns − reaction ns) × maxFactor. Example: a
	 * delay of 2 and a 0.5 s reaction give angle × 1,500,000,000 × maxFactor. An early tap stores
	 * maxFactor seconds in nanoseconds with a reaction time of 0.
	 */
	private void recordLevelOneResult() {

		if (levelOneResult.equals("correct_touch")) {
			double data = gameConfig.getAngle()
					* (gameConfig.getDelay() * 1000000000.0 - ((touchTime - colorShownTime))) * gameConfig.getMaxFactor();

			roundResults.addDuration(data);
			roundResults.addTime(touchTime - colorShownTime);
			roundResults.addCorrect(true);
			// Stores the level name, which finishGame maps to the numeric "level" field.
			roundResults.addAnswer(currentLevel);
			resultKey = "one";
			showResultIcon(correctIv);
		} else if (levelOneResult.equals("early_touch")) {

			roundResults.addDuration(gameConfig.getMaxFactor() * 1000000000.0);
			roundResults.addTime(0L);
			roundResults.addCorrect(false);
			roundResults.addAnswer(currentLevel);
			resultKey = "one";
			showResultIcon(wrongIv);
		}
	}

	/**
	 * Level-two rules weighted by getMidFactor(): correct taps use the same angle formula as level
	 * one; early taps store midFactor seconds in nanoseconds with time 0; wrong colours store
	 * (delay ns − reaction ns) × midFactor without the angle factor, along with their measured
	 * reaction.
	 */
	private void recordLevelTwoResult() {

		if (levelTwoResult.equals("correct_touch")) {
			double data = gameConfig.getAngle()
					* (gameConfig.getDelay() * 1000000000.0 - ((touchTime - colorShownTime))) * gameConfig.getMidFactor();

			roundResults.addDuration(data);
			roundResults.addTime(touchTime - colorShownTime);
			roundResults.addCorrect(true);
			roundResults.addAnswer(currentLevel);
			resultKey = "two";
			showResultIcon(correctIv);
		} else if (levelTwoResult.equals("early_touch") || levelTwoResult.equals("wrong_touch")) {

			if (levelTwoResult.equals("early_touch")) {
				roundResults.addDuration(gameConfig.getMidFactor() * 1000000000.0);
				roundResults.addTime(0L);
			} else if (levelTwoResult.equals("wrong_touch")) {
				double data = (gameConfig.getDelay() * 1000000000.0 - ((touchTime - colorShownTime)))* gameConfig.getMidFactor();
				roundResults.addDuration(data);
				roundResults.addTime(touchTime - colorShownTime);
			}

			roundResults.addCorrect(false);
			roundResults.addAnswer(currentLevel);
			resultKey = "two";

			showResultIcon(wrongIv);
		}
	}

	/**
	 * Same three cases as level two, weighted by getMinAmplitude().
	 */
	private void recordLevelThreeResult() {

		if (levelThreeResult.equals("correct_touch")) {
			double data = gameConfig.getAngle()
					* (gameConfig.getDelay() * 1000000000.0 - ((touchTime - colorShownTime)))
					* gameConfig.getMinAmplitude();

			roundResults.addDuration(data);
			roundResults.addTime(touchTime - colorShownTime);
			roundResults.addCorrect(true);
			roundResults.addAnswer(currentLevel);
			resultKey = "three";
			showResultIcon(correctIv);
		} else if (levelThreeResult.equals("early_touch") || levelThreeResult.equals("wrong_touch")) {

			if (levelThreeResult.equals("early_touch")) {
				roundResults.addDuration(gameConfig.getMinAmplitude() * 1000000000.0);
				roundResults.addTime(0L);
			} else if (levelThreeResult.equals("wrong_touch")) {
				double data = (gameConfig.getDelay() * 1000000000.0 - ((touchTime - colorShownTime)))* gameConfig.getMinAmplitude();
				roundResults.addDuration(data);
				roundResults.addTime(touchTime - colorShownTime);
			}

			roundResults.addCorrect(false);
			roundResults.addAnswer(currentLevel);
			resultKey = "three";
			showResultIcon(wrongIv);
		}
	}

	/**
	 * A timeout stores a duration of 0, a time equal to getDelay() seconds in nanoseconds, which
	 * finishGame reads as "no_touch", and a false correct flag.
	 */
	private void recordNoTouchResult() {

		SoundManager.getInstance(context).stopNoTouchSound();
		roundResults.addDuration(0.0);
		// The cast applies to getDelay() before the multiplication, so the product is computed in
		// long arithmetic.
		roundResults.addTime((long) gameConfig.getDelay() * 1000000000L);
		roundResults.addCorrect(false);
		roundResults.addAnswer(currentLevel);
		resultKey = "no_touch";
		showResultIcon(wrongIv);

	}

	/**
	 * Stores the record in GameRegistry before finishGame, which reads it back from there;
	 * resultPending stops later calls from the blink, countdown or timeout paths from repeating
	 * this.
	 */
	private void endGame() {
		if (resultPending) {
			gameSeconds = 0;
			stopGameTimer();
			GameRegistry.getInstance().setTooQuicklyListener(roundResults);
			finishGame();
			resultPending = false;
		}
	}

	/**
	 * Continues the game once the result icon's blink ends: hides both icons, then ends the game
	 * after the last round or routes by resultKey to the matching level handler.
	 */
	@Override
	public void onBlinkComplete() {

		correctIv.setVisibility(View.GONE);
		wrongIv.setVisibility(View.GONE);
		colorWaitSeconds = 0;
		// Checked first, so the last round ends the game whatever its outcome, with no countdown.
		if (roundIndex >= gameConfig.getMaxAttempts()) {
			endGame();
		} else if (resultKey.equals("one")) {
			// Level one
			onLevelOneResult();
		} else if (resultKey.equals("two")) {
			// Level two
			onLevelTwoResult();
		} else if (resultKey.equals("three")) {
			// Level three
			onLevelThreeResult();
		} else if (resultKey.equals("no_touch")) {
			// No touch
			onNoTouchResult();

		}
	}

	/**
	 * Shows the right or wrong icon with its sound, vibrates briefly for wrong results other than
	 * a timeout, and starts BlinkTimer on the icon with this activity as callback, after resetting
	 * its blink count to 0.
	 */
	public void showResultIcon(ImageView resultIv) {
		BlinkTimer.getInstance().setRunning(true);
		BlinkTimer.getInstance().setBlinkCount(0);
		SoundManager.getInstance(context).stopNoTouchSound();
		// Compared by view id, so any ImageView other than correctIv counts as a wrong result.
		if (resultIv.getId() == correctIv.getId()) {
			correctIv.setVisibility(View.VISIBLE);
			SoundManager.getInstance(context).playRight();
		} else {
			wrongIv.setVisibility(View.VISIBLE);
			SoundManager.getInstance(context).playWrong();

			if (!resultKey.equals("no_touch"))
				SoundManager.getInstance(context).vibrate2(50L);
		}
		BlinkTimer.getInstance().start(this, resultIv);
	}

	/**
	 * kind "answer" picks the answer ripple; any other kind picks the level's option ripple by
	 * questionLevel, where values other than "1" and "2" fall to level three.
	 */
	public void playRippleAnimation(final LinearLayout v, final String questionLevel, final String kind) {
		// Animate the ripple effect bg
		if (kind.equals("answer")) {
			rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_for_answer);
		} else {
			if (questionLevel.equals("1")) {
				rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_level_one_ques);
			} else if (questionLevel.equals("2")) {
				rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_level_two_ques);
			} else {
				rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_level_three_ques);
			}
		}
		// The ripple background exists only while the animation runs: it is set and tinted at the
		// start and cleared at the end.
		rippleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				if (kind.equals("answer")) {
					v.setBackgroundResource(R.drawable.too_quickly_answer_ripple_effect_bg);
				} else {
					v.setBackgroundResource(R.drawable.too_quickly_options_ripple_effect_bg);
				}

				v.getBackground().setColorFilter(getResources().getColor(R.color.ripple_effect_animation_color),
						Mode.SRC_ATOP);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setBackgroundResource(0);
			}
		});

		v.startAnimation(rippleAnimation);
	}

	/**
	 * Plays the no-touch sound and fades the level background's border between alpha 0.1 and 0.8
	 * every 550 ms, reversing endlessly until a tap or the ten-second timeout clears the
	 * animation.
	 */
	public void blinkLevelBackground(String level) {
		SoundManager.getInstance(context).startNoTouchSound();
		Animation animation = new AlphaAnimation(0.1f, 0.8f);
		animation.setDuration(550);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
		// infinitely

		if (level.equals("level_1")) {
			levelOneBackground.setBackgroundResource(R.drawable.no_touch_gradient_border);
			levelOneBackground.startAnimation(animation);
		} else if (level.equals("level_2")) {
			levelTwoBackground.setBackgroundResource(R.drawable.no_touch_gradient_border);
			levelTwoBackground.startAnimation(animation);
		} else if (level.equals("level_3")) {
			levelThreeBackground.setBackgroundResource(R.drawable.no_touch_gradient_border);
			levelThreeBackground.startAnimation(animation);
		}

	}

	// logging methods here:
	public File getLogDirectory() {
		// Returns a "Too Quickly" directory under external storage, creating it when missing;
		// returns null when the storage root is absent or mkdirs fails, which initLogging treats
		// as logging off.
		File basePath = new File(Environment.getExternalStorageDirectory().getPath());
		File logDirectory = new File(basePath, this.logDirectoryName);
		if (!logDirectory.exists()) {
			if (!(basePath.exists() && logDirectory.mkdirs())) {
				return null;
			}
		}
		return logDirectory;
	}

	/**
	 * Opens the file in append mode for each line and closes it again, so every entry is flushed
	 * at once; does nothing when logging is off.
	 */
	public void writeLog(String string) {
		if (loggingEnabled) {
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true));
				out.append(string);
				out.newLine();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Level-one outcome after its blink. Example with 3 level-one rounds: rounds 1 and 2 continue
	 * with a new round or, after an early tap, show the message and a countdown; round 3 moves to
	 * level two on a correct tap or counts down first on an early one.
	 */
	public void onLevelOneResult() {
		if (roundIndex < levelOneRounds) {

			currentLevel = "first";

			if (levelOneResult.equals("early_touch")) {
				showLevelOneEarlyTouch();
				waitSeconds = 0;
				waitTimerRunning = true;
				startWaitTimer();

			} else if (levelOneResult.equals("correct_touch")) {
				startLevelOneRound();

			}
		} else if (roundIndex == levelOneRounds) {

			if (levelOneResult.equals("early_touch")) {
				showLevelOneEarlyTouch();

				waitSeconds = 0;
				waitTimerRunning = true;
				// Keeps the countdown on level-one views; when it ends roundIndex equals
				// levelOneRounds, which startWaitTimer routes to level two.
				currentLevel = "first_to_second";
				startWaitTimer();

			} else if (levelOneResult.equals("correct_touch")) {
				currentLevel = "second";
				startLevelTwo();

			}
		}
	}

	/**
	 * Decides once per screen whether writeLog writes; the log file is logs.txt in the log
	 * directory and is created if missing, with a creation failure only printed.
	 */
	public void initLogging() {
		consentChecker = new LogFilesMetaData();
		String init = consentChecker.readCreateLogFiles(this);
		// Logging is enabled only when LogFilesMetaData answers "yes" and the log directory is
		// available; otherwise every writeLog call does nothing.
		if (init.equals("yes") && getLogDirectory() != null) {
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
	 * Acts only on ACTION_DOWN while touchEnabled. For the tapped tile it stamps touchTime, stops
	 * the colour timer, disables touch, ripples the tile, stops the blinking border, removes the
	 * level's tile listeners and records the outcome by comparing tile and answer tags.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (touchEnabled) {
				if (v == levelOneOption1Bg) { // level one

					touchTime = timeProvider.nanoTime();
					stopColorTimer();
					touchEnabled = false;
					playRippleAnimation(levelOneOption1AnimBg, "1", "question");
					levelOneAnswer = String.valueOf(levelOneOption1Bg.getTag());
					Log.d("ANS_COLOR>>>", String.valueOf(levelOneAnswerBg.getTag()));
					Log.d("OPTION_COLOR>>>", levelOneAnswer);
					levelOneBackground.clearAnimation();
					levelOneBackground.setBackgroundResource(0);
					SoundManager.getInstance(context).playButtonTap();
					// Removing the listener means later taps on this tile never reach onTouch
					// until startLevelOneRound registers it again.
					levelOneOption1Bg.setOnTouchListener(null);
					Log.d("Round_No.-----", " " + roundIndex);

					// With a single tile, a mismatch only happens while the answer tile still
					// holds the waiting tag, so it is recorded as early.
					if (levelOneAnswer.equals(String.valueOf(levelOneAnswerBg.getTag()))) {
						levelOneResult = "correct_touch";
						recordLevelOneResult();
						// Right Answer
					} else {
						levelOneResult = "early_touch";
						recordLevelOneResult();
						// Wrong Answer
					}
					return true;
				} else if (v == levelTwoOption1Bg || v == levelTwoOption2Bg || v == levelTwoOption3Bg) { // level
																										// 2

					touchTime = timeProvider.nanoTime();
					stopColorTimer();
					touchEnabled = false;

					if (v == levelTwoOption1Bg) {
						playRippleAnimation(levelTwoOption1AnimBg, "2", "question");
						levelTwoAnswer = String.valueOf(levelTwoOption1Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelTwoAnswerBg.getTag()));
						Log.d("Left_COLOR>>>", levelTwoAnswer);
					} else if (v == levelTwoOption2Bg) {
						playRippleAnimation(levelTwoOption2AnimBg, "2", "question");
						levelTwoAnswer = String.valueOf(levelTwoOption2Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelTwoAnswerBg.getTag()));
						Log.d("Center_COLOR>>>", levelTwoAnswer);
					} else if (v == levelTwoOption3Bg) {
						playRippleAnimation(levelTwoOption3AnimBg, "2", "question");
						levelTwoAnswer = String.valueOf(levelTwoOption3Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelTwoAnswerBg.getTag()));
						Log.d("Right_COLOR>>>", levelTwoAnswer);
					}

					// Listeners come off all three tiles; startLevelTwo sets them again for the
					// next round.
					levelTwoOption1Bg.setOnTouchListener(null);
					levelTwoOption2Bg.setOnTouchListener(null);
					levelTwoOption3Bg.setOnTouchListener(null);

					levelTwoBackground.clearAnimation();
					levelTwoBackground.setBackgroundResource(0);
					SoundManager.getInstance(context).playButtonTap();

					// Tags are compared as strings of the colour resource ids; on a mismatch the
					// answer tag tells whether the colour had appeared yet.
					if (levelTwoAnswer.equals(String.valueOf(levelTwoAnswerBg.getTag()))) {
						// Right Answer
						levelTwoResult = "correct_touch";
						recordLevelTwoResult();
					} else {

						// Answer tile still shows the waiting color
						if (String.valueOf(levelTwoAnswerBg.getTag()).equals(
								String.valueOf(R.color.too_quickly_answer_bg))) {
							levelTwoResult = "early_touch";
							recordLevelTwoResult();
						} else {
							levelTwoResult = "wrong_touch";
							recordLevelTwoResult();
						}

						// Wrong Answer
					}
					Log.d("Round_No.-----", " " + roundIndex);

					return true;

				} else if (v == levelThreeOption1Bg || v == levelThreeOption2Bg || v == levelThreeOption3Bg
						|| v == levelThreeOption4Bg || v == levelThreeOption5Bg) {

					touchTime = timeProvider.nanoTime();
					stopColorTimer();
					touchEnabled = false;

					if (v == levelThreeOption1Bg) {
						playRippleAnimation(levelThreeOption1AnimBg, "3", "question");
						levelThreeAnswer = String.valueOf(levelThreeOption1Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelThreeAnswerBg.getTag()));
						Log.d("Top_Left_COLOR>>>", levelThreeAnswer);
					} else if (v == levelThreeOption2Bg) {
						playRippleAnimation(levelThreeOption2AnimBg, "3", "question");
						levelThreeAnswer = String.valueOf(levelThreeOption2Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelThreeAnswerBg.getTag()));
						Log.d("Top_Center_COLOR>>>", levelThreeAnswer);
					} else if (v == levelThreeOption3Bg) {
						playRippleAnimation(levelThreeOption3AnimBg, "3", "question");
						levelThreeAnswer = String.valueOf(levelThreeOption3Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelThreeAnswerBg.getTag()));
						Log.d("Top_Right_COLOR>>>", levelThreeAnswer);
					} else if (v == levelThreeOption4Bg) {
						playRippleAnimation(levelThreeOption4AnimBg, "3", "question");
						levelThreeAnswer = String.valueOf(levelThreeOption4Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelThreeAnswerBg.getTag()));
						Log.d("Bottom_Left_COLOR>>>", levelThreeAnswer);
					} else if (v == levelThreeOption5Bg) {
						playRippleAnimation(levelThreeOption5AnimBg, "3", "question");
						levelThreeAnswer = String.valueOf(levelThreeOption5Bg.getTag());
						Log.d("ANS_COLOR>>>", String.valueOf(levelThreeAnswerBg.getTag()));
						Log.d("Bottom_Center_COLOR>>>", levelThreeAnswer);
					}

					levelThreeOption1Bg.setOnTouchListener(null);
					levelThreeOption2Bg.setOnTouchListener(null);
					levelThreeOption3Bg.setOnTouchListener(null);
					levelThreeOption4Bg.setOnTouchListener(null);
					levelThreeOption5Bg.setOnTouchListener(null);

					levelThreeBackground.clearAnimation();
					levelThreeBackground.setBackgroundResource(0);
					SoundManager.getInstance(context).playButtonTap();

					if (levelThreeAnswer.equals(String.valueOf(levelThreeAnswerBg.getTag()))) {
						// Right Answer
						levelThreeResult = "correct_touch";
						recordLevelThreeResult();
					} else {

						// Answer tile still shows the waiting color
						if (String.valueOf(levelThreeAnswerBg.getTag()).equals(
								String.valueOf(R.color.too_quickly_answer_bg))) {
							levelThreeResult = "early_touch";
							recordLevelThreeResult();
						} else {
							levelThreeResult = "wrong_touch";
							recordLevelThreeResult();
						}

						// Wrong Answer
					}
					Log.d("Round_No.-----", " " + roundIndex);
					return true;

				}

			}
		}
		// Every event is consumed, including taps ignored while touch is disabled.
		return true;
	}

	public void disableTouch() {
		touchEnabled = false;
	}

	public void enableTouch() {
		touchEnabled = true;
	}

	/**
	 * Draws a palette from gameConfig and passes it back through setPreviousColor before returning
	 * it.
	 */
	public PaletteSet.Palette nextColorSet() {
		colorSet = gameConfig.pickRandomColor();
		gameConfig.setPreviousColor(colorSet);
		return colorSet;
	}

	/**
	 * Back is honoured only when backAllowed is set, which startGame clears at the start of a
	 * game.
	 */
	@Override
	public void onBackPressed() {
		if (backAllowed) {
			super.onBackPressed();
			stopWaitTimer();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer threads and drops pending callbacks so nothing runs against this screen
		// once it is gone.
		resultPending = false;
		stopGameTimer();
		stopColorTimer();
		waitTimerRunning = false;
		if (waitThread != null) {
			waitThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		BlinkTimer.getInstance().setRunning(false);
		super.onDestroy();
	}

}
