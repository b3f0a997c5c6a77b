/*
 * Runs one session of a shade-picking game as an Android activity. onCreate reads the round count
 * and session extras, then startGame builds the views and the first round, a square grid whose
 * cells are split into three shades of a ScreenPool screen. Each round ends in recordChoice, or in
 * recordNoChoice when the idle thread reaches 15 seconds. Both append score, time, start, end and
 * result to the ShadesRecords log, then show the next round or submit the session. submitSession
 * hands the log to GameRegistry, and sendResult turns it into JSON that is returned through
 * setResult before the activity finishes. Both timers run on background threads and post UI work
 * through runOnUiThread.
 */
package com.rentano.games.shadesV1;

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
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShadesV1 extends ParentActivity {
	private TextView numberText, timerText;
	private LinearLayout background;
	private ImageView correctIcon, wrongIcon;
	/**
	 * roundIndex counts the rounds already shown. showNextRound increments it before display, so
	 * the on-screen number starts at 1 and equals the round total once the last round starts.
	 */
	private int gridColumns, gridRows, totalRounds, level1Rounds, level2Rounds, level3Rounds, idleSeconds, elapsedSeconds, roundIndex = 0;
	private long startMillis, endMillis;
	private long startTicks, endTicks;
	private ArrayList<Integer> shuffledCells;
	/**
	 * idleRunning gates the idle thread loop, timerRunning gates the elapsed-seconds loop, and
	 * resultPending lets submitSession run only once.
	 */
	private boolean idleRunning = true, resultPending = true, timerRunning = true, backAllowed, loggingEnabled;
	private Typeface regularFont, mediumFont, boldFont;
	/**
	 * Static, so the flag is shared across instances. recordChoice and recordNoChoice flash a
	 * result icon only while it is true, and onPause clears it.
	 */
	public static boolean activityRunning;
	private float screenWidth;
	private Context appContext;
	private RelativeLayout gridContainer;
	private ShadesRecords roundLog;
	private ShadesGridAdapter gridAdapter;
	private LevelGenerator gameSettings;
	private RandomClock clock;
	private String sessionToken, thumbnailUrl = "", gameName = "", startTime = "", endTime = "";
	private LogFilesMetaData loggingConfig;

	GridView gridView;
	File logFile;
	ScreenPool.ColorTriple currentScreen;
	LevelGenerator.LevelConfig currentLayout;
	/**
	 * Cell indices for colours A, B and C of the current round. shuffleUntilValid rebuilds them
	 * and createGridView passes them to the grid adapter.
	 */
	ArrayList<Integer> firstGroup, secondGroup, thirdGroup;
	Thread idleThread;
	Animation fadeAnimation;
	String folderName = "/Shades";

	/**
	 * Get the first n cells from the stored random arrangement
	 *
	 * @param number Number of cells to be returned
	 * @return ArrayList<> containing indices of first n cells
	 */
	private ArrayList<Integer> pickFirstCells(int number) {
		// Takes the leading slice of shuffledCells, and pickCells and pickCellsAfter take the
		// slices that follow. For a 4 x 4 grid split 5, 6, 5, the groups are positions 0-4, 5-10
		// and 11-15. A count larger than the list throws IndexOutOfBoundsException.
		ArrayList<Integer> firstList = new ArrayList<>();

		for (int i = 0; i < number; i++) {
			firstList.add(shuffledCells.get(i));
		}
		return firstList;
	}

	/**
	 * Get 'number' cells from the stored random arrangement, starting at offset
	 *
	 * @param offset Starting point
	 * @param number Number of cells to be returned
	 * @return ArrayList<> containing indices of the selected cells
	 */
	private ArrayList<Integer> pickCells(int offset, int number) {
		ArrayList<Integer> selectedCells = new ArrayList<>();
		for (int i = 0; i < number; i++) {
			// Reads positions offset to offset + number - 1. With offset equal to the first
			// group's size, this is the slice right after it.
			selectedCells.add(shuffledCells.get(i + offset));
		}
		return selectedCells;
	}

	/**
	 * Get next 'number' cells starting immediately after offset
	 *
	 * @param offset Starting point
	 * @param prevShadeSize Number of cells of previous shade
	 * @param number Number of needed cells
	 * @return ArrayList<> containing indices of the selected cells
	 */
	private ArrayList<Integer> pickCellsAfter(int offset, int prevShadeSize, int number) {
		ArrayList<Integer> selectedCells = new ArrayList<>();
		for (int i = 0; i < number; i++) {
			// Skips both offset and prevShadeSize, so passing the first and second group sizes
			// lands on the third slice.
			int index = i + offset + prevShadeSize;
			selectedCells.add(shuffledCells.get(index));
		}
		return selectedCells;
	}

	/**
	 * This starts the "idle thread" which is a timer which checks after every 10 and 15 seconds
	 * to see if any user interaction has happened in this time.
	 */
	private void startIdleThread() {
		Log.d("thread_state", "started new thread");

		// A new thread is created for each trial. stopTimers interrupts it, and the
		// InterruptedException from sleep returns at once instead of waiting for idleRunning to be
		// read.
		idleThread = new Thread(new Runnable() {
			public void run() {
				while (idleRunning) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					idleSeconds++;
					runOnUiThread(new Runnable() {
						public void run() {
							// At 10 idle seconds the border starts flickering, and at 15 the round
							// is closed as a no-touch. idleRunning is checked again because
							// stopTimers may have cleared it after this Runnable was posted.
							if (idleSeconds == 10) {
								if (background != null) {
									showNoTouchAnimation();
								}
							} else if (idleSeconds == 15) {
								if (idleRunning) {
									/*If idle timeout is reached i.e 15 seconds, stop the trial and
									generate a No Touch Event*/
									Log.e("Case>>>>>>", "NoTouch");
									// Input is locked and the end timestamps are taken before
									// recordNoChoice, which stores endMillis as the round's end
									// time.
									gridAdapter.lockInput();
									stopTimers();
									endTicks = clock.elapsedRealtimeNanos();
									endMillis = System.currentTimeMillis();
									background.clearAnimation();
									background.setBackgroundResource(0);
									recordNoChoice();
								}
							}
						}
					});
					Log.e("time", "=" + idleSeconds);
				}
			}
		});
		idleThread.start();
	}

	private void stopIdleTimer() {
		// Ends only the elapsed-seconds loop in startElapsedTimer. The idle thread is stopped by
		// stopTimers.
		timerRunning = false;
	}

	/**
	 * Counts number of seconds since this activity started
	 */
	private void startElapsedTimer() {
		// The loop reads timerRunning once per second, so it can tick once more after
		// stopIdleTimer before it exits. An interrupt is logged and the loop carries on.
		new Thread(new Runnable() {
			public void run() {
				while (timerRunning) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					elapsedSeconds++;
					runOnUiThread(new Runnable() {
						public void run() {
							timerText.setText(TimeUtils.formatTime(elapsedSeconds));
						}
					});
					Log.d("CompleteGameTime", "=" + elapsedSeconds);
				}
			}
		}).start();
	}

	private void initViews() {
		setContentView(R.layout.word_watching_two_gamescreen);

		tintHeader();
		gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
		numberText = (TextView) findViewById(R.id.number);
		background = (LinearLayout) findViewById(R.id.background);

		TextView roundText = (TextView) findViewById(R.id.round_tv);
		timerText = (TextView) findViewById(R.id.timer_tv);
		correctIcon = (ImageView) findViewById(R.id.correct_iv);
		wrongIcon = (ImageView) findViewById(R.id.wrong_iv);

		timerText.setTypeface(regularFont);
		roundText.setTypeface(regularFont);
		numberText.setTypeface(regularFont);

		roundLog = new ShadesRecords();
		shuffledCells = new ArrayList<>();

		// The round total comes from gameSettings, so onCreate must set the level before startGame
		// reaches this line.
		totalRounds = gameSettings.getLevel();

		// Levels 1 and 2 each get 30% of the rounds, rounded, and level 3 gets the rest. For
		// example, 10 rounds give 3, 3 and 4, and 7 rounds give round(2.1) = 2, then 2 and 3.
		level1Rounds = Math.round((float) totalRounds * 0.3f);

		level2Rounds = Math.round((float) totalRounds * 0.3f);

		level3Rounds = totalRounds - (level1Rounds + level2Rounds);

		Log.d("Total rounds are:", String.valueOf(totalRounds));
		Log.d("Level 1 rounds are:", String.valueOf(level1Rounds));
		Log.d("Level 2 rounds are:", String.valueOf(level2Rounds));
		Log.d("Level 3 rounds are:", String.valueOf(level3Rounds));
	}

	private void submitSession() {
		// The guard stops a second submission. The log is stored in GameRegistry before sendResult
		// runs, because sendResult reads it back from there.
		if (resultPending) {
			elapsedSeconds = 0;
			stopIdleTimer();
			GameRegistry.getInstance().setShadesListener(roundLog);
			sendResult();
			resultPending = false;
		}
	}

	private void sendResult() {
		JSONObject roundData;
		double totalScore, right = 0, wrong = 0;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sessionId", sessionToken);
			jsonObject.put("gameName", gameName);
			jsonObject.put("packageName", getClass().getName());

			JSONArray roundArray = new JSONArray();
			double sumLevel1 = 0, sumLevel2 = 0, sumLevel3 = 0;

			// The lists are indexed in parallel, with one entry per recorded round, and are read
			// back through GameRegistry.
			roundLog = GameRegistry.getInstance().getShadesVOneListener();
			ArrayList<Double> scores = roundLog.getScores();
			ArrayList<Long> reactionTimes = roundLog.getTimes();
			ArrayList<Boolean> results = roundLog.getResults();
			ArrayList<String> levels = roundLog.getMessages();
			ArrayList<Long> startTimes = roundLog.getStartTimes();
			ArrayList<Long> endTimes = roundLog.getEndTimes();

			for (int i = 0; i < scores.size(); i++) {
				roundData = new JSONObject();
				roundData.put("round_no", i + 1);
				roundData.put("result", TimeConverter.nanosToSecondsString(scores.get(i)));
				roundData.put("reaction_time", TimeConverter.nanosToSecondsString(reactionTimes.get(i)));
				roundData.put("round_start_time", startTimes.get(i));
				roundData.put("round_end_time", endTimes.get(i));
				int resultFlag;
				if (results.get(i)) {
					roundData.put("status", "Right");
					right += Double.valueOf(scores.get(i));
					roundData.put("action", "correct_touch");
					resultFlag = 1;
				} else {
					roundData.put("status", "Wrong");
					wrong += Double.valueOf(scores.get(i));
					// recordNoChoice stores exactly getMinAngle() * 1e9 as the reaction time, so a
					// wrong round with that value is reported as no_touch. Any other wrong round
					// counts as a wrong_touch.
					if (reactionTimes.get(i) == gameSettings.getMinAngle() * 1e9) {
						roundData.put("action", "no_touch");
					} else {
						roundData.put("action", "wrong_touch");
					}
					resultFlag = 0;
				}
				roundData.put("level", levels.get(i));
				roundArray.put(roundData);
				// Scores are grouped by the level label set in showNextRound. A label other than
				// 1, 2 or 3 adds to no level sum.
				if (levels.get(i).equals("1")) {
					sumLevel1 = sumLevel1 + Double.valueOf(scores.get(i));
				} else if (levels.get(i).equals("2")) {
					sumLevel2 = sumLevel2 + Double.valueOf(scores.get(i));
				} else if (levels.get(i).equals("3")) {
					sumLevel3 = sumLevel3 + Double.valueOf(scores.get(i));
				}
				writeLog((i + 1) + ">>>" + levels.get(i) + ">>>"
						+ TimeConverter.nanosToSecondsString(reactionTimes.get(i)) + ">>>"
						+ TimeConverter.nanosToSecondsString(scores.get(i)) + ">>>" + resultFlag);
			}

			// This is the average per level. A level with zero rounds contributes 0.
			double level1Score = level1Rounds > 0 ? TimeConverter.nanosToSeconds(sumLevel1 / level1Rounds) : 0;
			// Each sum is divided by the planned round count for its level, not by the number of
			// scores recorded.
			double level2Score = level2Rounds > 0 ? TimeConverter.nanosToSeconds(sumLevel2 / level2Rounds) : 0;
			double level3Score = level3Rounds > 0 ? TimeConverter.nanosToSeconds(sumLevel3 / level3Rounds) : 0;

			totalScore = level1Score + level2Score + level3Score;

			writeLog(" ");
			writeLog(" ");
			writeLog(" ");

			jsonObject.put("gameResult", roundArray);
			jsonObject.put("time_round", gameSettings.getLevel() + " rounds");
			jsonObject.put("thumbnail_small", thumbnailUrl);

			endTime = String.valueOf(System.currentTimeMillis());
			Log.d("EndTime>>>", endTime);
			jsonObject.put("start_time", startTime);
			jsonObject.put("end_time", endTime);

			writeLog("");
			// The summed level averages are scaled by a fixed factor and formatted to six decimals
			// for both the log file and the JSON.
			double finalScore = totalScore * 0.04177109440267335;
			writeLog("Your Score : " + TimeConverter.formatSixDecimals(finalScore));
			jsonObject.put("finalScore", TimeConverter.formatSixDecimals(finalScore));
			writeLog("");
			writeLog("Total Right Time : " + TimeConverter.nanosToSecondsString(right));
			writeLog("");
			writeLog("Total Wrong Time : " + TimeConverter.nanosToSecondsString(wrong));
			writeLog("");

			// Keep-screen-on was set in onCreate and is cleared before the JSON is returned under
			// result code 1. A JSONException skips this whole block, so finish is not called.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Intent intent = new Intent();
			intent.putExtra("result", "Shades");
			intent.putExtra("gameJson", jsonObject.toString());
			setResult(1, intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private RelativeLayout showNextRound() {

		// roundIndex is still the zero-based count of finished rounds here. With level1Rounds and
		// level2Rounds both 3, rounds 0-2 use 4 x 4, rounds 3-5 use 5 x 5 and later rounds use 6 x
		// 6. Past totalRounds no branch runs, so the previous size is reused and no level label is
		// added.
		if (roundIndex < level1Rounds) {
			gridRows = 4;
			gridColumns = 4;
			roundLog.addMessage("1");
			Log.d("No. of rows", gridRows + "");
			Log.d("No. of columns", gridColumns + "");
		} else if (roundIndex >= level1Rounds && roundIndex < (level1Rounds + level2Rounds)) {
			gridRows = 5;
			gridColumns = 5;
			roundLog.addMessage("2");
			Log.d("No. of rows", gridRows + "");
			Log.d("No. of columns", gridColumns + "");
		} else if (roundIndex >= (level1Rounds + level2Rounds) && roundIndex < totalRounds) {
			gridRows = 6;
			gridColumns = 6;
			roundLog.addMessage("3");
			Log.d("No. of rows", gridRows + "");
			Log.d("No. of columns", gridColumns + "");
		}

		roundIndex++;
		numberText.setText(String.valueOf(roundIndex));

		// Rebuilds the list 0 to rows*cols-1 and shuffles it, so the group slices taken later are
		// random cells.
		shuffledCells.clear();
		for (int i = 0; i < gridRows * gridColumns; i++) {
			shuffledCells.add(i);
		}
		Log.d("old_listt>>>", shuffledCells.toString());
		Collections.shuffle(shuffledCells);
		Log.d("new_list_shuffle>>>", shuffledCells.toString());

		// The split and the screen are chosen for this grid size. setPastColor records the chosen
		// screen on gameSettings before any cells are assigned.
		currentLayout = gameSettings.pickLevelConfig(gridRows, gridColumns);
		currentScreen = gameSettings.pickNewColor();

		gameSettings.setPastColor(currentScreen);
		shuffleUntilValid();

        /*Remove the gridView from the relativeLayout if there is any, and then add a fresh
		 gridView to the layout */
		gridContainer.removeAllViews();
		// The groups must be filled by shuffleUntilValid before this line, because createGridView
		// hands them to the adapter.
		gridContainer.addView(createGridView(gridRows, gridColumns, firstGroup, secondGroup, thirdGroup));

		return gridContainer;
	}

	/**
	 * Randomly arrange images in a grid of size defined by gridRows and gridCols,
	 * reshuffling whenever a row would contain a single shade only
	 */
	private void shuffleUntilValid() {

		// Maps each cell index to the drawable id of its shade, stored as a string. A cell found
		// in several groups keeps the colour of the last group checked.
		HashMap<Integer, String> imageMap = new HashMap<>();
		firstGroup = new ArrayList<>();
		firstGroup = pickFirstCells(currentLayout.getFirst());
		secondGroup = new ArrayList<>();
		secondGroup = pickCells(currentLayout.getFirst(), currentLayout.getSecond());
		thirdGroup = new ArrayList<>();
		thirdGroup = pickCellsAfter(currentLayout.getFirst(), currentLayout.getSecond(), currentLayout.getThird());

		for (int i = 0; i < (gridRows * gridColumns); i++) {
			if (firstGroup != null && firstGroup.contains(new Integer(i))) {
				imageMap.put(i, String.valueOf(currentScreen.getColorA()));
			}
			if (secondGroup != null && secondGroup.contains(new Integer(i))) {
				imageMap.put(i, String.valueOf(currentScreen.getColorB()));
			}
			if (thirdGroup != null && thirdGroup.contains(new Integer(i))) {
				imageMap.put(i, String.valueOf(currentScreen.getColorC()));
			}
		}

		for (int i = 0; i < gridRows; i++) {

			HashSet<String> set = new HashSet<>();

			// Row width is taken from gridRows, which equals gridColumns for every size
			// showNextRound sets. For example, row 1 of a 5 x 5 grid covers cells 5-9.
			for (int j = gridRows * i; j < (gridRows * i) + gridRows; j++) {
				set.add(imageMap.get(new Integer(j)));
				Log.d("SET>>>>>>", set.toString());
			}

			// A row whose cells all carry one shade triggers a new shuffle of shuffledCells and a
			// recursive rebuild of the three groups.
			if (set.size() == 1) {
				set.clear();
				Log.d("Row_no", " " + i + ">>>>WRONG");
				Collections.shuffle(shuffledCells);
				Log.d("Reshuffled_List>>>", shuffledCells.toString());
				shuffleUntilValid();
			} else {
				Log.d("Row_no", " " + i + ">>>>RIGHT");
			}
		}
	}

	private void startGame() {
		startTime = String.valueOf(System.currentTimeMillis());
		Log.d("StartTime>>>", startTime);
		// With backAllowed false, onBackPressed ignores the back key. No method in this class sets
		// it back to true.
		backAllowed = false;
		initViews();
		showNextRound();
		timerRunning = true;
		elapsedSeconds = 0;
		startElapsedTimer();
		// Clears any records held by GameRegistry. submitSession replaces them with this session's
		// log at the end.
		GameRegistry.getInstance().setShadesListener((ShadesRecords) null);
	}

	private void tintHeader() {
		/*Tint the layers of the rounded header background */
		RelativeLayout header = (RelativeLayout) findViewById(R.id.relative_layout_header);
		// The header background must be a LayerDrawable whose header_bg and header_shadow layers
		// are GradientDrawables, or these casts fail.
		LayerDrawable layerDrawable = (LayerDrawable) header.getBackground();
		GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable
				.findDrawableByLayerId(R.id.header_bg);
		gradientDrawable.setColorFilter(
				getResources().getColor(R.color.bird_watching_two_header_bg_color),
				PorterDuff.Mode.SRC_ATOP);
		gradientDrawable = (GradientDrawable) layerDrawable
				.findDrawableByLayerId(R.id.header_shadow);

		gradientDrawable.setColorFilter(getResources()
						.getColor(R.color.bird_watching_two_header_shadow_color),
				PorterDuff.Mode.SRC_ATOP);
	}

	public View createGridView(int rows, int cols, ArrayList<Integer> firstList, ArrayList<Integer> secondList, ArrayList<Integer> thirdList) {

		View gridLayout = getLayoutInflater().inflate(R.layout.word_watching_grid, null);

		gridView = (GridView) gridLayout.findViewById(R.id.gridview);

		gridView.setNumColumns(cols);
		// Padding is 4% and spacing 1.3% of the screen width in pixels. On a 1080-pixel-wide
		// screen that gives 43 and 14 pixels.
		gridView.setPadding((int) (4 * screenWidth / 100), (int) (4 * screenWidth / 100), (int) (4 * screenWidth / 100), (int) (4 * screenWidth / 100));
		gridView.setVerticalSpacing((int) (1.3f * screenWidth / 100));
		gridView.setHorizontalSpacing((int) (1.3f * screenWidth / 100));

		// A new adapter is made for each round and kept in gridAdapter, so the idle timeout can
		// lock its input.
		gridAdapter = new ShadesGridAdapter(this, rows, cols, firstList, secondList, thirdList, currentScreen);
		gridView.setAdapter(gridAdapter);

		return gridLayout;
	}

	/**
	 * This stop the "idle thread" and resets the idle counter to zero
	 */
	public void stopTimers() {
		idleSeconds = 0;
		idleRunning = false;
		if (idleThread != null) {
			idleThread.interrupt();
			Log.d("thread_state", "stopped old thread");
		}
	}

	/**
	 * Briefly flash the given icon, then hide it
	 */
	public void flashIcon(final ImageView icon) {
		// Each call uses a fresh fadeAnimation, so every icon keeps its own listener. A
		// repeat count of 5 with REVERSE gives six 50 ms passes.
		icon.setVisibility(View.VISIBLE);
		fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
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
				icon.setVisibility(View.GONE);
			}
		});
		icon.startAnimation(fadeAnimation);
	}

	public void writeLog(String text) {
		if (loggingEnabled) {
			try {
				// The file is opened in append mode and closed on every call, so each line is
				// written before the method returns.
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
				buf.append(text);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void recordChoice(boolean correct, long ticks, final long millis) {

		background.clearAnimation();
		background.setBackgroundResource(0);
		// Stops the no-touch sound and the border flicker, in case the choice came after the
		// 10-second warning.
		SoundManager.getInstance(appContext).stopNoTouchSound();

		endTicks = ticks;
		endMillis = millis;
		String gridLabel;
		double score;
		// Any grid that does not have 4 or 5 rows is labelled 6 x 6.
		if (gridRows == 4) {
			gridLabel = "4 x 4";
		} else if (gridRows == 5) {
			gridLabel = "5 x 5";
		} else {
			gridLabel = "6 x 6";
		}

		/*The score is based on the time left of the allowed round time;
		every grid size has its own multiplication factor for points.
		*/
		if (correct) {
			SoundManager.getInstance(appContext).playRight();
			Log.e("status>>>>>>>", "Correct choose.");
			if (gridRows == 4) {
				// The remaining budget is getMinAngle() * 1e9 minus the tick difference. With a
				// budget of 5e9 and 2e9 elapsed, 3e9 remains, which is then multiplied by
				// getMaxAngle() and the 4 x 4 factor. A choice slower than the budget gives a
				// negative score.
				score = (gameSettings.getMinAngle() * 1e9 - (endTicks - startTicks)) * gameSettings.getMaxAngle() * gameSettings.getMinFactor();
				roundLog.addScore(score);
			} else if (gridRows == 5) {
				score = (gameSettings.getMinAngle() * 1e9 - (endTicks - startTicks)) * gameSettings.getMaxAngle() * gameSettings.getMidFactor();
				roundLog.addScore(score);
			} else {
				score = (gameSettings.getMinAngle() * 1e9 - (endTicks - startTicks)) * gameSettings.getMaxAngle() * gameSettings.getMaxFactor();
				roundLog.addScore(score);
			}
			// Time, start, end and result follow the score in the same order for every outcome.
			// This keeps the parallel lists that sendResult indexes aligned.
			roundLog.addTime((endTicks - startTicks));
			roundLog.addStartTime(startMillis);
			roundLog.addEndTime(endMillis);
			roundLog.addResult(true);
			if (activityRunning) {
				flashIcon(correctIcon);
			}
			writeLog(gridLabel + " >> " + currentLayout.getFirst() + "," + currentLayout.getSecond() + "," + currentLayout.getThird() + ">>    Right");
		} else {
			SoundManager.getInstance(appContext).playWrong();
			SoundManager.getInstance(appContext).vibrate2(50);
			Log.e("status>>>>>>>>", "Wrong choose.");
			if (gridRows == 4) {
				// A wrong choice uses the same remaining time times the grid factor, but without
				// the getMaxAngle() multiplier.
				score = (gameSettings.getMinAngle() * 1e9 - (endTicks - startTicks)) * gameSettings.getMinFactor();
				roundLog.addScore(score);
			} else if (gridRows == 5) {
				score = (gameSettings.getMinAngle() * 1e9 - (endTicks - startTicks)) * gameSettings.getMidFactor();
				roundLog.addScore(score);
			} else {
				score = (gameSettings.getMinAngle() * 1e9 - (endTicks - startTicks)) * gameSettings.getMaxFactor();
				roundLog.addScore(score);
			}
			roundLog.addTime((endTicks - startTicks));
			roundLog.addStartTime(startMillis);
			roundLog.addEndTime(endMillis);
			roundLog.addResult(false);
			if (activityRunning) {
				flashIcon(wrongIcon);
			}
			writeLog(gridLabel + " >> " + currentLayout.getFirst() + "," + currentLayout.getSecond() + "," + currentLayout.getThird() + ">>    Wrong");
		}

		/*End the trial if the current user choice is the last one*/
		if (roundIndex == gameSettings.getLevel()) {
			submitSession();
			idleSeconds = 0;
			stopTimers();
		} else {
			background.clearAnimation();
			background.setBackgroundResource(0);
			showNextRound();
		}
	}

	public void showNoTouchAnimation() {
		SoundManager.getInstance(appContext).startNoTouchSound();
		Animation flickerAnimation = new AlphaAnimation(0.1f, 0.8f);
		flickerAnimation.setDuration(550);
		flickerAnimation.setRepeatMode(Animation.REVERSE);
		flickerAnimation.setRepeatCount(Animation.INFINITE);
		background.setBackgroundResource(R.drawable.no_touch_gradient_border);
		background.startAnimation(flickerAnimation);
	}

	public File getLogDirectory() {
		File path = new File(Environment.getExternalStorageDirectory().getPath());
		File logDirectory = new File(path, folderName);
		if (!logDirectory.exists() && !(path.exists() && logDirectory.mkdirs())) {
			return null;
		}
		return logDirectory;
	}

	public void recordNoChoice() {
		SoundManager.getInstance(appContext).stopNoTouchSound();
		Log.e("status>>>>>>>>", "No choose.");
		// The full budget is stored as the reaction time, with a score of 0. sendResult uses this
		// exact value to label the round no_touch.
		double noResponseTime = gameSettings.getMinAngle() * 1e9;
		roundLog.addScore(0.0);
		roundLog.addTime((long) noResponseTime);
		roundLog.addStartTime(startMillis);
		roundLog.addEndTime(endMillis);
		roundLog.addResult(false);
		SoundManager.getInstance(appContext).playWrong();
		if (activityRunning) {
			flashIcon(wrongIcon);
		}
		// The grid label is built from gridRows directly here, so a 4-row grid reads 4 x 4 as in
		// recordChoice.
		writeLog(gridRows + " x " + gridRows + " >> " + currentLayout.getFirst() + "," + currentLayout.getSecond() + "," + currentLayout.getThird() + ">>    Wrong");

		if (roundIndex == gameSettings.getLevel()) {
			submitSession();
			idleSeconds = 0;
			stopTimers();
		} else {
			showNextRound();
		}
	}

	public void setupLogging() {
		loggingConfig = new LogFilesMetaData();
		// Logging turns on only when the stored setting equals yes. The file is logs.txt in the
		// Shades folder of external storage.
		if (loggingConfig.readCreateLogFiles(this).equals("yes")) {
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

	public void startTrial() {
		idleRunning = true;
		idleSeconds = 0;
		// Resets the idle counter and records the trial's start timestamps, which recordChoice and
		// recordNoChoice later pair with the end values. Each call starts a new idle thread.
		startMillis = System.currentTimeMillis();
		startTicks = clock.elapsedRealtimeNanos();
		startIdleThread();
	}

	@Override
	public void onBackPressed() {
		if (backAllowed) {
			super.onBackPressed();
			stopTimers();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		regularFont = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
		mediumFont = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
		boldFont = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");
		// gameSettings and clock must be set before startGame, which reads the round count from
		// gameSettings, and startTrial takes its tick timestamps from clock.
		gameSettings = GameRegistry.getInstance().getShadesVOneData();
		clock = RandomClock.getInstance(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		activityRunning = true;
		fadeAnimation = new AlphaAnimation(0.0f, 1.0f);

		setupLogging();

		/**
		 *Now Start game with session ID and other data
		 */

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("SessionToken")) {
				sessionToken = extras.getString("SessionToken");
			}
			if (extras.containsKey("time_round")) {
				// A time_round of 0 falls back to 10 rounds.
				if (extras.getInt("time_round") == 0) {
					gameSettings.setLevel(10);
				} else {
					gameSettings.setLevel(extras.getInt("time_round"));
				}
			}
			if (extras.containsKey("thumbnail_small")) {
				thumbnailUrl = extras.getString("thumbnail_small");
			}
			if (extras.containsKey("game_name")) {
				gameName = extras.getString("game_name");
			}
		}

		// Runs after the extras are read, so the chosen round count is in place when initViews
		// splits it into levels.
		startGame();
	}

	@Override
	protected void onPause() {
		correctIcon.clearAnimation();
		wrongIcon.clearAnimation();
		// Only the most recent fadeAnimation is tracked here. The clearAnimation calls on both
		// icons cover any earlier flash.
		if (fadeAnimation != null && fadeAnimation.hasStarted()) {
			fadeAnimation.cancel();
			Log.d("animation_status", "clear R/W animation on pause");
		}
		activityRunning = false;
		Log.d("isActivityRunning", ">>" + activityRunning);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (fadeAnimation != null && fadeAnimation.hasStarted()) {
			fadeAnimation.cancel();
			Log.d("animation_status", "clear R/W animation on resume");
		}
		activityRunning = true;
		Log.d("isActivityRunning", ">>" + activityRunning);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the elapsed-seconds loop and interrupts the idle thread before the activity is
		// torn down.
		stopIdleTimer();
		stopTimers();
		super.onDestroy();
	}
}
