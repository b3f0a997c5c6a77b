/*
 * Runs a timed grid game. Each round lays out a square grid whose tiles are split among three
 * colors and times the player's response from a reference instant. After the configured number of
 * rounds, every round is reported as JSON to the caller. onCreate reads the shared GameConfig and
 * intent extras; startGame sets the level split, builds the first round and starts a one-second
 * game clock. startRound stamps each round's start and launches an idle watcher that hints after
 * 10 ticks and records a timeout after 15. recordAnswer and recordTimeout append one ResultLog
 * entry per round, then build the next round or call finishGame, which reports the result and
 * closes the screen.
 */
package com.rentano.games.birdwatchingtwo;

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
import com.rentano.games.comman.ParentActivity;
import com.rentano.games.comman.LogFilesMetaData;
import com.rentano.games.comman.TimeConverter;
import com.rentano.games.comman.GameRegistry;
import com.rentano.games.comman.RandomClock;
import com.rentano.games.comman.TimeUtils;
import com.rentano.games.comman.SoundManager;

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

public class BirdWatchingTwo extends ParentActivity {

  /**
   * Replaced by createGridView on every round, so it always belongs to the grid currently shown.
   */
  private BirdGridAdapter adapter;
  private TextView timerTV;
  private GameConfig gameConfig;
  ArrayList<Integer> thirdTiles;
  /**
   * Value of clock.elapsedRealtimeNanos() taken in startRound; reaction times are measured as the
   * touch reading minus this value.
   */
  private long baseElapsed;
  private ImageView correctIV, wrongIV; //Declare Image Views
  /**
   * Loop flag for the idle-watcher thread; stopIDLETimer clears it and startRound sets it again.
   */
  private boolean idleTimerRunning = true;
  /**
   * Loop flag for the game-clock thread; it is cleared by stopLevelTimer, so the thread stops
   * after its current one-second sleep.
   */
  private boolean checkCompleteGameStatus = true;
  /**
   * Guards finishGame so that the result is built and the activity finished only once.
   */
  private boolean gameRunning = true;
  Thread t1;
  private Context context;
  private boolean backAllowed;
  private Typeface tfRegular;
  private Typeface tfMedium;
  private Typeface boldTF;
  Animation fade_in_out;
  private RelativeLayout gridContainer;
  private TextView numberTV;
  /**
   * Seconds since the round started, counted by the idle watcher. At 10 the no-touch hint appears,
   * and at 15 the round is recorded as a timeout.
   */
  private int tempCount = 0;
  /**
   * touchElapsed is in clock nanoseconds, like baseElapsed. The two millisecond values are
   * wall-clock times stored as each round's start and end.
   */
  private long touchElapsed, startTimeInMillis, endTimeInMillis;
  private ResultLog record;
  /**
   * Holds the tile indices 0 to rows*columns-1 in shuffled order; slices of it decide which tiles
   * get which color.
   */
  private ArrayList<Integer> tileColor_List;
  GameConfig.ColorSet currentRoundLayout;
  ColorPalette.ShuffledColorSet currentSymbolSet;
  private int completeGameSeconds = 0;
  private LinearLayout backgroundL;
  /**
   * Counts rounds already built. buildRound increments it, so after building the last round it
   * equals gameConfig.getGridSize().
   */
  private int roundNumber = 0;
  private int currentRows, currentColumns;
  private float screenWidth;
  private RandomClock clock;

  /**
   * Static, so every instance shares one flag; flashIcon is skipped while it is false.
   */
  public static boolean isActivityRunning;  //true while the activity is in the foreground

  String shadesFolderName = "/Shades";
  File logFile;

  /**
   * Derived in initGameScreen. For example, 10 total rounds give 3 level-1, 3 level-2 and 4
   * level-3 rounds.
   */
  private int totalRounds, level1Rounds, level2Rounds, level3Rounds;
  private boolean canWrite;
  private String sessionToken, thumbnail_small = "", game_name = "";
  private String startTime = "", endTime = "";

  private LogFilesMetaData objLogFile;

  /**
   * The three lists hold the tile indices painted in the first, second and third color of
   * currentSymbolSet.
   */
  ArrayList<Integer> orderedList;
  ArrayList<Integer> firstSetList;
  GridView gridView;

