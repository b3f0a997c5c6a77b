/*
 * Runs a timed memory grid game: each round highlights random cells, hides them after a few
 * seconds, then times the player's taps. showNextRound picks grid size and highlight count from
 * the round index, records the level in GameScores and starts the highlight timer. When that timer
 * expires the grid is refreshed, and startTouchPhase stamps the round start and starts the
 * no-touch countdown. onCellTapped or handleNoChoose stores one score per round and moves on;
 * after the last round, finishGame and sendGameResult return a result JSON to the caller. Three
 * background threads tick each second, post to the UI thread and stop once their flag is cleared.
 */
package com.rentano.games.memorygridV1;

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

public class MemoryGridV1 extends ParentActivity {
	
	private RelativeLayout gridContainer;
	private ImageView correctIcon, wrongIcon;
	private LinearLayout background;
	private TextView timerText;
	private TextView roundText;
	/**
	 * Every cell index from 0 to rows*columns-1 for the current round; it is shuffled in place to
	 * choose the highlighted cells.
	 */
	private ArrayList<Integer> oldCellIndices;
	/**
	 * rows, columns and highlightedCount are reset by showNextRound for each round; roundNumber
	 * counts rounds shown so far.
	 */
	private int highlightedCount = 4, rows, columns, roundNumber = 0;
	private float screenWidth;
	/**
	 * disappearSeconds counts highlight-timer ticks; disappearLimit is the tick at which the
	 * highlight ends (2, 3 or 4).
	 */
	private int disappearSeconds, disappearLimit;
	/**
	 * Each timer thread loops while its flag is true; scoreNotSaved lets finishGame send the
	 * result only once.
	 */
	private boolean disappearTimerRunning = true, noTouchTimerRunning = true, completeTimerRunning = true, scoreNotSaved = true;
	/**
	 * Round counts per level, computed in setupViews from totalRounds and reused to average scores
	 * in sendGameResult.
	 */
	private int totalRounds, numberOflevelOneRounds, numberOfLevel2Rounds, numberOfLevel3Rounds, numberOflevel3iRounds, numberOflevel3iiRounds;
	GridView gridView;
	private int noTouchSeconds, completeGameSeconds;
	Thread disappearThread, noTouchThread ;
	Animation flashAnim;
	private Handler handler;
	private Typeface defaultTypeface,mediumTypeface,boldTypeface;
	/**
	 * Nanosecond stamps from timerObj.nanoTime; touchTime minus roundStartTime is the round's
	 * reaction time.
	 */
	private long roundStartTime,touchTime;
	private GridTextViewTwoAdapter adapter;
	private GameScores gameScore;
	private GameConfig gameConfig;
	private RandomClock timerObj;
	private Context context;
	
	// logging work
	
	private LogFilesMetaData logFilesMetaData;
	/**
	 * writeable decides whether logMessage appends to logFile. backEnabled is only ever assigned
	 * false, in startGame, so onBackPressed ignores back presses.
	 */
	private boolean writeable,backEnabled;
	File logFile;
	String logDirectoryName = "/Memory Grid";
	private String sessionToken;
	private String thumbnailSmall="";
	private String gameName="";
	private String start_time="";
	private String end_time="";
	/**
	 * True between onResume and onPause; while false, feedback flashes and the grid exit animation
	 * are skipped.
	 */
	public static boolean isActivityRunning;
	