  /**
   * Returns the first rowSize entries of the shuffled tile list, which are the tiles for the first
   * color.
   */
  private ArrayList<Integer> getFirstRowValues(int rowSize) {
    ArrayList<Integer> arrayList = new ArrayList<>();
    for (int i = 0; i < rowSize; i++) {
      arrayList.add(tileColor_List.get(i));
    }
    return arrayList;
  }

  /**
   * Returns the slice that starts right after the first color's tiles. With a first count of 6 and
   * a second count of 5, it reads positions 6 to 10.
   */
  private ArrayList<Integer> getSecondRowValues(int offset, int rowSize) {
    ArrayList<Integer> arrayList = new ArrayList<>();
    for (int i = 0; i < rowSize; i++) {
      arrayList.add(tileColor_List.get(i + offset));
    }
    return arrayList;
  }

  /**
   * Returns the slice after the first two. With counts 6 and 5, it starts at position 11 and needs
   * tileColor_List to hold at least offset1+offset2+rowSize entries.
   */
  private ArrayList<Integer> getThirdRowValues(int offset1, int offset2, int rowSize) {
    ArrayList<Integer> arrayList = new ArrayList<>();
    for (int i = 0; i < rowSize; i++) {
      arrayList.add(tileColor_List.get(i + offset1 + offset2));
    }
    return arrayList;
  }