	/**
	 * Starts a thread that raises noTouchSeconds once a second and posts a check to the UI thread.
	 * At 10 it shows the warning; at 15 it disables taps, stops the countdown and scores the round
	 * as having no choice. The 15 here is a literal, while handleNoChoose records timeoutSeconds,
	 * which defaults to 15.
	 */
	private void startNoTouchCountdown(){
        noTouchThread=new Thread(new Runnable() {			
			@Override
			public void run() {

				while(noTouchTimerRunning){
				try {
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					// This still runs after an interrupt, so one more increment can follow
					// stopNoTouchTimer's reset to 0; startTouchPhase zeroes the count again before
					// each new thread.
					noTouchSeconds++;
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
					// The flag is checked again on the UI thread because it may have been cleared
					// between the tick and this posted check.
					if(noTouchSeconds==10){
						if(noTouchTimerRunning){
							if(background != null)
							showNoTouchWarning();
						}
					}else if (noTouchSeconds==15){
						if(noTouchTimerRunning){
							
							Log.e("Case>>>>>>", "NoTouch");
							adapter.disableTouch();
							stopNoTouchTimer();
							touchTime=timerObj.nanoTime();
							// Removes the pulsing warning border shown at 10 seconds before the
							// round is closed.
							background.clearAnimation();
							background.setBackgroundResource(0);
							handleNoChoose();
							
						}
					}
						
					} 
					
				});
				
			Log.e("time", "="+noTouchSeconds);
			}
			}
		});
		noTouchThread.start();
	}
	
	/**
	 * Clears the flag and interrupts the sleep, so the thread wakes, finds the flag false and
	 * leaves its loop; ticks already posted see the flag and do nothing.
	 */
	private void stopDisappearTimer(){
		disappearSeconds=0;
		disappearTimerRunning=false;
		if(disappearThread!=null){
			disappearThread.interrupt();
		}
	}
	private void startDisappearTimer(){
		disappearThread= new Thread(new Runnable() {			
			@Override
			public void run() {
				while(disappearTimerRunning){
				try {
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				disappearSeconds++;
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
					if(disappearTimerRunning){
						// With disappearLimit 2, the highlight ends on the second tick, about 2 s
						// after it started. onDisappearTimeUp stops this thread first so no later
						// tick repeats the switch, then startTouchPhase begins timing taps.
						if(disappearSeconds==disappearLimit){
						onDisappearTimeUp();
						startTouchPhase();
						}
					}
						
					} 
					
				});
				
				Log.d("BoxDisappearTime", "="+disappearSeconds);
				}
			}
		});
		disappearThread.start();
	}
	/**
	 * Only clears the flag without interrupting, so the thread may tick and update timerText once
	 * more before it exits.
	 */
	private void stopCompleteTimer(){
		completeTimerRunning=false;
	}
	/**
	 * Counts whole seconds of the entire game and writes the formatted time to timerText on every
	 * tick; the thread is not kept in a field.
	 */
	private void startCompleteTimer(){
		Thread completeTimerThread= new Thread(new Runnable() {			
			@Override
			public void run() {
				while(completeTimerRunning){
				try {
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				completeGameSeconds++;
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
							timerText.setText(TimeUtils.formatTime(completeGameSeconds));
					}
					
				});
				
				Log.d("CompleteGameTime", "="+completeGameSeconds);
				}
			}
		});
		completeTimerThread.start();
	}
	
	/**
	 * Inflates the game screen, binds its views, creates a fresh GameScores and splits totalRounds
	 * into level counts; it must run before showNextRound, which relies on all of these.
	 */
	private void setupViews(){
		this.setContentView(R.layout.square_matching_two_gamescreen);
		applyHeaderColors();

		gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
		roundText = (TextView) findViewById(R.id.number);
		background=(LinearLayout) findViewById(R.id.background);
		TextView roundHeaderTitle = (TextView) findViewById(R.id.round_tv);
		timerText = (TextView) findViewById(R.id.timer_tv);
		correctIcon = (ImageView) findViewById(R.id.correct_iv);
		wrongIcon = (ImageView) findViewById(R.id.wrong_iv);
		

		timerText.setTypeface(defaultTypeface);
		roundHeaderTitle.setTypeface(defaultTypeface);
		roundText.setTypeface(defaultTypeface);

		gameScore = new GameScores();
		// Split the rounds into levels
		
		totalRounds = gameConfig.getTotalRounds();
		// Math.round on a float rounds halves up. For 10 rounds this gives level one 3, level two
		// 3, level three 4, split as 3ii = 2 and 3i = 2. For 7 rounds it gives 2, 2 and 3, with
		// 3ii = round(1.5) = 2 and 3i = 1.
		numberOflevelOneRounds = Math.round((float) totalRounds * (float) 0.3);
		numberOfLevel2Rounds = Math.round((float) totalRounds * (float) 0.3);
		numberOfLevel3Rounds = totalRounds - (numberOflevelOneRounds + numberOfLevel2Rounds);
		numberOflevel3iiRounds = Math.round((float) numberOfLevel3Rounds * (float) 0.5);
		numberOflevel3iRounds = numberOfLevel3Rounds - numberOflevel3iiRounds;
		
		Log.d("Total rounds are:", String.valueOf(totalRounds));
		Log.d("Level 1 rounds are:",
				String.valueOf(numberOflevelOneRounds));
		Log.d("Level 2 rounds are:",
				String.valueOf(numberOfLevel2Rounds));
		Log.d("Level 3(i) rounds are:",
				String.valueOf(numberOflevel3iRounds));
		Log.d("Level 3(ii) rounds are:",
				String.valueOf(numberOflevel3iiRounds));
	
	}

	/**
	 * Chooses the round's parameters from roundNumber before it is incremented, so it is 0-based
	 * here. With 10 rounds, rounds 1–3 are 5x5 with 4 lit cells, 4–6 are 6x6 with 5, 7–8 are 7x6
	 * with 6 (label "3"), and 9–10 are 7x6 with 7 (label "4").
	 */
	private void showNextRound(){
		gridContainer.removeAllViews();
		//get new cells for each round
		oldCellIndices = new ArrayList<Integer>();
		
		if(roundNumber<numberOflevelOneRounds){
			rows=5;
			columns=rows;
			highlightedCount = 4;
			// One level label and one wait time are appended per round, so list index i belongs to
			// round i+1 when sendGameResult reads them.
			gameScore.addLevel("1");
			Log.d("No. of rows", ""+rows);
			Log.d("No. of columns", ""+columns);
			disappearLimit=2;
			gameScore.addHighlightWaitTime(1);
		}else if(roundNumber>=numberOflevelOneRounds&&roundNumber<(numberOflevelOneRounds+numberOfLevel2Rounds)){
			rows=6;
			columns=rows;
			highlightedCount = 5;
			gameScore.addLevel("2");
			Log.d("No. of rows", ""+rows);
			Log.d("No. of columns", ""+columns);
			disappearLimit=2;
			gameScore.addHighlightWaitTime(1);
		}else if(roundNumber>=(numberOflevelOneRounds+numberOfLevel2Rounds)&&roundNumber<totalRounds){
			
			if(roundNumber>=(numberOflevelOneRounds+numberOfLevel2Rounds)&&
					roundNumber<(numberOflevelOneRounds+numberOfLevel2Rounds+numberOflevel3iRounds)){
				highlightedCount = 6;
				gameScore.addLevel("3");
				disappearLimit=3;
				gameScore.addHighlightWaitTime(2);
			}else{
				highlightedCount = 7;
				gameScore.addLevel("4");
				disappearLimit=4;
				gameScore.addHighlightWaitTime(3);
			}
			rows=7;
			// Level three and four grids have 7 rows of 6 columns, 42 cells in all.
			columns=rows-1;
			Log.d("No. of rows", ""+rows);
			Log.d("No. of columns", ""+columns);
		}
		
		//add positions for all cells here from 0 to row*columns
		for(int i=0; i < rows*columns; i++){	
			oldCellIndices.add(i);
		}
		Log.d("old_list>>>",oldCellIndices.toString());
		// Show next round
		roundNumber++;
		// roundNumber was just incremented, so it is now the 1-based number of the round on screen
		// and the key under which its score is stored.
		roundText.setText(String.valueOf(roundNumber));

		// pickHighlightedCells runs inside this call, after oldCellIndices was filled for the new
		// grid size.
		gridContainer.addView(createGridView(rows, columns, pickHighlightedCells(),gameConfig.getCorrectTileDrawable()));
		gridContainer.setVisibility(View.VISIBLE);

		startHighlightPhase();
	}

	//pick random positions which should be highlighted
	private ArrayList<Integer> pickHighlightedCells(){
		// Shuffling and then taking the first highlightedCount entries gives distinct random
		// cells; it needs highlightedCount no larger than rows*columns, which holds for every
		// level here (4 ≤ 25, 5 ≤ 36, 7 ≤ 42).
		Collections.shuffle(oldCellIndices);
				Log.d("new_list_shuffle>>>",oldCellIndices.toString());
		ArrayList<Integer> chosenCellsIndices = new ArrayList<Integer>();
		for (int i = 0; i < highlightedCount; i++) {
			chosenCellsIndices.add(oldCellIndices.get(i));
		}
				Log.d("highlighted_cells_list>",chosenCellsIndices.toString());
		return chosenCellsIndices; 
	}

	/**
	 * Stops the highlight timer, then calls the adapter's enable and reset methods and
	 * notifyDataSetChanged to redraw the grid for the touch phase.
	 */
	private void onDisappearTimeUp(){
		stopDisappearTimer();
		refreshAdapter();
		
	}

	private void finishGame(){
		// Guarded so the result is built and returned only once, even if both round-ending paths
		// reach here.
		if(scoreNotSaved){
			completeGameSeconds=0;
			stopCompleteTimer();
			stopDisappearTimer();
			// Hands the scores to GameRegistry; sendGameResult reads them back from there.
			GameRegistry.getInstance().setMemoryGridListener(gameScore);
			sendGameResult();
			scoreNotSaved=false;
		}
	
	} 
	
	/**
	 * Turns each stored round score into a result item with round number, converted times, wait
	 * time, level, status and action. It sums results per level label, averages each sum by that
	 * level's round count, and scales the total into finalScore. The JSON goes back through
	 * setResult before the activity finishes; on a JSONException only the stack trace is printed
	 * and no result is set.
	 */
	private void sendGameResult(){
		try {
			JSONObject gameJson = new JSONObject();
			gameJson.put("sessionId", sessionToken);
			gameJson.put("gameName", gameName);
			gameJson.put("packageName", this.getClass().getName());

			// Send game play result

			JSONArray gameResult = new JSONArray();

			double levelOneScore = 0;
			double levelTwoScore = 0;
			double levelThreeScore = 0;
			double levelFourScore = 0;
			gameScore = GameRegistry.getInstance().getMemoryGridListener();
			LinkedHashMap<Integer, JSONObject> roundScores =  gameScore.getRoundScores();
			JSONArray scoreArray =  new JSONArray();
			// Iteration follows insertion order, so scoreArray lists rounds in play order.
			for(Map.Entry<Integer, JSONObject> entry:roundScores.entrySet()){

				scoreArray.put(entry.getValue());
				}
			ArrayList<String> listLevel = gameScore.getLevels() ;
			
			ArrayList<Double> listWaitTime = gameScore.getWaitTimes();
			logMessage("------------Scores-------------");
			double totalWrong = 0;
			double totalRight = 0; 
			// Relies on exactly one stored score per shown round, so index i of scoreArray,
			// listLevel and listWaitTime all refer to round i+1.
			for (int i = 0; i < scoreArray.length(); i++) {
				JSONObject item = new JSONObject();
				item.put("round_no",i+1);
				item.put("cells_count", scoreArray.getJSONObject(i).getInt("cells_count"));
				item.put("result", TimeConverter.nanosToSecondsString(scoreArray
						.getJSONObject(i).getDouble("result")));
				item.put("reaction_time", TimeConverter
						.nanosToSecondsString(scoreArray.getJSONObject(i)
								.getLong("reaction_time")));
				item.put("highlighted_cells_wait_time", listWaitTime.get(i));
				if (scoreArray.getJSONObject(i).getBoolean("status")) {
					item.put("status", "Right");
					totalRight += Double.valueOf(scoreArray.getJSONObject(i)
							.getDouble("result"));
					item.put("action", "correct_touch");
				} else {
					item.put("status", "Wrong");
					totalWrong += Double.valueOf(scoreArray.getJSONObject(i)
							.getDouble("result"));
					// A no-touch round is recognised by a reaction time exactly equal to
					// timeoutSeconds*1e9 (1.5e10 ns by default), the value handleNoChoose stores;
					// any other wrong round is a wrong_touch.
					if (scoreArray.getJSONObject(i).getLong("reaction_time") == (gameConfig
							.getTimeoutSeconds() * 1e+9)) {
						item.put("action", "no_touch");
					} else {
						item.put("action", "wrong_touch");
					}
				}
				item.put("level", listLevel.get(i));
				gameResult.put(item);
				if (listLevel.get(i).equals("1"))
					levelOneScore += Double.valueOf(scoreArray.getJSONObject(i)
							.getDouble("result"));
				else if (listLevel.get(i).equals("2"))
					levelTwoScore += Double.valueOf(scoreArray.getJSONObject(i)
							.getDouble("result"));
				else if (listLevel.get(i).equals("3"))
					levelThreeScore += Double.valueOf(scoreArray.getJSONObject(i)
							.getDouble("result"));
				else if (listLevel.get(i).equals("4"))
					levelFourScore += Double.valueOf(scoreArray.getJSONObject(i)
							.getDouble("result"));

				logMessage("Round No." + (i + 1) + ">>>>"
						+ TimeConverter.nanosToSecondsString(scoreArray
								.getJSONObject(i).getLong("reaction_time"))
						+ " sec>>>>"
						+ TimeConverter.nanosToSecondsString(scoreArray
								.getJSONObject(i).getDouble("result"))
						+ " sec>>>>"
						+ scoreArray.getJSONObject(i).getBoolean("status"));
			}
			// Labels "3" and "4" are averaged over the 3i and 3ii counts respectively. A zero
			// count yields 0 instead of dividing by zero, e.g. with 2 or fewer total rounds some
			// levels have no rounds.
			double levelOne = numberOflevelOneRounds == 0 ? 0 : TimeConverter.nanosToSeconds((levelOneScore / numberOflevelOneRounds));
			double levelTwo = numberOfLevel2Rounds == 0 ? 0 : TimeConverter.nanosToSeconds((levelTwoScore / numberOfLevel2Rounds));
			double levelThree = numberOflevel3iRounds == 0 ? 0 : TimeConverter.nanosToSeconds((levelThreeScore / numberOflevel3iRounds));
			double levelFour = numberOflevel3iiRounds == 0 ? 0 : TimeConverter.nanosToSeconds((levelFourScore/numberOflevel3iiRounds));
			double finalScore = levelOne+levelTwo+levelThree+levelFour;
			gameJson.put("gameResult", gameResult);
			gameJson.put("time_round", gameConfig.getTotalRounds()+" rounds");
			gameJson.put("thumbnail_small", thumbnailSmall);
			// Epoch milliseconds as a string, the same form as start_time from startGame.
			end_time=String.valueOf(System.currentTimeMillis());
			Log.d("EndTime>>>",end_time);
			gameJson.put("start_time", start_time);
			gameJson.put("end_time", end_time);
			logMessage("");
			// the constant factor scales the summed level scores down
			logMessage("Your Score : "
					+ TimeConverter
							.formatSixDecimals(0.01947419668938656 * finalScore));
			gameJson.put(
					"finalScore",
					TimeConverter.formatSixDecimals(finalScore
							* 0.01947419668938656));
			logMessage("");
			logMessage("Total Right Time : "
					+ TimeConverter.nanosToSecondsString(totalRight));
			logMessage("");
			logMessage("Total Wrong Time : "
					+ TimeConverter.nanosToSecondsString(totalWrong));
			logMessage("");
			// Undoes the keep-screen-on flag added in onCreate.
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Intent intent = new Intent();
			intent.putExtra("result", "Memory Grid");
			intent.putExtra("gameJson", gameJson.toString());

			// Returns result code 1 with the "result" and "gameJson" extras to the caller, then
			// closes the screen.
			setResult(1, intent);
			finish();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling and the no-touch stop run only when backEnabled is true.
		if (backEnabled) {
			super.onBackPressed();
			stopNoTouchTimer();
		}
	}

	/**
	 * Records the start time, prepares views and the level split, shows round one, then starts the
	 * whole-game clock.
	 */
	private void startGame() {
		start_time=String.valueOf(System.currentTimeMillis());
		Log.d("StartTime>>>",start_time);
		backEnabled=false;
		logMessage("----------------------New Game Started----------------------");
		setupViews();
			showNextRound();
		
			completeTimerRunning=true;
			completeGameSeconds=0;
			startCompleteTimer();
			// Cleared here so the registry holds no scores until finishGame stores this game's
			// scores.
			GameRegistry.getInstance().setMemoryGridListener(null);
	}
	
	/**
	 * Expects the header background to be a LayerDrawable with two GradientDrawable layers; the
	 * casts throw ClassCastException otherwise. Both layers are tinted with SRC_ATOP from colour
	 * resources.
	 */
	private void applyHeaderColors(){
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_header);
		//get color Drawable
		LayerDrawable layerDrawable = (LayerDrawable) relativeLayout.getBackground();
		GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.header_bg);
		gradientDrawable.setColorFilter(getResources().getColor(R.color.square_matching_two_header_bg_color), PorterDuff.Mode.SRC_ATOP);
		
		//get shadow Drawable
		gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.header_shadow);
		gradientDrawable.setColorFilter(getResources().getColor(R.color.square_matching_two_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
				
		
	}


	/* Method for creating Grid layout which contains gridView
	 * @params number of rows and columns required to form grid, array of highlighted Cells and the correct tile drawable
	 */
	public View createGridView(int rows, int columns, ArrayList<Integer> highlighted_squares,int correctDrawable) {
		View grid = getLayoutInflater().inflate(R.layout.square_matching_grid,
				null);

		gridView = (GridView) grid.findViewById(R.id.gridview);

		gridView.setNumColumns(columns);
		// Padding is 5% of screen width on every side; for a 1080 px wide screen that is 54 px.
		gridView.setPadding(
				(int) ((screenWidth * 5.0f) / 100.0f ),
				(int) ((screenWidth * 5.0f) / 100.0f ),
				(int) ((screenWidth * 5.0f) / 100.0f ),
				(int) ((screenWidth * 5.0f) / 100.0f ));
		// Spacing is 2.4% of screen width, so on 1080 px it is (int) 25.92 = 25 px.
		gridView.setVerticalSpacing( (int) ((screenWidth * 2.4f) / 100.0f) );
		gridView.setHorizontalSpacing( (int) ((screenWidth * 2.4f) / 100.0f) );

		// A new adapter replaces the field each round, so adapter calls always reach the current
		// grid.
		adapter = new GridTextViewTwoAdapter(this, rows, columns, rows * columns, highlighted_squares,correctDrawable);
		gridView.setAdapter(adapter);
		return grid; 
	}

	/**
	 * Resets the count, clears the flag and interrupts the sleeping thread so it leaves its loop;
	 * late posted checks see the flag and skip their work.
	 */
	public void stopNoTouchTimer(){
		noTouchSeconds = 0;
		noTouchTimerRunning = false;
		if(noTouchThread!=null){
		noTouchThread.interrupt();
		}
	}
	
	/**
	 * Shows the icon and fades it with the shared alpha animation: 50 ms passes alternating
	 * direction, the first plus five repeats, after a 20 ms offset. It hides the icon again when
	 * the animation ends.
	 */
	public void flashIcon(final ImageView icon) {
		icon.setVisibility(View.VISIBLE);
		flashAnim.setDuration(50);
		flashAnim.setStartOffset(20);
		flashAnim.setRepeatMode(Animation.REVERSE);
		flashAnim.setRepeatCount(5);
		flashAnim.setAnimationListener(new Animation.AnimationListener() {
					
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
		icon.startAnimation(flashAnim);
	}
	
	/**
	 * Does nothing unless initLogging set writeable. Each call opens the file in append mode,
	 * writes one line and closes it; an IOException is only printed.
	 */
	public void logMessage(String stringObj) {
		if(writeable){
		  try {
			BufferedWriter out = new BufferedWriter(new FileWriter(logFile,true));
			out.append(stringObj);
			out.newLine();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
    }
	
	/**
	 * Builds the round's score from the tapped result: basePoints is 15 per correct tap, and the
	 * score is multiplied by the nanoseconds left before the timeout. After 50 ms it either
	 * finishes the game or moves to the next round.
	 */
	public void onCellTapped(boolean choise, long tapedTime,int countCorrectTap) {
		background.clearAnimation();
		background.setBackgroundResource(0);
		touchTime=tapedTime;
		final JSONObject roundScoreJson = new JSONObject();
		try {
			roundScoreJson.put("cells_count", countCorrectTap);
			double basePoints=countCorrectTap*15;
			if(choise){
				Log.e("status>>>>>>>", "Correct choose.");
				// Level is told apart by row count, and both label "3" and label "4" rounds have 7
				// rows, so both use levelThreeScore. Example: on a 5x5 grid with 4 correct taps 3
				// s after roundStartTime, result = (60 + 30) * (15e9 - 3e9) = 1.08e12.
				if(rows==5){
					
					//run level one params
					roundScoreJson.put("result", (basePoints+gameConfig.getLevelOneScore())*((gameConfig.getTimeoutSeconds()*1.0*1e+9)-(touchTime-roundStartTime)));
				}else if (rows==6){
					//run level two params
					roundScoreJson.put("result", (basePoints+gameConfig.getLevelTwoScore())*((gameConfig.getTimeoutSeconds()*1.0*1e+9)-(touchTime-roundStartTime)));
				}else if(rows==7){
					//run level three params
					roundScoreJson.put("result", (basePoints+gameConfig.getLevelThreeScore())*((gameConfig.getTimeoutSeconds()*1.0*1e+9)-(touchTime-roundStartTime)));
				}
				long reaction_Right=touchTime-roundStartTime;
				roundScoreJson.put("reaction_time", reaction_Right);
				roundScoreJson.put("status", true);
				} else{
				Log.e("status>>>>>>>>", "Wrong choose.");
				// A wrong choice earns basePoints only, so zero correct taps give a result of 0.
				roundScoreJson.put("result", basePoints*((gameConfig.getTimeoutSeconds()*1.0*1e+9)-(touchTime-roundStartTime)));
				long reaction_Wrong=touchTime-roundStartTime;
				roundScoreJson.put("reaction_time", reaction_Wrong);
				roundScoreJson.put("status", false);
			   
				}
			// Only the first score stored for a round is kept; later calls for the same round only
			// log.
			if(!gameScore.getRoundScores().containsKey(roundNumber)){
			gameScore.putRoundScore(roundNumber, roundScoreJson);}
			else
				Log.d("score_set_status", "multiple");
			} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Move on after a short delay
		handler.postDelayed(new Runnable() {
				public void run() {
				// roundNumber equals the total only while the last round is on screen.
				if(roundNumber==gameConfig.getTotalRounds()){
				finishGame();
				stopNoTouchTimer();
				}else{

				background.clearAnimation();
				background.setBackgroundResource(0);
				// While paused, the exit animation is skipped and the next round is shown
				// directly, because animateCellsOut continues only from its animation-end
				// callback.
				if (isActivityRunning){
				animateCellsOut();					
				 		
				}else{
				gridContainer.setVisibility(View.GONE);
				showNextRound();
				}
				}
				}
				}, 50);
		
	}

	/**
	 * Loads fonts, config and clock, then applies intent extras before startGame, since setupViews
	 * reads totalRounds. A time_round of 0 falls back to 10 rounds, and a missing key keeps the
	 * config value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context =this;
		// Make sure the screen stays on while you play.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/* Initialize variables */
		handler = new Handler();
		defaultTypeface = Typeface.createFromAsset(getAssets(),
				"FaktPro-Normal.otf");
		mediumTypeface = Typeface.createFromAsset(getAssets(),
				"FaktPro-Medium.otf");
		boldTypeface = Typeface.createFromAsset(getAssets(),
				"FaktPro-Bold.otf");
		// App global variables
		gameConfig = GameRegistry.getInstance().getMemoryGridData();
		timerObj = RandomClock.getInstance(this);
	
		// Get screen width
		DisplayMetrics displayMatrix = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMatrix);
		// Screen width in pixels, used to size the grid padding and spacing.
		screenWidth = displayMatrix.widthPixels;
			
		
		isActivityRunning = true;
		
		flashAnim = new AlphaAnimation(0.0f, 1.0f);
		
		// Runs before startGame because startGame logs straight away.
		initLogging();
		// Get intent values
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("SessionToken")) {
				sessionToken = extras.getString("SessionToken");
			}
			if(extras.containsKey("time_round")){
				if(extras.getInt("time_round")==0)
					gameConfig.setTotalRounds(10);
				else
				gameConfig.setTotalRounds(extras.getInt("time_round"));
			}
			if(extras.containsKey("thumbnail_small")){
				thumbnailSmall=extras.getString("thumbnail_small");
			}
			if(extras.containsKey("game_name")){
				gameName=extras.getString("game_name");
			}
		
		}
		
		startGame();
	}

	public void initLogging(){
		logFilesMetaData = new LogFilesMetaData();
		// Logging happens only when readCreateLogFiles returns "yes" and a log directory is
		// available.
		if(logFilesMetaData.readCreateLogFiles(this).equals("yes")){
			File logDir = getLogDirectory();
			// A null directory turns logging off, so logFile is not written to in that case.
			writeable = logDir != null;
			logFile = new File(logDir+"/logs.txt");	
			if(writeable && !logFile.exists()){		
		     try {
				logFile.createNewFile();
			 } catch (IOException e) {
				e.printStackTrace();
			  }
			}
			
		}else{
			writeable = false;
		}
			
	}
	@Override
	protected void onPause() {
		// Cancels any running feedback flash and marks the screen as not running, so later rounds
		// skip animations until onResume.
		correctIcon.clearAnimation();
		wrongIcon.clearAnimation();
		if(flashAnim!=null){
		if(flashAnim.hasStarted()){
			flashAnim.cancel();
			Log.d("animation_status", "clear R/W animation on pause");
		}
		}
		isActivityRunning=false;
		Log.d("isActivityRunning",">>"+isActivityRunning);
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		
		if(flashAnim!=null){
		if(flashAnim.hasStarted()){
			flashAnim.cancel();
			Log.d("animation_status", "clear R/W animation on resume");
		}
		}
		isActivityRunning=true;
		Log.d("isActivityRunning",">>"+isActivityRunning);
		super.onResume();
	}
	/**
	 * Stops all three timers so their threads leave their loops; the whole-game thread exits after
	 * its current sleep.
	 */
	@Override
	protected void onDestroy() {
		stopCompleteTimer();
		stopDisappearTimer();
		stopNoTouchTimer();
		super.onDestroy();
	}
	public void startTouchPhase(){
		// Stamps roundStartTime, the base for both reaction time and the remaining-time factor in
		// the score, and starts a fresh countdown thread on every call.
		noTouchTimerRunning=true;
		noTouchSeconds=0;
		roundStartTime=timerObj.nanoTime();
		startNoTouchCountdown();
	}
	public void startHighlightPhase(){
	// Resets the tick count so disappearLimit is reached counting from this round's start.
	disappearTimerRunning = true;
	disappearSeconds = 0;
	startDisappearTimer();
	}
	
	
	public void refreshAdapter(){
		// Called when the highlight ends; it re-enables and resets the adapter, then redraws the
		// grid.
		adapter.enableTouch();
		adapter.resetCorrectTaps();
		adapter.resetFilledTile();
		adapter.notifyDataSetChanged();
	}
	
	public void showNoTouchWarning(){
		SoundManager.getInstance(context).startNoTouchSound();
		Animation warningAnim = new AlphaAnimation(0.1f, 0.8f);
		warningAnim.setDuration(550);
		warningAnim.setRepeatMode(Animation.REVERSE);
		// A repeat count of -1 makes the pulse run until clearAnimation is called on background.
		warningAnim.setRepeatCount(-1);
		background.setBackgroundResource(R.drawable.no_touch_gradient_border);
		background.startAnimation(warningAnim);
		
	}
	public void animateCellsOut(){
		// Starts the same fade-and-shrink animation, delayed 100 ms, on each cell view; its end
		// callback hides the grid and shows the next round.
		Animation animation= AnimationUtils.loadAnimation(this,R.anim.empty_tile_fade_out_and_shrink);
		animation.setStartOffset(100);
		animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						gridContainer.setVisibility(View.GONE);
						showNextRound();
					}
		});
		for(int a=0;a<rows*columns;a++){
			gridView.getChildAt(a).startAnimation(animation);
		
		}
	}
	
	//Logging work
	
	public File getLogDirectory(){
		// The "/Memory Grid" folder under external storage. It returns null when the storage root
		// is missing or the folder cannot be created; an existing folder is returned as is.
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getPath());
		dir = new File (dir, logDirectoryName);

		 if (!dir.exists()) {
			  if (!sdCard.exists()) {
				
				return null;
			  }
			  else {
				  if(!dir.mkdirs()){
				  
				  return null;
				  
				  }
				
				
			  }
			}
		
		return dir;	
	}
	public void handleNoChoose() {
		// Closes a round with no final choice: it records a failed score, plays the wrong feedback
		// and advances at once, without the 50 ms delay of onCellTapped.
		SoundManager.getInstance(context).stopNoTouchSound();
		Log.e("status>>>>>>>>", "No choose.");
		
		// With the default timeout this is 1.5e10 ns; the long cast on storing keeps it equal to
		// the value sendGameResult compares against.
		double reactionTime = (double) (gameConfig.getTimeoutSeconds() * (1e+9));
		
		final JSONObject roundScoreJson = new JSONObject();
		
		try {
			roundScoreJson.put("cells_count", adapter.getCorrectTaps());
			// Only the correct taps made before the timeout count, e.g. 2 taps give 2 * 15 * 1e9 =
			// 3e10.
			roundScoreJson.put("result", adapter.getCorrectTaps()*15.0*1e+9);

			roundScoreJson.put("reaction_time",(long) reactionTime);
			roundScoreJson.put("status", false);
			if(!gameScore.getRoundScores().containsKey(roundNumber)){
			gameScore.putRoundScore(roundNumber, roundScoreJson);}
			else
				Log.d("score_set_status", "multiple");
			} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SoundManager.getInstance(context).playWrong();
		if (isActivityRunning)
			flashIcon(wrongIcon);
		logMessage(rows + " x " + columns + " >> " + highlightedCount + ">>"
				 + "    Wrong");
		// As in onCellTapped, the last round finishes the game; otherwise the grid animates out,
		// or is replaced directly while paused.
		if(roundNumber==gameConfig.getTotalRounds()){
			        finishGame();
			        stopNoTouchTimer();
		}else{
		if (isActivityRunning){
	  		animateCellsOut();		 		
			}else{
			gridContainer.setVisibility(View.GONE);
			showNextRound();
			}
		}

	}
	
	/* Method for showing correct icon feedback for valid option choosing.*/
	public void showCorrectFeedback() {
		// Stops the no-touch warning sound before the right sound plays; the flash is skipped
		// while the screen is paused.
		SoundManager.getInstance(context).stopNoTouchSound();
		SoundManager.getInstance(context).playRight();
		if (isActivityRunning)
			flashIcon(correctIcon);

				
	}
	
	/* Method for showing wrong icon feedback for invalid option choosing.*/
	public void showWrongFeedback() {
		// Stops the no-touch warning sound before the wrong sound plays; the flash is skipped
		// while the screen is paused.
		SoundManager.getInstance(context).stopNoTouchSound();
		SoundManager.getInstance(context).playWrong();
		if (isActivityRunning)
			flashIcon(wrongIcon);
	}
}