  /**
   * Starts a fresh watcher thread each call. It ticks once a second while idleTimerRunning holds
   * and posts each tick's check to the UI thread, because it touches views and records results.
   */
  private void startIDLETime() {
    Log.d("thread_state", "started new thread");
    t1 = new Thread(new Runnable() {
      @Override
      public void run() {
        while (idleTimerRunning) {
          try {
            // stopIDLETimer interrupts the thread, which then exits without another tick.
            Thread.sleep(1000);

          } catch (InterruptedException e) {
            e.printStackTrace();
            // Returning here ends the thread, so an interrupted watcher never adds a tick after
            // the round has been answered.
            return;
          }
          tempCount++;
          com.rentano.games.birdwatchingtwo.BirdWatchingTwo.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

              if (tempCount == 10) {
                if (backgroundL != null) {
                  showNoTouchHint();
                }
              } else if (tempCount == 15) {
                // The flag is checked again because the round may have been answered between this
                // tick and this UI task.
                if (idleTimerRunning == true) {
                  Log.e("Case>>>>>>", "NoTouch");
                  adapter.disableInput();
                  stopIDLETimer();
                  // Both end stamps are taken here, since recordTimeout only records them.
                  touchElapsed = clock.elapsedRealtimeNanos();
                  endTimeInMillis = System.currentTimeMillis();
                  backgroundL.clearAnimation();
                  backgroundL.setBackgroundResource(0);
                  recordTimeout();

                }
              }

            }

          });
          Log.e("time", "=" + tempCount);

        }
      }
    });
    t1.start();
  }

  /**
   * Clears the tick count and loop flag before interrupting, so a sleeping watcher that wakes
   * exits the loop either way.
   */
  public void stopIDLETimer() {
    tempCount = 0;
    idleTimerRunning = false;

    if (t1 != null) {
      t1.interrupt();
      Log.d("thread_state", "stopped old thread");

    }
  }

  /**
   * No interrupt is sent, so the clock thread can still make one last tick after this call.
   */
  private void stopLevelTimer() {
    checkCompleteGameStatus = false;

  }

  private void startLevelTimer() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Sleeps first and then adds one second, so the displayed time lags the real start by up
        // to a second. An interrupt is only printed and does not end the loop.
        while (checkCompleteGameStatus) {

          try {
            Thread.sleep(1000);

          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          completeGameSeconds = completeGameSeconds + 1;

          com.rentano.games.birdwatchingtwo.BirdWatchingTwo.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              // The TextView is updated on the UI thread, because this loop runs on a background
              // thread.
              timerTV.setText(TimeUtils.formatTime(completeGameSeconds));

            }
          });
          Log.d("CompleteGameTime", "=" + completeGameSeconds);


        }
      }
    }).start();
  }

  /**
   * Opens the file in append mode and closes it on every call, so each call adds one line. Nothing
   * is written unless setupLogging enabled logging.
   */
  public void writeToFile(String content) {
    if (canWrite) {
      try {
        BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true));
        bw.append(content);
        bw.newLine();
        bw.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the caller's result from the ResultLog that finishGame stored just before in
   * GameRegistry. It adds one JSON object per round and the totals, mirrors them to the text log,
   * returns the JSON with result code 1 and finishes. A JSONException is only printed, and then
   * the activity is not finished here.
   */
  private void setMetaDataForResult() {

    try {

      JSONObject gameData = new JSONObject();

      gameData.put("sessionId", sessionToken);
      gameData.put("gameName", game_name);
      gameData.put("packageName", BirdWatchingTwo.this.getClass().getName());

      JSONArray jArray = new JSONArray();

      record = GameRegistry.getInstance().getBirdWatchingListener();

      ArrayList<Double> completeScoreList = record.getDoubles();
      ArrayList<Long> reactionList = record.getLongs();
      ArrayList<Boolean> statusList = record.getBooleans();
      ArrayList<String> levelList = record.getStrings();
      ArrayList<Long> startLongList = record.getHitTimes();
      ArrayList<Long> endLongList = record.getMissTimes();

      double rightTimeSum = 0;
      double wrongTimeSum = 0;
      double sumOfCompleteGameTime = 0;
      // All six ResultLog lists are read with the same index, which relies on each round having
      // added one value to each of them.
      for (int i = 0; i < completeScoreList.size(); i++) {


        JSONObject jsonObject = new JSONObject();

        jsonObject.put("round_no", i + 1);
        jsonObject.put("result", TimeConverter.nanosToSecondsString(completeScoreList.get(i)));
        jsonObject.put("reaction_time", TimeConverter.nanosToSecondsString(reactionList.get(i)));
        jsonObject.put("round_start_time", startLongList.get(i));
        jsonObject.put("round_end_time", endLongList.get(i));

        int rightValue = 0;
        if (statusList.get(i) == true) {
          jsonObject.put("status", "Right");
          rightValue = 1;

          rightTimeSum = rightTimeSum + Double.valueOf(completeScoreList.get(i));
          jsonObject.put("action", "correct_touch");
        } else {
          jsonObject.put("status", "Wrong");
          rightValue = 0;
          wrongTimeSum = wrongTimeSum + Double.valueOf(completeScoreList.get(i));

          // recordTimeout stores exactly getLowLimit()*1E09 as the reaction, so a wrong round with
          // that value is reported as no_touch. Any other wrong round is reported as wrong_touch.
          if (reactionList.get(i) == gameConfig.getLowLimit() * 1E09) {
            jsonObject.put("action", "no_touch");
          } else {
            jsonObject.put("action", "wrong_touch");
          }
        }


        jsonObject.put("level", levelList.get(i));
        jArray.put(jsonObject);
        sumOfCompleteGameTime = sumOfCompleteGameTime + Double.valueOf(completeScoreList.get(i));

        writeToFile(i + 1 + ">>>" + levelList.get(i) + ">>>" + TimeConverter.nanosToSecondsString(reactionList.get(i)) + ">>>" + TimeConverter.nanosToSecondsString(completeScoreList.get(i)) + ">>>" + rightValue);
      }

      writeToFile(" ");
      writeToFile(" ");
      writeToFile(" ");

      gameData.put("gameResult", jArray);

      String averageScore;

      // With no rounds, the sum is still 0, so the zero sum is formatted instead of dividing by
      // zero.
      if (completeScoreList.size() == 0)
        averageScore = TimeConverter.nanosToSecondsString(sumOfCompleteGameTime);
      else
        averageScore = TimeConverter.nanosToSecondsString(sumOfCompleteGameTime / completeScoreList.size());

      gameData.put("time_round", gameConfig.getGridSize() + " rounds");
      gameData.put("thumbnail_small", thumbnail_small);


      endTime = String.valueOf(System.currentTimeMillis());
      Log.d("EndTime>>>", endTime);

      gameData.put("start_time", startTime);
      gameData.put("end_time", endTime);

      writeToFile("");
      writeToFile("Your Total Average : " + averageScore);
      writeToFile("");
      writeToFile("Your Total : " + TimeConverter.nanosToSecondsString(sumOfCompleteGameTime));
      writeToFile("");
      // For example, with 10 rounds the factor is 1/82.5, so a total of 16.5 seconds gives a
      // finalScore of 0.2.
      double calculatedScore = (1 / (8.25 * (double) gameConfig.getGridSize()));
      writeToFile("Your Score : " + TimeConverter.formatSixDecimals(Double.valueOf(TimeConverter.nanosToSecondsString(sumOfCompleteGameTime)) * calculatedScore));
      gameData.put("finalScore", TimeConverter.formatSixDecimals(calculatedScore * Double.valueOf(TimeConverter.nanosToSecondsString(sumOfCompleteGameTime))));
      writeToFile("");
      writeToFile("Total Right Time : " + TimeConverter.nanosToSecondsString(rightTimeSum));
      writeToFile("");
      writeToFile("Total Wrong Time : " + TimeConverter.nanosToSecondsString(wrongTimeSum));
      writeToFile("");

      // Releases the keep-screen-on flag that onCreate set for the game.
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      Intent intent = new Intent();
      intent.putExtra("result", "Bird Watching Two");
      intent.putExtra("gameJson", gameData.toString());
      setResult(1, intent);

      finish();

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Picks the grid size from how many rounds are done and records the round's level string in the
   * ResultLog. It then reshuffles the tiles and chooses a color layout and symbol set before
   * swapping in a new grid.
   */
  private RelativeLayout buildRound() {

    // With 10 total rounds, roundNumber 0 to 2 gives 4x4, 3 to 5 gives 5x5, and 6 to 9 gives 6x6.
    if (roundNumber < level1Rounds) {
      currentRows = 4;
      currentColumns = currentRows;
      record.addString("1");
      Log.d("No. of rows", "" + currentRows);
      Log.d("No. of columns", "" + currentColumns);
    } else if ((roundNumber >= level1Rounds) && (roundNumber < (level1Rounds + level2Rounds))) {
      currentRows = 5;
      currentColumns = currentRows;
      record.addString("2");
      Log.d("No. of rows", "" + currentRows);
      Log.d("No. of columns", "" + currentColumns);
    } else if ((roundNumber >= (level1Rounds + level2Rounds)) && (roundNumber < totalRounds)) {
      currentRows = 6;
      currentColumns = currentRows;
      record.addString("3");
      Log.d("No. of rows", "" + currentRows);
      Log.d("No. of columns", "" + currentColumns);
    }

    // Incremented before the grid is built, so the on-screen number is 1-based.
    roundNumber = roundNumber + 1;
    numberTV.setText(String.valueOf(roundNumber));
    tileColor_List.clear();

    for (int i = 0; i < currentRows * currentColumns; i++) {
      tileColor_List.add(i);

    }
    Log.d("old_listt>>>", tileColor_List.toString());
    Collections.shuffle(tileColor_List);
    Log.d("new_list_shuffle>>>", tileColor_List.toString());
    // Layout and symbol set must be chosen before ensureRowsMixed, which reads both to color the
    // tiles.
    currentRoundLayout = gameConfig.pickSetForGrid(currentRows, currentColumns);
    currentSymbolSet = gameConfig.pickRandomColor();
    gameConfig.setCurrentColor(currentSymbolSet);
    ensureRowsMixed();

    gridContainer.removeAllViews();
    gridContainer.addView(createGridView(currentRows, currentColumns, orderedList, firstSetList, thirdTiles));

    return gridContainer;
  }

  /**
   * Maps each tile index to its color and checks each grid row. If any row has a single color, it
   * reshuffles and calls itself again. The recursive call overwrites the three list fields, so
   * buildRound uses the lists from the final shuffle.
   */
  private void ensureRowsMixed() {
    HashMap<Integer, String> colorsMap = new HashMap<>();
    orderedList = new ArrayList<>();
    orderedList = getFirstRowValues(currentRoundLayout.getFirst());

    firstSetList = new ArrayList<>();
    firstSetList = getSecondRowValues(currentRoundLayout.getFirst(), currentRoundLayout.getSecond());

    thirdTiles = new ArrayList<>();
    thirdTiles = getThirdRowValues(currentRoundLayout.getFirst(), currentRoundLayout.getSecond(), currentRoundLayout.getThird());

    // A tile found in more than one slice keeps the color of the last matching check. A tile
    // outside all three slices has no entry, and get returns null for it.
    for (int i = 0; i < currentRows * currentColumns; i++) {
      if (orderedList != null && orderedList.contains(new Integer(i))) {
        colorsMap.put(i, String.valueOf(currentSymbolSet.getFirst()));

      }

      if (firstSetList != null && firstSetList.contains(new Integer(i))) {
        colorsMap.put(i, String.valueOf(currentSymbolSet.getSecond()));

      }

      if (thirdTiles != null && thirdTiles.contains(new Integer(i))) {
        colorsMap.put(i, String.valueOf(currentSymbolSet.getThird()));

      }

    }

    // check every row and get all the colors from it
    for (int i = 0; i < currentRows; i++) {
      HashSet<String> colors = new HashSet<>();

      // Row i covers indices i*currentRows up to i*currentRows+currentRows-1. Using the row count
      // as the row width works because the grid is always square here.
      for (int j = i * currentRows; j < (i * currentRows) + currentRows; j++) {
        colors.add(colorsMap.get(new Integer(j)));

        Log.d("SET>>>>>>", colors.toString());

      }

      // all tiles of this row have the same color, so the tiles are reshuffled
      if (colors.size() == 1) {

        colors.clear();
        Log.d("Row_no", " " + i + ">>>>WRONG");

        Collections.shuffle(tileColor_List);
        Log.d("Reshuffled_List>>>", tileColor_List.toString());
        ensureRowsMixed();
      } else {
        Log.d("Row_no", " " + i + ">>>>RIGHT");

      }
    }

  }

  /**
   * Records a round with no touch: a score of 0 and a reaction equal to the full time limit in
   * nanoseconds, which setMetaDataForResult later reports as no_touch. It then finishes the game
   * or builds the next round.
   */
  public void recordTimeout() {
    SoundManager.getInstance(context).stopNoTouchSound();
    Log.e("status>>>>>>>>", "No choose.");
    double reaction = gameConfig.getLowLimit() * 1E09;
    record.addDouble(Double.valueOf(0));
    record.addLong(Long.valueOf((long) reaction));
    record.addHitTime(Long.valueOf(startTimeInMillis));
    record.addMissTime(Long.valueOf(endTimeInMillis));
    record.addBoolean(false);
    SoundManager.getInstance(context).playWrong();
    if (isActivityRunning == true) {
      flashIcon(wrongIV);
    }
    writeToFile(currentRows + " x " + currentRows + " >> " + currentRoundLayout.getFirst() + "," + currentRoundLayout.getSecond() + "," + currentRoundLayout.getThird() + ">>    Wrong");
    // roundNumber already counts the round just played, so equality means the last round is done.
    if (roundNumber == gameConfig.getGridSize()) {
      finishGame();
      tempCount = 0;
      stopIDLETimer();
    } else {
      buildRound();

    }
  }

  /**
   * Clears the game clock, stops it and hands the ResultLog to GameRegistry before
   * setMetaDataForResult, which reads it back from there.
   */
  private void finishGame() {
    if (gameRunning) {
      completeGameSeconds = 0;
      stopLevelTimer();
      GameRegistry.getInstance().setBirdWatchingListener(record);

      setMetaDataForResult();
      gameRunning = false;
    }
  }

  private void initGameScreen() {
    setContentView(R.layout.word_watching_two_gamescreen);
    applyColors();

    gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
    numberTV = (TextView) findViewById(R.id.number);
    backgroundL = (LinearLayout) findViewById(R.id.background);
    TextView roundTV = (TextView) findViewById(R.id.round_tv);
    timerTV = (TextView) findViewById(R.id.timer_tv);

    correctIV = (ImageView) findViewById(R.id.correct_iv);
    wrongIV = (ImageView) findViewById(R.id.wrong_iv);

    timerTV.setTypeface(tfRegular);

    roundTV.setTypeface(tfRegular);
    numberTV.setTypeface(tfRegular);

    record = new ResultLog();
    tileColor_List = new ArrayList<>();

    // Level 1 and 2 each get 30% of the rounds, rounded to the nearest whole number, and level 3
    // takes the rest. With 1 round, both round to 0 and the single round is 6x6.
    totalRounds = gameConfig.getGridSize();
    level1Rounds = Math.round(totalRounds * 0.30f);
    level2Rounds = Math.round(totalRounds * 0.30f);
    level3Rounds = totalRounds - (level1Rounds + level2Rounds);

    Log.d("Total rounds are:", String.valueOf(totalRounds));
    Log.d("Level 1 rounds are:", String.valueOf(level1Rounds));
    Log.d("Level 2 rounds are:", String.valueOf(level2Rounds));
    Log.d("Level 3 rounds are:", String.valueOf(level3Rounds));
  }

  private void startGame() {

    // Taken before the screen is set up, and reported later as the game's start_time.
    startTime = String.valueOf(System.currentTimeMillis());
    Log.d("StartTime>>>", startTime);
    // No other line in this class assigns backAllowed, so back presses are ignored once the game
    // starts.
    backAllowed = false;
    initGameScreen();
    buildRound();
    checkCompleteGameStatus = true;
    completeGameSeconds = 0;
    startLevelTimer();
    // Clears any ResultLog left in the registry; finishGame stores this game's log there at the
    // end.
    GameRegistry.getInstance().setBirdWatchingListener((ResultLog) null);
  }

  /**
   * Tints two layers of the header's LayerDrawable background. The casts assume the header
   * background has that layer structure.
   */
  private void applyColors() {
    RelativeLayout header = (RelativeLayout) findViewById(R.id.relative_layout_header);
    LayerDrawable drawable = (LayerDrawable) header.getBackground();

    GradientDrawable background = (GradientDrawable) drawable.findDrawableByLayerId(R.id.header_bg);
    background.setColorFilter(getResources().getColor(R.color.bird_watching_two_header_bg_color), PorterDuff.Mode.SRC_ATOP);

    GradientDrawable shadow = (GradientDrawable) drawable.findDrawableByLayerId(R.id.header_shadow);
    shadow.setColorFilter(getResources().getColor(R.color.bird_watching_two_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
  }

  @Override
  public void onBackPressed() {
    if (backAllowed) {
      // stopIDLETimer runs after the superclass call, which may already have finished the
      // activity; onDestroy stops both timers again.
      super.onBackPressed();
      stopIDLETimer();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = BirdWatchingTwo.this;

    // Keeps the display awake during play; setMetaDataForResult clears the flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    tfRegular = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
    tfMedium = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
    boldTF = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");

    gameConfig = GameRegistry.getInstance().getBirdWatchingTwoData();
    clock = RandomClock.getInstance(BirdWatchingTwo.this);

    final DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    screenWidth = displayMetrics.widthPixels;
    isActivityRunning = true;
    // This single animation is shared by both answer icons in flashIcon and cancelled in onPause
    // and onResume.
    fade_in_out = new AlphaAnimation(0.0f, 1.0f);

    setupLogging();

    Bundle data = BirdWatchingTwo.this.getIntent().getExtras();
    if (data != null) {
      if (data.containsKey("SessionToken")) {
        sessionToken = data.getString("SessionToken");
      }
      if (data.containsKey("time_round")) {
        // A value of 0 for time_round is replaced by 10, so the game always has at least one
        // round; when the key is absent, the configured count stays.
        if (data.getInt("time_round") == 0) {
          gameConfig.setGridSize(10);
        } else {
          gameConfig.setGridSize(data.getInt("time_round"));
        }
      }
      if (data.containsKey("thumbnail_small")) {
        thumbnail_small = data.getString("thumbnail_small");
      }
      if (data.containsKey("game_name")) {
        game_name = data.getString("game_name");
      }
    }
    // startGame runs last, because it needs gameConfig, the session values and the log settings
    // set above.
    startGame();

  }

  @Override
  protected void onPause() {
    // The icons are only found in initGameScreen, which onCreate reaches through startGame before
    // any pause.
    correctIV.clearAnimation();
    wrongIV.clearAnimation();

    if (fade_in_out != null) {
      if (fade_in_out.hasStarted()) {
        fade_in_out.cancel();
        Log.d("animation_status", "clear R/W animation on pause");
      }
    }

    isActivityRunning = false;

    Log.d("isActivityRunning", ">>" + isActivityRunning);
    super.onPause();
  }

  @Override
  protected void onResume() {

    if (fade_in_out != null) {
      if (fade_in_out.hasStarted()) {
        fade_in_out.cancel();
        Log.d("animation_status", "clear R/W animation on resume");
      }
    }
    isActivityRunning = true;

    Log.d("isActivityRunning", ">>" + isActivityRunning);
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Both background loops are stopped, so neither keeps posting to the UI after the activity is
    // destroyed.
    stopIDLETimer();
    stopLevelTimer();
    super.onDestroy();
  }

  /**
   * Inflates a new grid and a new adapter for the given layout; the three lists are the tile
   * indices for each color.
   */
  public View createGridView(int rows, int columns, ArrayList<Integer> firstRowValues, ArrayList<Integer> secondRowValues, ArrayList<Integer> thirdRowValues) {
    View v = getLayoutInflater().inflate(R.layout.word_watching_grid, null);
    this.gridView = (GridView) v.findViewById(R.id.gridview);
    gridView.setNumColumns(columns);
    // Padding is 4% and spacing 1.3% of the screen width; on a 1080-pixel-wide screen that is 43
    // and 14 pixels.
    gridView.setPadding((int) (screenWidth * 4 / 100), (int) (screenWidth * 4 / 100), (int) (screenWidth * 4 / 100), (int) (screenWidth * 4 / 100));
    gridView.setVerticalSpacing((int) (screenWidth * 1.3f / 100));
    gridView.setHorizontalSpacing((int) (screenWidth * 1.3f / 100));
    adapter = new BirdGridAdapter(BirdWatchingTwo.this, rows, columns, firstRowValues, secondRowValues, thirdRowValues, currentSymbolSet);
    gridView.setAdapter(adapter);

    return v;
  }

  public void setupLogging() {

    objLogFile = new LogFilesMetaData();
    String fileCreationValue = objLogFile.readCreateLogFiles(this);

    // File logging is enabled only when LogFilesMetaData answers "yes"; otherwise writeToFile does
    // nothing.
    if (fileCreationValue.equals("yes")) {
      canWrite = true;
      File logDir = getLogDirectory();
      String logPath = logDir + "/logs.txt";
      logFile = new File(logPath);
      if (!logFile.exists()) {
        try {
          logFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }

      }
    } else {
      canWrite = false;
    }

  }

  /**
   * Makes the icon visible and fades it in and out six times, 50 ms per pass, then hides it again
   * when the animation ends.
   */
  public void flashIcon(final ImageView icon) {
    icon.setVisibility(View.VISIBLE);
    fade_in_out.setDuration(50);
    fade_in_out.setStartOffset(20);
    fade_in_out.setRepeatMode(Animation.REVERSE);
    fade_in_out.setRepeatCount(5);
    fade_in_out.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        icon.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    icon.startAnimation(fade_in_out);

  }

  /**
   * Returns the Shades folder on external storage and creates it if needed. Returns null when
   * storage is missing or the folder cannot be made.
   */
  public File getLogDirectory() {
    File sdCard = new File(Environment.getExternalStorageDirectory().getPath());
    File dir = new File(sdCard, shadesFolderName);

    if (!dir.exists()) {
      if (!sdCard.exists() || !dir.mkdirs()) {
        return null;
      }
    }

    return dir;
  }

  /**
   * Records one answered round: the reaction time in nanoseconds since baseElapsed, a score, the
   * round's wall-clock start and end, and whether the answer was right. It then finishes the game
   * or builds the next round.
   */
  public void recordAnswer(boolean isRight, long timeInNanos, long endInMillis) {
    backgroundL.clearAnimation();
    backgroundL.setBackgroundResource(0);
    SoundManager.getInstance(context).stopNoTouchSound();

    touchElapsed = timeInNanos;
    endTimeInMillis = endInMillis;
    String gridSize = null;

    if (currentRows == 4) {
      gridSize = "4 x 4";
    } else if (currentRows == 5) {
      gridSize = "5 x 5";
    } else
      gridSize = "6 x 6";

    if (isRight) {
      SoundManager.getInstance(context).playRight();
      Log.e("status>>>>>>>", "Correct choose.");
      //Record the right click
      if (currentRows == 4) {
        // delta is the time left in the limit. If getLowLimit() returns 15 and the reaction takes
        // 3 seconds, delta is 12e9 ns. A right answer scales it by getHighLimit() and by the speed
        // for this grid size.
        double delta = gameConfig.getLowLimit() * 1E09 - (touchElapsed - baseElapsed);
        record.addDouble(Double.valueOf(gameConfig.getHighLimit() * delta * gameConfig.getMinSpeed()));
      } else if (currentRows == 5) {
        double delta = gameConfig.getLowLimit() * 1E09 - (touchElapsed - baseElapsed);
        record.addDouble(Double.valueOf(gameConfig.getHighLimit() * delta * gameConfig.getMidSpeed()));
      } else {
        double delta = gameConfig.getLowLimit() * 1E09 - (touchElapsed - baseElapsed);
        record.addDouble(Double.valueOf(gameConfig.getHighLimit() * delta * gameConfig.getMaxSpeed()));
      }

      record.addLong(Long.valueOf(touchElapsed - baseElapsed));
      record.addHitTime(Long.valueOf(startTimeInMillis));
      record.addMissTime(Long.valueOf(endTimeInMillis));
      record.addBoolean(true);
      if (isActivityRunning == true) {
        flashIcon(correctIV);
      }
      writeToFile(gridSize + " >> " + currentRoundLayout.getFirst() + "," + currentRoundLayout.getSecond() + "," + currentRoundLayout.getThird() + ">>    Right");
    } else {
      SoundManager.getInstance(context).playWrong();
      SoundManager.getInstance(context).vibrate2(50L);
      Log.e("status>>>>>>>>", "Wrong choose.");
      // Record the wrong click
      if (currentRows == 4) {
        // Wrong answers use the same remaining-time delta and speed factor as right ones, but
        // without the getHighLimit() multiplier.
        double delta = gameConfig.getLowLimit() * 1E09 - (touchElapsed - baseElapsed);
        record.addDouble(Double.valueOf(delta * gameConfig.getMinSpeed()));
      } else if (currentRows == 5) {
        double delta = gameConfig.getLowLimit() * 1E09 - (touchElapsed - baseElapsed);
        record.addDouble(Double.valueOf(delta * gameConfig.getMidSpeed()));
      } else {
        double delta = gameConfig.getLowLimit() * 1E09 - (touchElapsed - baseElapsed);
        record.addDouble(Double.valueOf(delta * gameConfig.getMaxSpeed()));
      }
      record.addLong(Long.valueOf(touchElapsed - baseElapsed));
      record.addHitTime(Long.valueOf(startTimeInMillis));
      record.addMissTime(Long.valueOf(endTimeInMillis));
      record.addBoolean(false);
      if (isActivityRunning == true) {
        flashIcon(wrongIV);
      }
      writeToFile(gridSize + " >> " + currentRoundLayout.getFirst() + "," + currentRoundLayout.getSecond() + "," + currentRoundLayout.getThird() + ">>    Wrong");


    }
    if (roundNumber == gameConfig.getGridSize()) {
      finishGame();
      tempCount = 0;
      stopIDLETimer();
    } else {
      // Clears the no-touch hint so the border does not carry over into the next round.
      backgroundL.clearAnimation();
      backgroundL.setBackgroundResource(0);
      buildRound();

    }
  }

  /**
   * Stamps the round's wall-clock start and the clock reading that reactions are measured from,
   * then starts a new idle watcher. It must run for each round before recordAnswer.
   */
  public void startRound() {
    idleTimerRunning = true;
    tempCount = 0;
    startTimeInMillis = System.currentTimeMillis();
    baseElapsed = clock.elapsedRealtimeNanos();
    startIDLETime();
  }

  /**
   * Plays the no-touch sound and pulses a border on the background between 10% and 80% opacity
   * indefinitely. recordAnswer or the timeout clears it.
   */
  public void showNoTouchHint() {
    SoundManager.getInstance(context).startNoTouchSound();

    Animation fadeOut = new AlphaAnimation(0.1f, 0.8f);
    fadeOut.setDuration(550); //You can manage the time of the blink with this parameter
    fadeOut.setRepeatMode(Animation.REVERSE);
    fadeOut.setRepeatCount(Animation.INFINITE);

    backgroundL.setBackgroundResource(R.drawable.no_touch_gradient_border);

    backgroundL.startAnimation(fadeOut);
  }
}
