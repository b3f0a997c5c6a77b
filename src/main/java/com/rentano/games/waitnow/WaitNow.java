/*
 * Runs a three-level reaction game. Each round waits a random delay, reveals a color, and times
 * the player's tap against that reveal. After the last trial it builds a JSON result with a score
 * and returns it to the calling activity. onCreate sets the trial count, then startGame and
 * setupLevelOne begin the first round. Each startLevel*Round posts the reveal on the handler, and
 * a tap in onTouch or a five-second timeout in the color timer records the round in a WaitRecord.
 * showTouchFeedback then hands off to onBlinkComplete, which uses resultKey, roundIndex and
 * currentLevel to choose the next round, a countdown or finishGame. Three worker threads each tick
 * once per second and push their UI work back through runOnUiThread.
 */
package com.rentano.games.waitnow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
 * Listens for touches on its own tiles and acts as the BlinkCallback handed to BlinkTimer, so the
 * end of the feedback blink is where control returns to choose the next round.
 */
public class WaitNow extends ParentActivity implements View.OnTouchListener, BlinkCallback {

    private Context context;

    /**
     * Stays true until a result has been submitted; finishGame does nothing once it is false, and
     * onDestroy clears it so a late call cannot submit after the screen is gone.
     */
    private boolean gameRunning=true;
    private boolean levelTwoOrThreeActive=false;

    /**
     * Loop condition of the color timer thread. Each level setup or level-one round sets it true
     * before the reveal, and stopColorTimer clears it on a tap or timeout. The five-second timeout
     * branch also checks it.
     */
    private boolean levelTimerRunning=true;
    /**
     * Loop condition of the countdown thread started after an early or wrong touch; stopWaitTimer
     * clears it when the countdown reaches getLevelCount.
     */
    private boolean waitTimerRunning=false;
    /**
     * Loop condition of the elapsed-game-time thread; stopGameTimer only clears this flag, so the
     * thread exits after its current one-second sleep.
     */
    private boolean gameTimerRunning=true;
    /**
     * Seconds since the color appeared in the current round, counted by the color timer thread: at
     * 3 the screen border starts blinking, and at 5 the round is recorded as a missed touch.
     */
    private int colorWaitSeconds;
    /**
     * Seconds counted by the countdown thread; the countdown shows getLevelCount minus this value
     * and starts the next round when the two are equal.
     */
    private int waitSeconds;
    /**
     * Total seconds since startGame, shown in the header through TimeUtils.formatTime and reset to
     * 0 when the game finishes.
     */
    private int gameSeconds;

    // Draw Classes
    private LinearLayout backgroundLevelOne,answerBackgroundLevelOne,questionBackgroundLevelOne,sparkLayoutLevelOne,answerAnimBgLevelOne,questionAnimBgLevelOne;
    /**
     * backgroundLevelOne, backgroundLevelTwo and backgroundLevelThree are all looked up from
     * R.id.background, so they name one view. The no-touch blink border is drawn on it and cleared
     * from it whichever level is active.
     */
    private LinearLayout backgroundLevelTwo,answerBackgroundLevelTwo,questionBackgroundLeftLevelTwo,questionBackgroundCenterLevelTwo,questionBackgroundRightLevelTwo,sparkLayoutLevelTwo,answerAnimBgLevelTwo,questionAnimBgLeftLevelTwo,questionAnimBgCenterLevelTwo,questionAnimBgRightLevelTwo;
    private LinearLayout backgroundLevelThree,answerBackgroundLevelThree,questionBackgroundTopLeftLevelThree,questionBackgroundTopCenterLevelThree,questionBackgroundTopRightLevelThree,questionBackgroundBottomLeftLevelThree,questionBackgroundBottomCenterLevelThree,questionBackgroundBottomRightLevelThree,sparkLayoutLevelThree,answerAnimBgLevelThree,questionAnimBgTopLeftLevelThree,questionAnimBgTopCenterLevelThree,questionAnimBgTopRightLevelThree,questionAnimBgBottomLeftLevelThree,questionAnimBgBottomCenterLevelThree,questionAnimBgBottomRightLevelThree;

    // Text view
    private TextView waitTvLevelOne,timerTvLevelOne,roundNumberTv;
    private TextView waitTvLevelTwo,timerTvLevelTwo;
    private TextView waitTvLevelThree,timerTvLevelThree;
    /**
     * Header text view for the elapsed game time, updated every second by the game timer thread.
     */
    private TextView timerTv;

    // Feedback icons
    private ImageView correctIv,wrongIv;

    private Typeface fontMedium,fontRegular,fontBold;

    /**
     * Shared source of the random reveal delay and of the elapsedRealtimeNanos timestamps used to
     * measure reaction times.
     */
    private RandomClock randomClock;
    private WaitConfig gameConfig;
    /**
     * Collects one entry per round in several parallel lists (durations, times, wait and reaction
     * timestamps, correctness, level name, delay). submitGameResult reads them back by the same
     * index, so each record path must add to every list once.
     */
    private WaitRecord roundResults;
    /**
     * Zero until submitGameResult sets it to trials times 60. computeMinusFactor reads it, so it
     * only yields a real factor after that assignment.
     */
    private int maxScore;
    /**
     * Created with the activity, so its posted runnables run on the UI thread. It carries the
     * delayed color reveal and the delayed finish. removeCallbacksAndMessages(null) cancels
     * whichever of them is still pending.
     */
    private Handler handler=new Handler();

    /**
     * Round split computed in setupLevelOne: about 30 percent of trials for level one, 30 percent
     * for level two, and the remainder for level three.
     */
    private int totalRounds;
    /**
     * Incremented at the start of every round, so during round n it holds n. For 10 trials,
     * level-one rounds run at 1 to 3, level two at 4 to 6 and level three at 7 to 10.
     */
    private int roundIndex = 0 ; // 0
    private int levelOneRounds;
    private int roundsLevelTwo;
    private int roundsLevelThree;

    /**
     * Back presses are ignored while this is false, and startGame sets it false.
     */
    private boolean canExit;

    /**
     * Meaning depends on the level. In level one it marks the waiting phase before the color,
     * while centerTargetActive marks the color being shown. In levels two and three these left,
     * center and right flags mark which tile's color the answer shows.
     */
    private boolean leftTargetActive = false;
    private boolean centerTargetActive = false;
    /**
     * Set when an early or wrong touch ends the round. The countdown only shows "Next round begins
     * in..." and only restarts a level-one round while it is true.
     */
    private boolean roundEnded = false;

    private boolean rightTargetActive = false;

    /**
     * Target flags used only by level three for its bottom row of tiles; booleans default to
     * false, so all three start cleared.
     */
    private boolean bottomLeftTargetActive,bottomCenterTargetActive,bottomRightTargetActive=false;

    //-------------game - result-------------
    private long targetTimeNanos;
    /**
     * Reaction time is touchTimeNanos minus targetTimeNanos, both taken from
     * randomClock.elapsedRealtimeNanos. A timeout also stamps touchTimeNanos when it fires.
     */
    private long touchTimeNanos;
    /**
     * Cleared by the first accepted tap or by the timeout and set again by each startLevel*Round,
     * so at most one tap per round is handled.
     */
    private boolean touchEnabled = true;
    /**
     * Random reveal delay in milliseconds for a level-one round, drawn between getMoveSpeed and
     * getMaxSpeed. It is both posted as the handler delay and stored in the record.
     */
    private int colorDelayMillis;
    Thread colorWaitThread,waitThread;  // Threads
    /**
     * Same reveal delay as colorDelayMillis, but for level two and level three rounds.
     */
    private int colorDelayTwoMillis;
    /**
     * Hold a color resource id. The id is used as the tile's tag and as the answer's tag, so tags
     * can be compared to decide a correct touch.
     */
    int levelTwoTileTag,levelThreeTileColor;
    /**
     * String form of the touched tile's tag, compared with String.valueOf of the answer area's
     * tag.
     */
    private String tappedLevelTwoColor,tappedLevelThreeColor;

    /**
     * The three level layouts included in one screen; each setup method shows one and hides the
     * other two.
     */
    View levelOneLayout,levelTwoLayout,levelThreeLayout; // Levels Layout

    //-------------game data Properties---------------//
    private String sessionToken;

    //-------------game Info Properties---------------//
    private String thumbnailSmall="";
    /**
     * Optional launch extras copied from the intent in onCreate and written into the result JSON;
     * they stay empty strings when absent.
     */
    private String gameName="";
    private String startTime="";
    private String endTime="";
    //-------------Timer Message---------------//
    TextView waitTimerTv,waitMessageTv;

    //-------------Play game---------//
    private String currentLevel="first";
    ColorTile levelTwoTile,levelThreeTile;
    //------------Ripple Anim-------
    Animation rippleAnimation;
    /**
     * Folder appended to the external storage root to hold logs.txt when logging is on.
     */
    String folderName = "/Quickly";
    private LogFilesMetaData loggingSettings;
    /**
     * Set by loadLoggingSetting; writeLog returns at once while it is false.
     */
    private boolean loggingEnabled;
    File logFile;
    /**
     * Wall-clock milliseconds of the touch or timeout and of the color reveal, stored per round as
     * round_end_time and round_start_time in the result.
     */
    private long touchMillis;
    private long colorShownMillis;
    /**
     * Holds "correct_touch", "early_touch" or "wrong_touch" for the last tap at that level;
     * "wrong_touch" is only produced for levels two and three. The record methods and
     * handle*Result read it to branch.
     */
    String touchResultLevelOne="empty";
    String touchResultLevelTwo="empty";
    String touchResultLevelThree="empty";
    /**
     * Set by the record methods to "one", "two", "three" or "no_touch"; onBlinkComplete uses it to
     * route to the matching handler, and showTouchFeedback skips vibration for "no_touch".
     */
    String resultKey="";

//-----------------On Back Pressed----------------------------
    @Override
    public void onBackPressed()
    {
      // Leaves the screen only when canExit is true, and also stops the countdown thread.
      if(canExit){
          super.onBackPressed();
          stopWaitTimer();
      }

    }

    @Override
    protected void onDestroy() {
        // Stops the timer threads and pending callbacks so nothing runs against this screen once
        // it is gone.
        gameRunning=false;
        stopGameTimer();
        stopColorTimer();
        waitTimerRunning=false;
        if (waitThread!=null) {
            // Interrupting wakes the countdown thread from its sleep so it sees the cleared flag
            // without waiting out the full second.
            waitThread.interrupt();
        }
        // Cancels a pending color reveal or delayed finish so neither touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        BlinkTimer.getInstance().setRunning(false);
        super.onDestroy();
    }

    //-----------File Path-----------------------------------------------------------
    /**
     * Get the session folder
     * @return the folder, or null if it can't be created
     */
    public File getSessionFolder() {
        // Builds the Quickly folder under the external storage root. It returns null when the
        // folder is missing and either the root does not exist or mkdirs fails; an existing folder
        // is returned without checks.
        File dir = new File(Environment.getExternalStorageDirectory().getPath());
        File quicklyDir = new File(dir, folderName);
        if (!quicklyDir.exists() && (!dir.exists() || !quicklyDir.mkdirs())) {
            return null;
        }
        return quicklyDir;
    }
    //-----------Write In Session Log-----------------------------------------------------------
    public void writeLog(String log) {
        if (!loggingEnabled) {
            return;
        }
        try {
            // Opens the log in append mode for each line and closes it right after, so lines from
            // earlier games stay in the file. An IOException is printed and the line is dropped.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(log);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //-----------Read Logging Setting-----------------------------------------------------------
    public void loadLoggingSetting(){
        loggingSettings =new LogFilesMetaData();
        // Logging is enabled only when the stored setting reads exactly "yes" and the session
        // folder can be obtained; otherwise writeLog becomes a no-op.
        String value=loggingSettings.readCreateLogFiles(this);
        if (value.equals("yes") && getSessionFolder()!=null){
            loggingEnabled =true;
            // The log always lives at logs.txt inside the session folder; it is created empty if
            // it does not exist yet.
            logFile=new File(getSessionFolder()+"/logs.txt");
            if (!logFile.exists()){
              try{
                  logFile.createNewFile();
              }catch (IOException e){
                  e.printStackTrace();
              }
            }
        }else{
            loggingEnabled =false;
        }
    }

    public double computeMinusFactor(){
        // Returns maxScore divided by trials times the extended delay. For example, 10 trials give
        // maxScore 600; with an extended delay of 5 the factor is 600 / (10 × 5) = 12. The int and
        // double mix makes this a double division.
        int trialsCount=gameConfig.getTrials();
        double extendDelay=gameConfig.getExtendedDelay();
        double minusFactor=(maxScore)/(trialsCount*extendDelay);
        Log.d("Minus_Factor"," "+minusFactor);
        return minusFactor;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_now_gamescreen);
        context = this;
        // Keeps the display awake during play; submitGameResult clears the flag before finishing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fontRegular = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
        fontMedium = Typeface.createFromAsset(getAssets(), "FaktPro-Medium.otf");
        fontBold = Typeface.createFromAsset(getAssets(), "FaktPro-Bold.otf");
        // Game settings come from the shared GameRegistry; the trial count set below on this
        // object decides how many rounds setupLevelOne splits.
        gameConfig = GameRegistry.getInstance().getWaitNowData();
        randomClock = RandomClock.getInstance(this);
        roundResults=new WaitRecord();
        // Header views and colors are set up before startGame because the first round writes into
        // roundNumberTv and hides correctIv and wrongIv.
        applyHeaderColors();
        bindHeaderViews();
        // Loaded before startGame so the "New Game Started" line can already be written.
        loadLoggingSetting();
        Bundle bundle=this.getIntent().getExtras();
        if (bundle!=null) {
            if (bundle.containsKey("SessionToken")){
                sessionToken=bundle.getString("SessionToken");
            }
            if (bundle.containsKey("time_round")){
               // A time_round extra of 0 means the default of 10 trials; any other value is used
               // as the trial count. Without the extra the config keeps its own value.
               if (bundle.getInt("time_round")==0){
                 gameConfig.setTrials(10);
               }else {
                 gameConfig.setTrials(  bundle.getInt("time_round"));
               }

            }
            if (bundle.containsKey("thumbnail_small")){
                thumbnailSmall=bundle.getString("thumbnail_small");
            }
            if (bundle.containsKey("game_name")){
                gameName=bundle.getString("game_name");
            }
        }
        // Runs only after the trial count is settled, because setupLevelOne splits rounds from
        // getTrials.
        startGame();
    }

    ///--------------------On Touch---------------------------//

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-down event counts, so a tap is timed at first contact. Returning true
        // consumes the rest of the gesture.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // After one tap or a timeout, further touches are ignored until the next round calls
        // enableTouch.
        if (!touchEnabled) {
            return true;
        }
      // Level one has a single tile. Whether the tap is early or correct depends on whether the
      // color has been revealed yet.
      if (v==questionBackgroundLevelOne){
          // Timestamps are taken before any other work so that animation and sound setup do not
          // add to the measured reaction time.
          touchTimeNanos = randomClock.elapsedRealtimeNanos();
          touchMillis=System.currentTimeMillis();
          // Stopping the color timer first keeps its five-second timeout from also recording this
          // round.
          stopColorTimer();

          touchEnabled = false;
          playRippleAnimation(questionAnimBgLevelOne,"1","question");
          // Removes any no-touch blink that started at three seconds, so the border does not keep
          // blinking after the tap.
          backgroundLevelOne.clearAnimation();
          backgroundLevelOne.setBackgroundResource(0);
          // Sound
          SoundManager.getInstance(context).playButtonTap();

          // The listener is removed as well as touch disabled; startLevelOneRound attaches it
          // again.
          questionBackgroundLevelOne.setOnTouchListener(null);
          Log.d("Round_No.-----"," "+roundIndex);
          // centerTargetActive means the color is showing, so the tap is correct. leftTargetActive
          // means the round is still waiting, so the tap is early. With neither set, nothing is
          // recorded.
          if (centerTargetActive){
              touchResultLevelOne="correct_touch";
              recordLevelOneResult();
          }else if (leftTargetActive){
              touchResultLevelOne="early_touch";
              recordLevelOneResult();
          }
      }else if (v==questionBackgroundLeftLevelTwo || v==questionBackgroundCenterLevelTwo || v==questionBackgroundRightLevelTwo){

          // Any of the three level-two tiles ends the round. The answer area also has this
          // listener, but touches on it match none of these branches and are ignored.
          touchTimeNanos = randomClock.elapsedRealtimeNanos();
          touchMillis=System.currentTimeMillis();
          stopColorTimer();
          touchEnabled = false;
          if (v==questionBackgroundLeftLevelTwo){
              playRippleAnimation(questionAnimBgLeftLevelTwo,"2","question");
              // The tag is the color resource id given to this tile by setupLevelTwo.
              tappedLevelTwoColor=String.valueOf(questionBackgroundLeftLevelTwo.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelTwo.getTag()));
              Log.d("Left_COLOR>>>",tappedLevelTwoColor);

          } else if (v==questionBackgroundCenterLevelTwo){
              playRippleAnimation(questionAnimBgCenterLevelTwo,"2","question");
              tappedLevelTwoColor=String.valueOf(questionBackgroundCenterLevelTwo.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelTwo.getTag()));
              Log.d("Center_COLOR>>>",tappedLevelTwoColor);


          }else if (v==questionBackgroundRightLevelTwo){
              playRippleAnimation(questionAnimBgRightLevelTwo,"2","question");
              tappedLevelTwoColor=String.valueOf(questionBackgroundRightLevelTwo.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelTwo.getTag()));
              Log.d("Right_COLOR>>>",tappedLevelTwoColor);
          }

          // All three tiles lose their listener so no second tile can be scored this round;
          // setupLevelTwo attaches them again.
          questionBackgroundLeftLevelTwo.setOnTouchListener(null);
          questionBackgroundCenterLevelTwo.setOnTouchListener(null);
          questionBackgroundRightLevelTwo.setOnTouchListener(null);
          backgroundLevelTwo.clearAnimation();
          backgroundLevelTwo.setBackgroundResource(0);
          // Sound
          SoundManager.getInstance(context).playButtonTap();
          // Order matters. A tile whose tag equals the answer's tag is correct. If the answer
          // still carries the wait_now_answer_bg tag set at round start, the color has not
          // appeared and the touch is early. Any other mismatch is a wrong color. For example,
          // tapping the left tile before the reveal compares its tile color id with
          // wait_now_answer_bg and falls to early_touch.
          if (tappedLevelTwoColor.equals(String.valueOf(answerBackgroundLevelTwo.getTag()))){

              touchResultLevelTwo="correct_touch";
              recordLevelTwoResult();
          }else if (String.valueOf(answerBackgroundLevelTwo.getTag()).equals(String.valueOf(R.color.wait_now_answer_bg))){

              touchResultLevelTwo="early_touch";
              recordLevelTwoResult();
          }else if (!tappedLevelTwoColor.equals(String.valueOf(answerBackgroundLevelTwo.getTag()))){
              touchResultLevelTwo="wrong_touch";
              recordLevelTwoResult();
          }
          Log.d("Round_No.-----"," "+roundIndex);
      } else if (v==questionBackgroundTopLeftLevelThree || v==questionBackgroundTopCenterLevelThree || v==questionBackgroundTopRightLevelThree || v==questionBackgroundBottomLeftLevelThree || v==questionBackgroundBottomCenterLevelThree || v==questionBackgroundBottomRightLevelThree){

          // Same flow as level two, over six tiles in two rows.
          touchTimeNanos = randomClock.elapsedRealtimeNanos();
          touchMillis=System.currentTimeMillis();
          stopColorTimer();
          touchEnabled = false;
          if (v==questionBackgroundTopLeftLevelThree){
              playRippleAnimation(questionAnimBgTopLeftLevelThree,"3","question");
              tappedLevelThreeColor=String.valueOf(questionBackgroundTopLeftLevelThree.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelThree.getTag()));
              Log.d("Top_Left_COLOR>>>",tappedLevelThreeColor);

          } else if (v==questionBackgroundTopCenterLevelThree){
              playRippleAnimation(questionAnimBgTopCenterLevelThree,"3","question");
              tappedLevelThreeColor=String.valueOf(questionBackgroundTopCenterLevelThree.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelThree.getTag()));
              Log.d("Top_Center_COLOR>>>",tappedLevelThreeColor);
          }
          else if (v==questionBackgroundTopRightLevelThree){
              playRippleAnimation(questionAnimBgTopRightLevelThree,"3","question");
              tappedLevelThreeColor=String.valueOf(questionBackgroundTopRightLevelThree.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelThree.getTag()));
              Log.d("Top_Right_COLOR>>>",tappedLevelThreeColor);

          } else if (v==questionBackgroundBottomLeftLevelThree){
              playRippleAnimation(questionAnimBgBottomLeftLevelThree,"3","question");
              tappedLevelThreeColor=String.valueOf(questionBackgroundBottomLeftLevelThree.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelThree.getTag()));
              Log.d("Bottom_Left_COLOR>>>",tappedLevelThreeColor);
          }
          else if (v==questionBackgroundBottomCenterLevelThree){
              playRippleAnimation(questionAnimBgBottomCenterLevelThree,"3","question");
              tappedLevelThreeColor=String.valueOf(questionBackgroundBottomCenterLevelThree.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelThree.getTag()));
              Log.d("Bottom_Center_COLOR>>>",tappedLevelThreeColor);
          }
          else if (v==questionBackgroundBottomRightLevelThree){
              playRippleAnimation(questionAnimBgBottomRightLevelThree,"3","question");
              tappedLevelThreeColor=String.valueOf(questionBackgroundBottomRightLevelThree.getTag());
              Log.d("ANS_COLOR>>>",String.valueOf(answerBackgroundLevelThree.getTag()));
              Log.d("Bottom_Right_COLOR>>>",tappedLevelThreeColor);

          }

          // All six tiles lose their listener until setupLevelThree runs again.
          questionBackgroundTopLeftLevelThree.setOnTouchListener(null);
          questionBackgroundTopCenterLevelThree.setOnTouchListener(null);
          questionBackgroundTopRightLevelThree.setOnTouchListener(null);

          questionBackgroundBottomLeftLevelThree.setOnTouchListener(null);
          questionBackgroundBottomCenterLevelThree.setOnTouchListener(null);
          questionBackgroundBottomRightLevelThree.setOnTouchListener(null);

          backgroundLevelThree.clearAnimation();
          backgroundLevelThree.setBackgroundResource(0);
          // Sound
          SoundManager.getInstance(context).playButtonTap();
          // Classified in the same order as level two: matching tag is correct, an unrevealed
          // answer means early, anything else is a wrong color.
          if (tappedLevelThreeColor.equals(String.valueOf(answerBackgroundLevelThree.getTag()))){

              touchResultLevelThree="correct_touch";
              recordLevelThreeResult();
          }else if (String.valueOf(answerBackgroundLevelThree.getTag()).equals(String.valueOf(R.color.wait_now_answer_bg))){

              touchResultLevelThree="early_touch";
              recordLevelThreeResult();
          }else if (!tappedLevelThreeColor.equals(String.valueOf(answerBackgroundLevelThree.getTag()))){
              touchResultLevelThree="wrong_touch";
              recordLevelThreeResult();
          }
          Log.d("Round_No.-----"," "+roundIndex);
      }
        // Every path consumes the event, including ignored ones.
        return true;
    }

    //-------------Blink CallBack------------
    @Override
    public void onBlinkComplete() {
        // Both icons are hidden once the blink ends, before the next round is chosen.
        correctIv.setVisibility(View.GONE);
        wrongIv.setVisibility(View.GONE);
        //  Reset color timer
        colorWaitSeconds=0;
        // The trial limit is checked before resultKey, so the round that brings roundIndex up to
        // getTrials ends the game whatever its outcome. For example, with 10 trials, the tenth
        // round's result always leads to finishGame.
        if (roundIndex>=gameConfig.getTrials()) {
            finishGame();
        }else if (resultKey.equals("one")) {
            handleLevelOneResult();
        }else if (resultKey.equals("two")) {
            handleLevelTwoResult();
        }else if (resultKey.equals("three")) {
            handleLevelThreeResult();
        }else if (resultKey.equals("no_touch")) {
            handleTimeoutResult();
        }
    }

    //-----------Timer Message------------------------
    private void stopColorTimer(){
        // Resets the count and clears the loop flag. The interrupt wakes the sleeping thread so it
        // exits instead of counting on.
        colorWaitSeconds=0;
        levelTimerRunning=false;
        if (colorWaitThread!=null) {
            colorWaitThread.interrupt();
        }

    }
    private void startColorTimer(){
        // Called when the color appears, so the count measures time since the reveal.
        colorWaitSeconds=0;
        Runnable roundTimer=new Runnable() {
            public void run() {
                while (levelTimerRunning) {
                    try {
                        // An interrupt from stopColorTimer ends the sleep early. The exception is
                        // only printed, and the loop then sees the cleared flag.
                        Thread.sleep(1000);  // Waits for 1 seconds (1000 milliseconds).
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Increase the seconds variable.
                    colorWaitSeconds++;

                    // Blink at 3 seconds, count a missed touch at 5 seconds.
                    runOnUiThread(new Runnable() {
                        // The checks run on the UI thread because they change views and round
                        // state.
                        public void run() {
                            // At three seconds without a touch the border starts blinking as a
                            // warning. backgroundLevelOne is assigned by setupLevelOne, which
                            // startGame runs before any round.
                            if (colorWaitSeconds == 3) {
                                if (backgroundLevelOne!=null){
                                    if (currentLevel.equals("first")) {
                                        blinkLevelBorder("level_1");
                                    } else if (currentLevel.equals("second")) {
                                        blinkLevelBorder("level_2");
                                    } else if (currentLevel.equals("third")) {
                                        blinkLevelBorder("level_3");
                                    }
                                }

                            }else if (colorWaitSeconds == 5 && levelTimerRunning) {
                                // At five seconds the round becomes a missed touch. The
                                // levelTimerRunning check keeps a tick already queued before a tap
                                // stopped the timer from recording a timeout as well.
                                if (currentLevel.equals("first")) {
                                    backgroundLevelOne.clearAnimation();
                                    backgroundLevelOne.setBackgroundResource(0);
                                } else if (currentLevel.equals("second")) {
                                    backgroundLevelTwo.clearAnimation();
                                    backgroundLevelTwo.setBackgroundResource(0);
                                } else if (currentLevel.equals("third")) {
                                    backgroundLevelThree.clearAnimation();
                                    backgroundLevelThree.setBackgroundResource(0);
                                }
                                // Touch is closed and the timer stopped before recording, so a
                                // late tap cannot add a second entry for this round.
                                disableTouch();
                                stopColorTimer();
                                // A timeout stamps the touch time too, so every round has both
                                // timestamps in the record.
                                touchTimeNanos =randomClock.elapsedRealtimeNanos();
                                touchMillis=System.currentTimeMillis();
                                recordNoTouchResult();
                            }
                        }
                    });
                    Log.d("COLOR SCREEN TIME", "=" + colorWaitSeconds);
                }
            }
        };
        // A new thread is made for each reveal. colorWaitThread always holds the latest one, which
        // is the one stopColorTimer interrupts.
        colorWaitThread=new Thread(roundTimer);
        colorWaitThread.start();
    }


    private void stopWaitTimer(){
        waitTimerRunning = false;
        // Clears the flag and wakes the countdown thread; it is called from the countdown's own UI
        // callback and from onBackPressed.
        waitThread.interrupt();

    }
    private void startWaitTimer(){
        Runnable roundTimer=new Runnable() {
            public void run() {
                while (waitTimerRunning) {
                    try {
                        Thread.sleep(1000);  // Waits for 1 seconds (1000 milliseconds).
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }

                    // Increase the seconds variable.
                    waitSeconds++;

                    // Show the countdown, then start the next round.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Counts down from getLevelCount. With a level count of 3, the text
                            // reads 2 after one second and 1 after two; at three seconds the timer
                            // stops and the next round starts.
                            if (waitSeconds<gameConfig.getLevelCount()){
                                // The countdown views are picked by currentLevel. The
                                // "first_to_second" and "second_to_third" states still use the
                                // views of the level that just ended, because that layout is on
                                // screen.
                                if (currentLevel.equals("first") || currentLevel.equals("first_to_second")){
                                    waitTimerTv=(TextView)findViewById(R.id.wait_timer_tv_level_one);
                                    waitMessageTv=(TextView)findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_one);
                                }else if (currentLevel.equals("second") || currentLevel.equals("second_to_third")){
                                    waitTimerTv=(TextView)findViewById(R.id.wait_timer_tv_level_two);
                                    waitMessageTv=(TextView)findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_two);
                                }else if (currentLevel.equals("third")){
                                    waitTimerTv=(TextView)findViewById(R.id.wait_timer_tv_level_three);
                                    waitMessageTv=(TextView)findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_three);
                                }
                                waitTimerTv.setTypeface(fontMedium);
                                waitMessageTv.setTypeface(fontMedium);
                                  // Sound
                                SoundManager.getInstance(context).playWaitingCountdown();
                                  // The countdown sound plays on each tick, but the text is only
                                  // replaced while roundEnded is set by an early or wrong touch.
                                  if (roundEnded){
                                      waitMessageTv.setText("Next round begins in...");
                                      waitTimerTv.setText(String.valueOf(gameConfig.getLevelCount()-waitSeconds));
                                  }
                            }else if (waitSeconds==gameConfig.getLevelCount()){
                                // Stops the countdown first so no further ticks run while the next
                                // round is set up.
                                stopWaitTimer();
                                // The next level follows from roundIndex alone. With 10 trials, an
                                // index below 3 stays in level one, 3 to 5 moves to level two, 6
                                // to 9 moves to level three, and 10 ends the game.
                                if (roundIndex<levelOneRounds){

                                    currentLevel="first";
                                    if (roundEnded) {
                                        startLevelOneRound();
                                    }
                                }else if (roundIndex>=levelOneRounds && roundIndex<levelOneRounds+roundsLevelTwo){

                                    // Level two is set up afresh here, which reshuffles the tile
                                    // colors and starts the next round.
                                    currentLevel="second";
                                    setupLevelTwo();

                                }else if (roundIndex>=levelOneRounds+roundsLevelTwo && roundIndex<gameConfig.getTrials()){

                                    // Reaching index levelOneRounds plus roundsLevelTwo, as after
                                    // a "second_to_third" countdown, lands here and opens level
                                    // three.
                                    currentLevel="third";
                                    setupLevelThree();

                                }
                                else if (roundIndex==gameConfig.getTrials()){
                                    finishGame();
                                }
                            }

                        }
                    });
                    Log.e("YELLOW SCREEN Wait_time", "=" + waitSeconds);
                }
            }
        };
        // waitThread is replaced on each start, so stopWaitTimer and onDestroy only reach the
        // latest countdown thread.
        waitThread=new Thread(roundTimer);
        waitThread.start();
    }
    private void stopGameTimer(){
         // The thread is not interrupted; it finishes its current sleep and then stops.
         gameTimerRunning = false;
    }
    private void startGameTimer(){
        Runnable gameTimer=new Runnable() {
            public void run() {
                while (gameTimerRunning) {
                    try {
                        Thread.sleep(1000);  // Waits for 1 seconds (1000 milliseconds).
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gameSeconds++;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Header text is updated on the UI thread from the worker's count.
                            timerTv.setText(TimeUtils.formatTime(gameSeconds));
                        }
                    });
                    Log.d("CompleteGameTime", "=" + gameSeconds);
                }
            }
        };

        Thread  g = new Thread(gameTimer);
        g.start();
    }



   //------------------Setup Level-----------//
    private void setupLevelOne(){

        // All three level layouts are looked up together because the countdown and later setups
        // switch between them; only level one is shown here.
        levelOneLayout=findViewById(R.id.level_one_included_layout);
        levelTwoLayout=findViewById(R.id.level_two_included_layout);
        levelThreeLayout=findViewById(R.id.level_three_included_layout);
        levelOneLayout.setVisibility(View.VISIBLE);
        levelTwoLayout.setVisibility(View.GONE);
        levelThreeLayout.setVisibility(View.GONE);

        waitTvLevelOne=(TextView)findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_one);
        waitTvLevelOne.setTypeface(fontMedium);
        timerTvLevelOne=(TextView)findViewById(R.id.wait_timer_tv_level_one);
        timerTvLevelOne.setTypeface(fontMedium);

        //--Initializing Views-----------//
        backgroundLevelOne=(LinearLayout)findViewById(R.id.background);
        answerBackgroundLevelOne=(LinearLayout)findViewById(R.id.answer_background_level_one);
        sparkLayoutLevelOne=(LinearLayout)findViewById(R.id.spark_image_layout_level_one);
        answerAnimBgLevelOne=(LinearLayout)findViewById(R.id.answer_animation_bg_level_one);
        questionAnimBgLevelOne=(LinearLayout)findViewById(R.id.question_animation_bg_level_one);
        questionBackgroundLevelOne=(LinearLayout)findViewById(R.id.question_background_level_one);

        //----Set Touch Event-----
        questionBackgroundLevelOne.setOnTouchListener(this);

        int level_one_tile_bg_color_value= R.color.wait_now_level_one_tile_bg_color;
        int level_one_tile_shadow_color_value= R.color.wait_now_level_one_tile_shadow_color;
        // Gives the single level-one tile its fixed color pair; tintTile expects the tile
        // background to be a layer drawable.
        tintTile(questionBackgroundLevelOne,level_one_tile_bg_color_value,level_one_tile_shadow_color_value);
          //-----------------total rounds--------------
        totalRounds=gameConfig.getTrials();
        // Math.round splits trials about 30/30/40. With 10 trials the split is 3, 3, 4; with 7 it
        // is 2, 2, 3; with 5 it is 2, 2, 1, because 1.5 rounds up.
        levelOneRounds=Math.round(totalRounds*0.30f);
        roundsLevelTwo=Math.round(totalRounds*0.30f);
        roundsLevelThree=totalRounds-(levelOneRounds + roundsLevelTwo);
        Log.d("Total rounds are:",String.valueOf(totalRounds));
        Log.d("Level 1 rounds are:",String.valueOf(levelOneRounds));
        Log.d("Level 2 rounds are:",String.valueOf(roundsLevelTwo));
        Log.d("Level 3 rounds are:",String.valueOf(roundsLevelThree));
       // Resets the countdown before the first round.
       waitSeconds=0;
        // Runs the first round directly, with no countdown before it.
        startLevelOneRound();

    }
   private void setupLevelTwo(){
        // Re-arms the color timer flag, which stopColorTimer cleared at the end of the previous
        // round.
        levelTimerRunning=true;
       levelOneLayout=findViewById(R.id.level_one_included_layout);
       levelTwoLayout=findViewById(R.id.level_two_included_layout);
       levelThreeLayout=findViewById(R.id.level_three_included_layout);
       levelOneLayout.setVisibility(View.GONE);
       levelTwoLayout.setVisibility(View.VISIBLE);
       levelThreeLayout.setVisibility(View.GONE);
       waitTvLevelTwo=(TextView)findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_two);
       waitTvLevelTwo.setTypeface(fontMedium);
       timerTvLevelTwo=(TextView)findViewById(R.id.wait_timer_tv_level_two);
       timerTvLevelTwo.setTypeface(fontMedium);
       backgroundLevelTwo=(LinearLayout)findViewById(R.id.background);
       answerBackgroundLevelTwo=(LinearLayout)findViewById(R.id.answer_background_level_two);
       sparkLayoutLevelTwo=(LinearLayout)findViewById(R.id.spark_image_layout_level_two);
       answerAnimBgLevelTwo=(LinearLayout)findViewById(R.id.answer_animation_bg_level_two);
       questionAnimBgLeftLevelTwo=(LinearLayout)findViewById(R.id.question_animation_bg_left_level_two);
       questionAnimBgCenterLevelTwo=(LinearLayout)findViewById(R.id.question_animation_bg_center_level_two);
       questionAnimBgRightLevelTwo=(LinearLayout)findViewById(R.id.question_animation_bg_right_level_two);
       questionBackgroundLeftLevelTwo=(LinearLayout)findViewById(R.id.question_background_left_level_two);
       questionBackgroundCenterLevelTwo=(LinearLayout)findViewById(R.id.question_background_center_level_two);
       questionBackgroundRightLevelTwo=(LinearLayout)findViewById(R.id.question_background_right_level_two);
       //----Set Touch Event-----
       answerBackgroundLevelTwo.setOnTouchListener(this);
       questionBackgroundLeftLevelTwo.setOnTouchListener(this);
       questionBackgroundCenterLevelTwo.setOnTouchListener(this);
       questionBackgroundRightLevelTwo.setOnTouchListener(this);

       int level_two_left_tile_bg_color_value=R.color.wait_now_level_two_left_tile_bg_color;
       int level_two_left_tile_shadow_color_value=R.color.wait_now_level_two_left_tile_shadow_color;

       int level_two_center_tile_bg_color_value=R.color.wait_now_level_two_center_tile_bg_color;
       int level_two_center_tile_shadow_color_value=R.color.wait_now_level_two_center_tile_shadow_color;

       int level_two_right_tile_bg_color_value=R.color.wait_now_level_two_right_tile_bg_color;
       int level_two_right_tile_shadow_color_value=R.color.wait_now_level_two_right_tile_shadow_color;
       // Create a list of ColorTile objects
       List<ColorTile> colorTiles = new ArrayList<>();
       colorTiles.add(new ColorTile(level_two_left_tile_bg_color_value, level_two_left_tile_shadow_color_value));
       colorTiles.add(new ColorTile(level_two_center_tile_bg_color_value, level_two_center_tile_shadow_color_value));
       colorTiles.add(new ColorTile(level_two_right_tile_bg_color_value, level_two_right_tile_shadow_color_value));

       // Three picks without replacement shuffle the three level-two colors across left, center
       // and right, so the matching tile moves between rounds. Each tile's tag stores its color id
       // for the comparison in onTouch.
       levelTwoTile=pickRandomTile(colorTiles);
       levelTwoTileTag=levelTwoTile.getBackgroundColor();
       tintTile(questionBackgroundLeftLevelTwo,levelTwoTileTag,levelTwoTile.getShadowColor());
       questionBackgroundLeftLevelTwo.setTag(levelTwoTileTag);
       // Removes the picked object so the next pick draws only from the remaining colors; after
       // the third removal the list is empty and is not used again.
       colorTiles.remove(levelTwoTile);

       levelTwoTile=pickRandomTile(colorTiles);
       levelTwoTileTag=levelTwoTile.getBackgroundColor();
       tintTile(questionBackgroundCenterLevelTwo,levelTwoTileTag,levelTwoTile.getShadowColor());
       questionBackgroundCenterLevelTwo.setTag(levelTwoTileTag);
       colorTiles.remove(levelTwoTile);

       levelTwoTile=pickRandomTile(colorTiles);
       levelTwoTileTag=levelTwoTile.getBackgroundColor();
       tintTile(questionBackgroundRightLevelTwo,levelTwoTileTag,levelTwoTile.getShadowColor());
       questionBackgroundRightLevelTwo.setTag(levelTwoTileTag);
       colorTiles.remove(levelTwoTile);

       // The config is read from GameRegistry again before the round draws its reveal delay from
       // it.
       gameConfig=GameRegistry.getInstance().getWaitNowData();
       // Each level-two round runs through this setup, so tiles are reshuffled every round, not
       // only when the level begins.
       startLevelTwoRound();

    }
    private void setupLevelThree(){
        // Re-arms the color timer flag before the next level-three round.
        levelTimerRunning=true;
        levelOneLayout=findViewById(R.id.level_one_included_layout);
        levelTwoLayout=findViewById(R.id.level_two_included_layout);
        levelThreeLayout=findViewById(R.id.level_three_included_layout);
        levelOneLayout.setVisibility(View.GONE);
        levelTwoLayout.setVisibility(View.GONE);
        levelThreeLayout.setVisibility(View.VISIBLE);
        waitTvLevelThree=(TextView)findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_three);
        waitTvLevelThree.setTypeface(fontMedium);
        timerTvLevelThree=(TextView)findViewById(R.id.wait_timer_tv_level_three);
        timerTvLevelThree.setTypeface(fontMedium);
        backgroundLevelThree=(LinearLayout)findViewById(R.id.background);
        answerBackgroundLevelThree=(LinearLayout)findViewById(R.id.answer_background_level_three);
        sparkLayoutLevelThree=(LinearLayout)findViewById(R.id.spark_image_layout_level_three);
        answerAnimBgLevelThree=(LinearLayout)findViewById(R.id.answer_animation_bg_level_three);
        questionAnimBgTopLeftLevelThree=(LinearLayout)findViewById(R.id.question_animation_bg_top_left_level_three);
        questionAnimBgTopCenterLevelThree=(LinearLayout)findViewById(R.id.question_animation_bg_top_center_level_three);
        questionAnimBgTopRightLevelThree=(LinearLayout)findViewById(R.id.question_animation_bg_top_right_level_three);
        questionAnimBgBottomLeftLevelThree=(LinearLayout)findViewById(R.id.question_animation_bg_bottom_left_level_three);
        questionAnimBgBottomCenterLevelThree=(LinearLayout)findViewById(R.id.question_animation_bg_bottom_center_level_three);
        questionAnimBgBottomRightLevelThree=(LinearLayout)findViewById(R.id.question_animation_bg_bottom_right_level_three);

        questionBackgroundTopLeftLevelThree=(LinearLayout)findViewById(R.id.question_background_top_left_level_three);
        questionBackgroundTopCenterLevelThree=(LinearLayout)findViewById(R.id.question_background_top_center_level_three);
        questionBackgroundTopRightLevelThree=(LinearLayout)findViewById(R.id.question_background_top_right_level_three);

        questionBackgroundBottomLeftLevelThree=(LinearLayout)findViewById(R.id.question_background_bottom_left_level_three);
        questionBackgroundBottomCenterLevelThree=(LinearLayout)findViewById(R.id.question_background_bottom_center_level_three);
        questionBackgroundBottomRightLevelThree=(LinearLayout)findViewById(R.id.question_background_bottom_right_level_three);

        //----Set Touch Event-----
        answerBackgroundLevelThree.setOnTouchListener(this);
        questionBackgroundTopLeftLevelThree.setOnTouchListener(this);
        questionBackgroundTopCenterLevelThree.setOnTouchListener(this);
        questionBackgroundTopRightLevelThree.setOnTouchListener(this);

        questionBackgroundBottomLeftLevelThree.setOnTouchListener(this);
        questionBackgroundBottomCenterLevelThree.setOnTouchListener(this);
        questionBackgroundBottomRightLevelThree.setOnTouchListener(this);

        int level_three_top_left_tile_bg_color_value=R.color.wait_now_level_three_top_left_tile_bg_color;
        int level_three_top_left_tile_shadow_color_value=R.color.wait_now_level_three_top_left_tile_shadow_color;

        int level_three_top_center_tile_bg_color_value=R.color.wait_now_level_three_top_center_tile_bg_color;
        int level_three_top_center_tile_shadow_color_value=R.color.wait_now_level_three_top_center_tile_shadow_color;

        int level_three_top_right_tile_bg_color_value=R.color.wait_now_level_three_top_right_tile_bg_color;
        int level_three_top_right_tile_shadow_color_value=R.color.wait_now_level_three_top_right_tile_shadow_color;

        int level_three_bottom_left_tile_bg_color_value= R.color.wait_now_level_three_bottom_left_tile_bg_color;
        int level_three_bottom_left_tile_shadow_color_value= R.color.wait_now_level_three_bottom_left_tile_shadow_color;

        int level_three_bottom_center_tile_bg_color_value= R.color.wait_now_level_three_bottom_center_tile_bg_color;
        int level_three_bottom_center_tile_shadow_color_value= R.color.wait_now_level_three_bottom_center_tile_shadow_color;

        int level_three_bottom_right_tile_bg_color_value= R.color.wait_now_level_three_bottom_right_tile_bg_color;
        int level_three_bottom_right_tile_shadow_color_value= R.color.wait_now_level_three_bottom_right_tile_shadow_color;
        // Create a list of ColorTile objects
        List<ColorTile> colorTiles = new ArrayList<>();
        // Six color pairs, one per tile, are shuffled across the two rows below in the same
        // pick-and-remove way as level two.
        colorTiles.add(new ColorTile(level_three_top_left_tile_bg_color_value, level_three_top_left_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_top_center_tile_bg_color_value, level_three_top_center_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_top_right_tile_bg_color_value, level_three_top_right_tile_shadow_color_value));

        colorTiles.add(new ColorTile(level_three_bottom_left_tile_bg_color_value, level_three_bottom_left_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_bottom_center_tile_bg_color_value, level_three_bottom_center_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_bottom_right_tile_bg_color_value, level_three_bottom_right_tile_shadow_color_value));

      //-------------top-left---------------------
        levelThreeTile=pickRandomTile(colorTiles);
        // Top-left takes a random color from the six, and each later tile draws from what remains,
        // so all six colors appear exactly once.
        levelThreeTileColor=levelThreeTile.getBackgroundColor();
        tintTile(questionBackgroundTopLeftLevelThree,levelThreeTileColor,levelThreeTile.getShadowColor());
        questionBackgroundTopLeftLevelThree.setTag(levelThreeTileColor);
        colorTiles.remove(levelThreeTile);

        //---------top-center-----------------
        levelThreeTile=pickRandomTile(colorTiles);
        levelThreeTileColor=levelThreeTile.getBackgroundColor();
        tintTile(questionBackgroundTopCenterLevelThree,levelThreeTileColor,levelThreeTile.getShadowColor());
        questionBackgroundTopCenterLevelThree.setTag(levelThreeTileColor);
        colorTiles.remove(levelThreeTile);

        //------------top-right-------------------
        levelThreeTile=pickRandomTile(colorTiles);
        levelThreeTileColor=levelThreeTile.getBackgroundColor();
        tintTile(questionBackgroundTopRightLevelThree,levelThreeTileColor,levelThreeTile.getShadowColor());
        questionBackgroundTopRightLevelThree.setTag(levelThreeTileColor);
        colorTiles.remove(levelThreeTile);

        //-----------bottom-left----------------------
        levelThreeTile=pickRandomTile(colorTiles);
        levelThreeTileColor=levelThreeTile.getBackgroundColor();
        tintTile(questionBackgroundBottomLeftLevelThree,levelThreeTileColor,levelThreeTile.getShadowColor());
        questionBackgroundBottomLeftLevelThree.setTag(levelThreeTileColor);
        colorTiles.remove(levelThreeTile);

        //------------bottom-center-----------------------
        levelThreeTile=pickRandomTile(colorTiles);
        levelThreeTileColor=levelThreeTile.getBackgroundColor();
        tintTile(questionBackgroundBottomCenterLevelThree,levelThreeTileColor,levelThreeTile.getShadowColor());
        questionBackgroundBottomCenterLevelThree.setTag(levelThreeTileColor);
        colorTiles.remove(levelThreeTile);

        //------------bottom-right--------------------
        levelThreeTile=pickRandomTile(colorTiles);
        levelThreeTileColor=levelThreeTile.getBackgroundColor();
        tintTile(questionBackgroundBottomRightLevelThree,levelThreeTileColor,levelThreeTile.getShadowColor());
        questionBackgroundBottomRightLevelThree.setTag(levelThreeTileColor);
        colorTiles.remove(levelThreeTile);

        gameConfig=GameRegistry.getInstance().getWaitNowData();
        // Like level two, every level-three round reshuffles the six tiles.
        startLevelThreeRound();

    }

    private void startGame() {
        // Start time is recorded as epoch milliseconds and sent in the result as start_time.
        startTime = String.valueOf(System.currentTimeMillis());
        Log.d("StartTime>>>",startTime);
        // Back presses are ignored from here on.
        canExit=false;
        writeLog("----------------------New Game Started----------------------");
        // currentLevel starts as "first", so a fresh screen always opens level one.
        if (currentLevel.equals("first")){
            setupLevelOne();
        }
        gameTimerRunning = true;
        gameSeconds = 0;
        startGameTimer();
        // Clears any record left in the registry from an earlier game; finishGame stores this
        // game's record there just before submitting.
        GameRegistry.getInstance().setWaitNowListener(null);
    }

    //----------Drawable Implementation----------------

    private void applyHeaderColors() {
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.relative_layout_header);
        Drawable headerDrawable = headerView.getBackground();
        // The header background must be a layer drawable with header_bg and header_shadow layers;
        // each layer is tinted separately.
        LayerDrawable layeredDrawable = (LayerDrawable) headerDrawable;
        GradientDrawable layer1 = (GradientDrawable) layeredDrawable.findDrawableByLayerId(R.id.header_bg);
        layer1.setColorFilter(getResources().getColor(R.color.wait_now_header_bg_color), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable layer2 = (GradientDrawable) layeredDrawable.findDrawableByLayerId(R.id.header_shadow);
        layer2.setColorFilter(getResources().getColor(R.color.wait_now_header_shadow_color), PorterDuff.Mode.SRC_ATOP);
    }

    private void bindHeaderViews(){
        // Binds the header round counter, game timer and feedback icons that every level shares.
        roundNumberTv = (TextView)findViewById(R.id.number);
        TextView roundTv = (TextView)findViewById(R.id.round_tv);
        timerTv = (TextView)findViewById(R.id.timer_tv);
        correctIv = (ImageView)findViewById(R.id.correct_iv);
        wrongIv = (ImageView)findViewById(R.id.wrong_iv);
        timerTv.setTypeface(fontRegular);
        roundTv.setTypeface(fontRegular);
        roundNumberTv.setTypeface(fontRegular);
    }
    //------------handle-Level-one Result------------//

    private void handleLevelOneResult() {
        // Rounds before levelOneRounds stay in level one. An early touch shows a countdown before
        // the next round; a correct touch starts the next round right away.
        if (roundIndex<levelOneRounds){
            currentLevel="first";
            if (touchResultLevelOne.equals("early_touch")){
                showLevelOneEarly();

                waitSeconds=0;
                waitTimerRunning=true;
                startWaitTimer();

            }else if (touchResultLevelOne.equals("correct_touch")){
                // Level one rounds
                startLevelOneRound();

            }
        }else if (roundIndex==levelOneRounds){
            // On the last level-one round, an early touch shows the countdown in "first_to_second"
            // state so the countdown ends in level two, while a correct touch opens level two at
            // once.
            if (touchResultLevelOne.equals("early_touch")) {

                showLevelOneEarly();

                waitSeconds=0;
                waitTimerRunning=true;
                currentLevel="first_to_second";
                startWaitTimer();

            }else if (touchResultLevelOne.equals("correct_touch") ){
               // Correct Result
                currentLevel="second";
                setupLevelTwo();
            }
        }

    }
    //------------handle- Level Two Result -----------//
    private void handleLevelTwoResult() {
        // Within level two, a correct touch reshuffles and starts another level-two round, and
        // early or wrong touches show the level-two countdown. With 10 trials this covers
        // roundIndex 3 to 5.
        if (roundIndex>=levelOneRounds && roundIndex<(levelOneRounds+roundsLevelTwo)){
            currentLevel="second";
            if (touchResultLevelTwo.equals("correct_touch")){
                // Correct Result
                setupLevelTwo();

            }else if (touchResultLevelTwo.equals("early_touch")) {
                handleLevelTwoMistake("early");

            }else if (touchResultLevelTwo.equals("wrong_touch")) {
                //Wrong Result
                handleLevelTwoMistake("wrong");
            }
        }else if (roundIndex==levelOneRounds+roundsLevelTwo){
            // At the last level-two round, a correct touch opens level three. Early or wrong go
            // through handleLevelThreeMistake, whose countdown ends in level three.
            if (touchResultLevelTwo.equals("correct_touch")){
                // Correct Result
                currentLevel="third";
                setupLevelThree();

            }else if (touchResultLevelTwo.equals("early_touch")) {
                handleLevelThreeMistake("early");

            }else if (touchResultLevelTwo.equals("wrong_touch")) {
                //Wrong Result
                handleLevelThreeMistake("wrong");
            }
        }
    }
    //------------handle- Level Three Result -----------//
    private void handleLevelThreeResult() {
       // Level-three rounds repeat with a fresh shuffle on a correct touch. Early or wrong touches
       // go through handleLevelTwoMistake, which picks the level-three message because
       // currentLevel is "third".
       if (roundIndex>=levelOneRounds+roundsLevelTwo && roundIndex<gameConfig.getTrials()) {
            currentLevel="third";
            if (touchResultLevelThree.equals("correct_touch")) {
                // Correct Result
                setupLevelThree();
            } else if (touchResultLevelThree.equals("early_touch")) {
                handleLevelTwoMistake("early");

            } else if (touchResultLevelThree.equals("wrong_touch")) {
                //Wrong Result
                handleLevelTwoMistake("wrong");
            }

        }else if (roundIndex==gameConfig.getTrials()){
           finishGame();
       }
    }

//-----------handle no-touch Result------------//

    private void handleTimeoutResult() {
        // A missed touch skips the countdown and starts the next round at once. In level one the
        // round restarts only if the color had been revealed, which is the only time the color
        // timer can expire. On the last level-one index the next branch opens level two.
        if (roundIndex<levelOneRounds){
            currentLevel="first";
            if (centerTargetActive){
                startLevelOneRound();
            }
        }else if (roundIndex>=levelOneRounds && roundIndex<levelOneRounds+roundsLevelTwo){
            currentLevel="second";
            setupLevelTwo();
        }else if (roundIndex>=levelOneRounds+roundsLevelTwo && roundIndex<gameConfig.getTrials()){
            currentLevel="third";
            setupLevelThree();
        }
        else if (roundIndex==gameConfig.getTrials()){
            finishGame();

        }
    }

    //-----------handle-Level-two-Early- And Wrong Touch-----------//
    private void handleLevelTwoMistake(String value) {
        // Starts a countdown and shows the early or wrong message on whichever level currentLevel
        // names. The countdown's first tick comes a second later, after the message is shown.
        waitSeconds=0;
        waitTimerRunning = true;

        startWaitTimer();
        if (value.equals("early")){
            if (currentLevel.equals("second")) {
                showLevelTwoFeedback("You touched early!!!");
            }else if (currentLevel.equals("third")){
                showLevelThreeFeedback("You touched early!!!");
            }

        }else {
            if (currentLevel.equals("second")) {
                showLevelTwoFeedback("Wrong Color!!!");
            }else if (currentLevel.equals("third")){
                showLevelThreeFeedback("Wrong Color!!!");
            }

        }
    }
    //-----------handle-Level-three-Early- And Wrong Touch-----------//
    private void handleLevelThreeMistake(String value) {
        // Used at the last level-two round. Setting "second_to_third" keeps the countdown on the
        // level-two views, and at zero it opens level three because roundIndex equals
        // levelOneRounds plus roundsLevelTwo.
        waitSeconds=0;
        waitTimerRunning = true;
        currentLevel="second_to_third";
        startWaitTimer();
        if (value.equals("early")){
            showLevelTwoFeedback("You touched early!!!");

        }else {
            showLevelTwoFeedback("Wrong Color!!!");
        }
    }


//-----------Show-Level-one-Early Touch-----------//
private void showLevelOneEarly() {
    // Cancelling pending handler work first keeps a scheduled color reveal from appearing after an
    // early touch.
    handler.removeCallbacksAndMessages(null);
    roundEnded = true;
    leftTargetActive=false;
    centerTargetActive=false;
    rightTargetActive=false;
    levelTwoOrThreeActive =false;
    sparkLayoutLevelOne.setBackgroundResource(0);
    // The answer area takes the early/wrong wait color, and all target flags are cleared, so a
    // later timeout check finds no active target.
    answerBackgroundLevelOne.getBackground().setColorFilter(getResources().getColor(R.color.wait_now_early_wrong_touch_wait_screen_color), PorterDuff.Mode.SRC_ATOP);
    waitTvLevelOne.setText("You touched early!!!");
}
//-----------Show-Level-two-Early- And Wrong Touch-----------//
    private void showLevelTwoFeedback(String value) {
        // Same as showLevelOneEarly for level two, with the message passed in: it cancels any
        // pending reveal, clears targets and marks the round ended for the countdown.
        handler.removeCallbacksAndMessages(null);
        roundEnded = true;
        leftTargetActive=false;
        centerTargetActive=false;
        rightTargetActive=false;
        levelTwoOrThreeActive =false;
        sparkLayoutLevelTwo.setBackgroundResource(0);
        answerBackgroundLevelTwo.getBackground().setColorFilter(getResources().getColor(R.color.wait_now_early_wrong_touch_wait_screen_color), PorterDuff.Mode.SRC_ATOP);
        waitTvLevelTwo.setText(value);
    }
//-----------Show-Level-three-Early- And Wrong Touch-----------//

    private void showLevelThreeFeedback(String value) {
        // Level three also clears the three bottom-row flags, since its targets can be any of six
        // tiles.
        handler.removeCallbacksAndMessages(null);
        roundEnded = true;
        leftTargetActive=false;
        centerTargetActive=false;
        rightTargetActive=false;
        levelTwoOrThreeActive =false;
        bottomLeftTargetActive=false;
        bottomCenterTargetActive=false;
        bottomRightTargetActive=false;
        sparkLayoutLevelThree.setBackgroundResource(0);
        answerBackgroundLevelThree.getBackground().setColorFilter(getResources().getColor(R.color.wait_now_early_wrong_touch_wait_screen_color), PorterDuff.Mode.SRC_ATOP);
        waitTvLevelThree.setText(value);
    }
//------------Start-Level-one-Round------------//
private void startLevelOneRound(){
    // Opens a level-one round in the waiting phase: leftTargetActive marks "before the color", so
    // a tap now is early.
    levelTimerRunning=true;
    enableTouch();
    timerTvLevelOne.setText("");
    questionBackgroundLevelOne.setOnTouchListener(this);
    // Incremented before any scoring, so record and header both see this round's number.
    roundIndex++;
    leftTargetActive=true;
    roundEnded = false;
    centerTargetActive=false;
    rightTargetActive=false;
    levelTwoOrThreeActive=false;

    // The delay is drawn fresh each round between the config's move and max speed and is used as a
    // millisecond handler delay.
    colorDelayMillis = randomClock.nextRandomInt(gameConfig.getMoveSpeed(),gameConfig.getMaxSpeed());
     // The drawn delay is kept per round and later written as color_appearing_time.
     roundResults.addSeconds(colorDelayMillis);
    // Resets the answer area to the neutral wait color before the reveal.
    answerBackgroundLevelOne.getBackground().setColorFilter(getResources().getColor(R.color.wait_now_answer_bg), PorterDuff.Mode.SRC_ATOP);
    sparkLayoutLevelOne.setBackgroundResource(R.drawable.wait_now_spark_icon);
    roundNumberTv.setText(String.valueOf(roundIndex));
    correctIv.setVisibility(View.GONE);
    wrongIv.setVisibility(View.GONE);
    waitTvLevelOne.setText("Wait for the Color...");
    // The reveal runs on the UI thread after the random delay; an early touch cancels it through
    // handler.removeCallbacksAndMessages.
    handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            // The color is shown before the target timestamp is taken, so reaction time is
            // measured from the moment the UI changes.
            showLevelOneTapNow();
            targetTimeNanos = randomClock.elapsedRealtimeNanos();
            colorShownMillis=System.currentTimeMillis();
            // The color timer starts with the reveal, so the blink at 3 s and timeout at 5 s count
            // from the color's appearance.
            startColorTimer();
            playRippleAnimation(answerAnimBgLevelOne,"1","answer");
        }
    }, colorDelayMillis);

    }

    /**
     * Switches level one from waiting to target: centerTargetActive now makes a tap correct and
     * lets a timeout be recorded.
     */
    private void showLevelOneTapNow(){
        levelTwoOrThreeActive=false;
        leftTargetActive=false;
        roundEnded=false;
        centerTargetActive=true;
        rightTargetActive=false;
        sparkLayoutLevelOne.setBackgroundResource(0);
        answerBackgroundLevelOne.getBackground().setColorFilter(getResources().getColor(R.color.wait_now_level_one_tile_bg_color),PorterDuff.Mode.SRC_ATOP);
        waitTvLevelOne.setText("Tap Now!!!");

    }
    private void showLevelTwoTapNow(){
        // Draws one of the three level-two colors at random for the answer; which tile carries
        // that color depends on the shuffle done in setupLevelTwo.
        List<ColorTile> colorTiles=new ArrayList<>();
        int level_two_left_tile_bg_color_value=R.color.wait_now_level_two_left_tile_bg_color;
        int level_two_left_tile_shadow_color_value=R.color.wait_now_level_two_left_tile_shadow_color;

        int level_two_center_tile_bg_color_value=R.color.wait_now_level_two_center_tile_bg_color;
        int level_two_center_tile_shadow_color_value=R.color.wait_now_level_two_center_tile_shadow_color;

        int level_two_right_tile_bg_color_value=R.color.wait_now_level_two_right_tile_bg_color;
        int level_two_right_tile_shadow_color_value=R.color.wait_now_level_two_right_tile_shadow_color;

        colorTiles.add(new ColorTile(level_two_left_tile_bg_color_value, level_two_left_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_two_center_tile_bg_color_value, level_two_center_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_two_right_tile_bg_color_value, level_two_right_tile_shadow_color_value));

        levelTwoTile=pickRandomTile(colorTiles);
        levelTwoTileTag=levelTwoTile.getBackgroundColor();
        sparkLayoutLevelTwo.setBackgroundResource(0);
        answerBackgroundLevelTwo.getBackground().setColorFilter(getResources().getColor(levelTwoTileTag),PorterDuff.Mode.SRC_ATOP);
        // The answer's tag replaces wait_now_answer_bg with the target color id, which is how
        // onTouch tells a revealed round from an early touch.
        answerBackgroundLevelTwo.setTag(levelTwoTileTag);

        // The direction flag names the target color. Tap scoring compares tags instead, but
        // recordNoTouchResult and finishGame read these flags.
        if (R.color.wait_now_level_two_left_tile_bg_color==levelTwoTileTag){
            levelTwoOrThreeActive=false;
            leftTargetActive=true;
            centerTargetActive=false;
            rightTargetActive=false;
            waitTvLevelTwo.setText("Tap Now!!!");
        }else if (R.color.wait_now_level_two_center_tile_bg_color==levelTwoTileTag){
            levelTwoOrThreeActive=false;
            leftTargetActive=false;
            centerTargetActive=true;
            rightTargetActive=false;
            waitTvLevelTwo.setText("Tap Now!!!");
        }else if (R.color.wait_now_level_two_right_tile_bg_color==levelTwoTileTag){
            levelTwoOrThreeActive=false;
            leftTargetActive=false;
            centerTargetActive=false;
            rightTargetActive=true;
            waitTvLevelTwo.setText("Tap Now!!!");
        }

    }
    private void showLevelThreeTapNow(){
        // Picks one of six level-three colors for the answer; tile placement comes from
        // setupLevelThree's shuffle.
        List<ColorTile> colorTiles=new ArrayList<>();
        int level_three_top_left_tile_bg_color_value=R.color.wait_now_level_three_top_left_tile_bg_color;
        int level_three_top_left_tile_shadow_color_value=R.color.wait_now_level_three_top_left_tile_shadow_color;

        int level_three_top_center_tile_bg_color_value=R.color.wait_now_level_three_top_center_tile_bg_color;
        int level_three_top_center_tile_shadow_color_value=R.color.wait_now_level_three_top_center_tile_shadow_color;

        int level_three_top_right_tile_bg_color_value=R.color.wait_now_level_three_top_right_tile_bg_color;
        int level_three_top_right_tile_shadow_color_value=R.color.wait_now_level_three_top_right_tile_shadow_color;

        int level_three_bottom_left_tile_bg_color_value= R.color.wait_now_level_three_bottom_left_tile_bg_color;
        int level_three_bottom_left_tile_shadow_color_value= R.color.wait_now_level_three_bottom_left_tile_shadow_color;

        int level_three_bottom_center_tile_bg_color_value= R.color.wait_now_level_three_bottom_center_tile_bg_color;
        int level_three_bottom_center_tile_shadow_color_value= R.color.wait_now_level_three_bottom_center_tile_shadow_color;

        int level_three_bottom_right_tile_bg_color_value= R.color.wait_now_level_three_bottom_right_tile_bg_color;
        int level_three_bottom_right_tile_shadow_color_value= R.color.wait_now_level_three_bottom_right_tile_shadow_color;

        colorTiles.add(new ColorTile(level_three_top_left_tile_bg_color_value, level_three_top_left_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_top_center_tile_bg_color_value, level_three_top_center_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_top_right_tile_bg_color_value, level_three_top_right_tile_shadow_color_value));

        colorTiles.add(new ColorTile(level_three_bottom_left_tile_bg_color_value, level_three_bottom_left_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_bottom_center_tile_bg_color_value, level_three_bottom_center_tile_shadow_color_value));
        colorTiles.add(new ColorTile(level_three_bottom_right_tile_bg_color_value, level_three_bottom_right_tile_shadow_color_value));

        levelThreeTile=pickRandomTile(colorTiles);
        levelThreeTileColor=levelThreeTile.getBackgroundColor();
        sparkLayoutLevelThree.setBackgroundResource(0);
        answerBackgroundLevelThree.getBackground().setColorFilter(getResources().getColor(levelThreeTileColor),PorterDuff.Mode.SRC_ATOP);
        // Tagging the answer with the color id lets onTouch match it against the touched tile's
        // tag.
        answerBackgroundLevelThree.setTag(levelThreeTileColor);

        // Exactly one of the six flags is set for the chosen color, so a timeout after the reveal
        // finds an active target.
        if (R.color.wait_now_level_three_top_left_tile_bg_color==levelThreeTileColor){
            levelTwoOrThreeActive=false;
            leftTargetActive=true;
            centerTargetActive=false;
            rightTargetActive=false;

            bottomLeftTargetActive=false;
            bottomCenterTargetActive=false;
            bottomRightTargetActive=false;
            waitTvLevelThree.setText("Tap Now!!!");
        }else if (R.color.wait_now_level_three_top_center_tile_bg_color==levelThreeTileColor){
            levelTwoOrThreeActive=false;
            leftTargetActive=false;
            centerTargetActive=true;
            rightTargetActive=false;

            bottomLeftTargetActive=false;
            bottomCenterTargetActive=false;
            bottomRightTargetActive=false;

            waitTvLevelThree.setText("Tap Now!!!");
        }else if (R.color.wait_now_level_three_top_right_tile_bg_color==levelThreeTileColor){
            levelTwoOrThreeActive=false;
            leftTargetActive=false;
            centerTargetActive=false;
            rightTargetActive=true;

            bottomLeftTargetActive=false;
            bottomCenterTargetActive=false;
            bottomRightTargetActive=false;

            waitTvLevelThree.setText("Tap Now!!!");
        }
        else if (R.color.wait_now_level_three_bottom_left_tile_bg_color==levelThreeTileColor){
            levelTwoOrThreeActive=false;
            leftTargetActive=false;
            centerTargetActive=false;
            rightTargetActive=false;

            bottomLeftTargetActive=true;
            bottomCenterTargetActive=false;
            bottomRightTargetActive=false;

            waitTvLevelThree.setText("Tap Now!!!");
        }
        else if (R.color.wait_now_level_three_bottom_center_tile_bg_color==levelThreeTileColor){
            levelTwoOrThreeActive=false;
            leftTargetActive=false;
            centerTargetActive=false;
            rightTargetActive=false;

            bottomLeftTargetActive=false;
            bottomCenterTargetActive=true;
            bottomRightTargetActive=false;

            waitTvLevelThree.setText("Tap Now!!!");
        }
        else if (R.color.wait_now_level_three_bottom_right_tile_bg_color==levelThreeTileColor){
            levelTwoOrThreeActive=false;
            leftTargetActive=false;
            centerTargetActive=false;
            rightTargetActive=false;

            bottomLeftTargetActive=false;
            bottomCenterTargetActive=false;
            bottomRightTargetActive=true;

            waitTvLevelThree.setText("Tap Now!!!");
        }

    }
    //------------Start-Level-two-Round------------//
    private void startLevelTwoRound(){
        // Opens a level-two round in the waiting phase with every target flag cleared.
        enableTouch();
        timerTvLevelTwo.setText("");
        roundIndex++;
        levelTwoOrThreeActive=true;
        leftTargetActive=false;
        centerTargetActive=false;
        rightTargetActive=false;
        roundEnded = false;
        colorDelayTwoMillis  = randomClock.nextRandomInt(gameConfig.getMoveSpeed(),gameConfig.getMaxSpeed());
        roundResults.addSeconds(colorDelayTwoMillis);
        answerBackgroundLevelTwo.getBackground().setColorFilter(getResources().getColor(R.color.wait_now_answer_bg), PorterDuff.Mode.SRC_ATOP);
        // The neutral tag is what onTouch checks to label a touch before the reveal as early.
        answerBackgroundLevelTwo.setTag(R.color.wait_now_answer_bg);
        sparkLayoutLevelTwo.setBackgroundResource(R.drawable.wait_now_spark_icon);
        roundNumberTv.setText(String.valueOf(roundIndex));
        correctIv.setVisibility(View.GONE);
        wrongIv.setVisibility(View.GONE);
        waitTvLevelTwo.setText("Wait for the Color...");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLevelTwoTapNow();
                targetTimeNanos = randomClock.elapsedRealtimeNanos();
                colorShownMillis=System.currentTimeMillis();
                startColorTimer();
                playRippleAnimation(answerAnimBgLevelTwo,"2","answer");
            }
        }, colorDelayTwoMillis);
    }
    //------------Start-Level-three-Round------------//
    private void startLevelThreeRound(){
        // Level-three version of the round start, also clearing the bottom-row flags.
        enableTouch();
        timerTvLevelThree.setText("");
        roundIndex++;
        levelTwoOrThreeActive=true;
        leftTargetActive=false;
        centerTargetActive=false;
        rightTargetActive=false;
        bottomLeftTargetActive=false;
        bottomCenterTargetActive=false;
        bottomRightTargetActive=false;
        roundEnded = false;
        colorDelayTwoMillis  = randomClock.nextRandomInt(gameConfig.getMoveSpeed(),gameConfig.getMaxSpeed());
        roundResults.addSeconds(colorDelayTwoMillis);
        answerBackgroundLevelThree.getBackground().setColorFilter(getResources().getColor(R.color.wait_now_answer_bg), PorterDuff.Mode.SRC_ATOP);
        answerBackgroundLevelThree.setTag(R.color.wait_now_answer_bg);
        sparkLayoutLevelThree.setBackgroundResource(R.drawable.wait_now_spark_icon);
        roundNumberTv.setText(String.valueOf(roundIndex));
        correctIv.setVisibility(View.GONE);
        wrongIv.setVisibility(View.GONE);
        waitTvLevelThree.setText("Wait for the Color...");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLevelThreeTapNow();
                targetTimeNanos = randomClock.elapsedRealtimeNanos();
                colorShownMillis=System.currentTimeMillis();
                startColorTimer();
                playRippleAnimation(answerAnimBgLevelThree,"3","answer");
            }
        }, colorDelayTwoMillis);
    }
    //------------Record Result------------//

    private void recordLevelOneResult() {
        // A correct touch stores the measured reaction in nanoseconds as both duration and time.
        if(touchResultLevelOne.equals("correct_touch")){
            roundResults.addDuration((double)(touchTimeNanos-targetTimeNanos));
            roundResults.addTime(touchTimeNanos-targetTimeNanos);
            roundResults.addWaitTime(colorShownMillis);
            roundResults.addReactionTime(touchMillis);
            roundResults.addCorrect(true);
            roundResults.addAnswer(currentLevel);
            resultKey="one";
            showTouchFeedback(correctIv);
        }else if(touchResultLevelOne.equals("early_touch")){
            // An early touch is charged the initial delay as a penalty and stores time 0. For
            // example, an initial delay of 2 stores 2e9 ns as duration, and submitGameResult
            // labels the round early_touch because its time is 0.
            double penaltyNanos=gameConfig.getInitialDelay()*1e9;
            roundResults.addDuration(penaltyNanos);
            roundResults.addTime(Long.valueOf(0));
            roundResults.addWaitTime(colorShownMillis);
            roundResults.addReactionTime(touchMillis);
            roundResults.addCorrect(false);
            roundResults.addAnswer(currentLevel);
            resultKey="one";
            showTouchFeedback(wrongIv);
        }

    }


    private void recordLevelTwoResult() {
        if(touchResultLevelTwo.equals("correct_touch")){
            roundResults.addDuration((double)(touchTimeNanos-targetTimeNanos));
            roundResults.addTime(touchTimeNanos-targetTimeNanos);
            roundResults.addWaitTime(colorShownMillis);
            roundResults.addReactionTime(touchMillis);
            roundResults.addCorrect(true);
            roundResults.addAnswer(currentLevel);
            resultKey="two";
            showTouchFeedback(correctIv);
        }else if(touchResultLevelTwo.equals("early_touch") || touchResultLevelTwo.equals("wrong_touch")){
            // Early and wrong touches share the initial-delay penalty in duration. Their time
            // differs: 0 for early, the real elapsed nanoseconds for wrong. That difference is
            // what lets submitGameResult tell them apart.
            double penaltyNanos=gameConfig.getInitialDelay()*1e9;
            roundResults.addDuration(penaltyNanos);
            if (touchResultLevelTwo.equals("early_touch")){
                roundResults.addTime(Long.valueOf(0));
            }else if (touchResultLevelTwo.equals("wrong_touch")){
                roundResults.addTime(touchTimeNanos-targetTimeNanos);
            }
            roundResults.addWaitTime(colorShownMillis);
            roundResults.addReactionTime(touchMillis);
            roundResults.addCorrect(false);
            roundResults.addAnswer(currentLevel);
            resultKey="two";
            showTouchFeedback(wrongIv);
        }

    }
    private void recordLevelThreeResult() {
        // Same recording rules as level two, tagged with resultKey "three".
        if(touchResultLevelThree.equals("correct_touch")){
            roundResults.addDuration((double)(touchTimeNanos-targetTimeNanos));
            roundResults.addTime(touchTimeNanos-targetTimeNanos);
            roundResults.addWaitTime(colorShownMillis);
            roundResults.addReactionTime(touchMillis);
            roundResults.addCorrect(true);
            roundResults.addAnswer(currentLevel);
            resultKey="three";
            showTouchFeedback(correctIv);
        }else if(touchResultLevelThree.equals("early_touch") || touchResultLevelThree.equals("wrong_touch")){
            double penaltyNanos=gameConfig.getInitialDelay()*1e9;
            roundResults.addDuration(penaltyNanos);
            if (touchResultLevelThree.equals("early_touch")){
                roundResults.addTime(Long.valueOf(0));
            }else if (touchResultLevelThree.equals("wrong_touch")){
                roundResults.addTime(touchTimeNanos-targetTimeNanos);
            }
            roundResults.addWaitTime(colorShownMillis);
            roundResults.addReactionTime(touchMillis);
            roundResults.addCorrect(false);
            roundResults.addAnswer(currentLevel);
            resultKey="three";
            showTouchFeedback(wrongIv);

        }
    }

    private void recordNoTouchResult() {
        // A timeout is only recorded while some target flag is set, that is, after a reveal.
        if (centerTargetActive||leftTargetActive||rightTargetActive||bottomLeftTargetActive||bottomCenterTargetActive||bottomRightTargetActive){
            // Sound
            SoundManager.getInstance(context).stopNoTouchSound();

            // A missed touch is charged the extended delay as duration. Its time is the base delay
            // in nanoseconds, which submitGameResult compares against to label no_touch.
            double penaltyNanos=gameConfig.getExtendedDelay()*1e9;
            roundResults.addDuration(penaltyNanos);
            roundResults.addTime(Long.valueOf((long) gameConfig.getBaseDelay()*1000000000L));
            roundResults.addWaitTime(colorShownMillis);
            roundResults.addReactionTime(touchMillis);
            roundResults.addCorrect(false);
            roundResults.addAnswer(currentLevel);
            resultKey="no_touch";
            showTouchFeedback(wrongIv);
        }
    }


    private void finishGame() {
        if (gameRunning){
            // leftTargetActive still set means a level-one round is waiting, or a level-two or
            // level-three round's target is the left tile. The early screen is shown first, which
            // also cancels pending handler work, and submission is posted 100 ms later.
            if (leftTargetActive){
                showLevelOneEarly();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gameSeconds=0;
                        stopGameTimer();
                        // The record is passed through GameRegistry; submitGameResult reads it
                        // back from there.
                        GameRegistry.getInstance().setWaitNowListener(roundResults);
                        submitGameResult();
                        gameRunning=false;
                    }
                }, 100);

            }else {

                gameSeconds=0;
                stopGameTimer();
                GameRegistry.getInstance().setWaitNowListener(roundResults);
                submitGameResult();
                gameRunning=false;
            }
        }
    }

    private void submitGameResult(){
        try {
            JSONObject gameObject = new JSONObject();
            gameObject.put("sessionId", sessionToken);
            gameObject.put("gameName",gameName);
            gameObject.put("packageName", getClass().getName());
            JSONArray resultArray = new JSONArray();
            double total = 0;
            // Reads the record stored by finishGame; the lists are read by the same index i, so
            // they are assumed to have one entry per round.
            WaitRecord recordDetail=GameRegistry.getInstance().getWaitNowListener();
             ArrayList<Double> numberList=recordDetail.getDurations();
             ArrayList<Long> timeList=recordDetail.getTimes();
             ArrayList<Boolean> correctList=recordDetail.getCorrectFlags();
             ArrayList<String> answerList=recordDetail.getAnswers();
             ArrayList<Double> secondsList=recordDetail.getSeconds();
             ArrayList<Long> waitTimeList=recordDetail.getWaitTimes();
             ArrayList<Long> reactionTime=recordDetail.getReactionTimes();

            // One JSON object per recorded round, numbered from 1, plus a running total of the
            // durations.
            for (int i = 0; i < numberList.size(); i++) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("round_no", i+1);
                // result is the scored duration including penalties, and reaction_time is the raw
                // time value, both turned into seconds text by TimeConverter.
                resultObject.put("result", TimeConverter.nanosToSecondsString(numberList.get(i).doubleValue()));
                resultObject.put("reaction_time", TimeConverter.nanosToSecondsString(timeList.get(i).longValue()));
                resultObject.put("color_appearing_time", secondsList.get(i));
                resultObject.put("round_end_time", reactionTime.get(i));
                if (correctList.get(i)){
                    resultObject.put("status","Right");
                    resultObject.put("action", "correct_touch");
                    resultObject.put("round_start_time",waitTimeList.get(i));
                }else {
                    resultObject.put("status","Wrong");

                    // Wrong rounds are labelled from their time value. A value equal to the base
                    // delay in nanoseconds means no_touch, 0 means early_touch with
                    // round_start_time "0", and anything else means wrong_touch.
                    if (timeList.get(i)==gameConfig.getBaseDelay()*1e9){
                        resultObject.put("action", "no_touch");
                        resultObject.put("round_start_time",waitTimeList.get(i));
                    }else if (timeList.get(i)==0){
                        resultObject.put("action", "early_touch");
                        resultObject.put("round_start_time","0");
                    }else {
                        resultObject.put("action", "wrong_touch");
                        resultObject.put("round_start_time",waitTimeList.get(i));
                    }

                }
                // The level name stored with each round maps to 1, 2 or 3.
                if (answerList.get(i).equals("first")){
                    resultObject.put("level",1);
                }else if (answerList.get(i).equals("second")){
                    resultObject.put("level",2);
                }else if (answerList.get(i).equals("third")){
                    resultObject.put("level",3);
                }
                resultArray.put(resultObject);
                // The total sums every duration in nanoseconds, penalties included, and feeds both
                // the average and the score.
                total += numberList.get(i);

                writeLog(answerList.get(i)+">>>>"+(TimeConverter.nanosToSecondsString(timeList.get(i).longValue()))+" sec>>>>"+TimeConverter.nanosToSecondsString(numberList.get(i).doubleValue())+" sec>>>>"+correctList.get(i));
            }
            gameObject.put("gameResult", resultArray);
            // Average duration per round; with no rounds, Java double division gives 0.0 / 0,
            // which is NaN.
            String average = TimeConverter.nanosToSecondsString(total / numberList.size());
            gameObject.put("time_round",gameConfig.getTrials()+" rounds");
            //------------Thumbnail image Url------------//
            gameObject.put("thumbnail_small", thumbnailSmall);
            //----------End Time---------------------------//
            endTime=String.valueOf(System.currentTimeMillis());
            Log.d("EndTime>>>", endTime);
            gameObject.put("start_time",startTime);
            gameObject.put("end_time",endTime);
            writeLog("");
            writeLog("Your Total Average : "+average);
            writeLog("");
            writeLog("Your Total : "+TimeConverter.nanosToSecondsString(total));
            writeLog("");
            //-------------Score-------------------
            maxScore=gameConfig.getTrials()*60;
            // Score is maxScore divided by the total in seconds, minus computeMinusFactor. For
            // example, 10 trials give 600, a 4-second total gives 150, and an extended delay of 5
            // subtracts 12, leaving 138.
            writeLog("Your Score : "+TimeConverter.formatSixDecimals((maxScore/ Double.valueOf(TimeConverter.nanosToSecondsString(total)))-computeMinusFactor()));
            gameObject.put("finalScore",TimeConverter.formatSixDecimals((maxScore/ Double.valueOf(TimeConverter.nanosToSecondsString(total)))-computeMinusFactor()));

            writeLog("");
            // Releases the keep-screen-on flag set in onCreate before leaving.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Intent intent=new Intent();
            intent.putExtra("result", "Wait now");
            intent.putExtra("gameJson", gameObject.toString());
            // Returns the JSON to the caller with result code 1 and closes the screen; a
            // JSONException skips this and leaves the screen open.
            setResult(1, intent);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
//------------Show Feedback------------//
   public void showTouchFeedback(ImageView iconView) {
       // start blink timer state
       BlinkTimer.getInstance().setRunning(true);
       // The blink count is reset before the timer starts, so each feedback blink starts from
       // zero.
       BlinkTimer.getInstance().setBlinkCount(0);
       //stop no touch sound
       SoundManager.getInstance(context).stopNoTouchSound();
        // Icons are told apart by view id. Anything other than correctIv is treated as a wrong
        // result.
        if (iconView.getId() == correctIv.getId()) {
            correctIv.setVisibility(View.VISIBLE);
            // Sound
            SoundManager.getInstance(context).playRight();
        } else {
            wrongIv.setVisibility(View.VISIBLE);
            // Sound
            SoundManager.getInstance(context).playWrong();
            // Wrong and early touches vibrate briefly; a timeout only plays the wrong sound.
            if (!resultKey.equals("no_touch")){
                SoundManager.getInstance(context).vibrate2(50L);
            }
        }

       // This activity is handed over as the callback, so the round continues in onBlinkComplete.
       BlinkTimer.getInstance().start(this, iconView);
    }


//---------Ripple Animation------------------
   public void playRippleAnimation(final LinearLayout linearLayout, final String levelType, final String category){

            // Answer reveals share one ripple, while tile touches use a per-level ripple chosen by
            // levelType; any levelType other than "1" or "2" gets the level-three one.
            if (category.equals("answer")){
                rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_for_answer);
            }else {
                if (levelType.equals("1")){
                    rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_level_one_ques);
                }else if (levelType.equals("2")){
                    rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_level_two_ques);
                }else {
                    rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_now_ripple_effect_level_three_ques);
                }
            }

        // The ripple background is added only for the animation's run and removed at its end,
        // leaving the layout without a background afterwards.
        rippleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                linearLayout.setBackgroundResource(R.drawable.ripple_effect_animation_bg);
                linearLayout.getBackground().setColorFilter(getResources().getColor(R.color.ripple_effect_animation_color), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayout.setBackgroundResource(0);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
            linearLayout.startAnimation(rippleAnimation);

    }

//---------no touch blink animation------------------
    public void blinkLevelBorder(String levelType){
     // Sound
    SoundManager.getInstance(context).startNoTouchSound();
    // The warning blink fades between 10 and 80 percent opacity every 550 ms, reversing forever
    // until a tap or timeout calls clearAnimation.
    Animation animationBlink = new AlphaAnimation(0.10f, 0.80f);
    animationBlink.setDuration(550); // animation duration 550 ms
    animationBlink.setRepeatMode(Animation.REVERSE);
    animationBlink.setRepeatCount(Animation.INFINITE);
    if (levelType.equals("level_1")){
                backgroundLevelOne.setBackgroundResource(R.drawable.no_touch_gradient_border);
                backgroundLevelOne.startAnimation(animationBlink);
            }else if (levelType.equals("level_2")){
                backgroundLevelTwo.setBackgroundResource(R.drawable.no_touch_gradient_border);
                backgroundLevelTwo.startAnimation(animationBlink);
            }else if (levelType.equals("level_3")){
                backgroundLevelThree.setBackgroundResource(R.drawable.no_touch_gradient_border);
                backgroundLevelThree.startAnimation(animationBlink);
            }
    }

   // --------Pick Random Tile-----------
    public static ColorTile pickRandomTile(List<ColorTile> tiles) {
        // Picks a uniformly random element; an empty list makes nextInt(0) throw
        // IllegalArgumentException, so callers stop picking once their list is empty.
        Random random = new Random();
        return tiles.get(random.nextInt(tiles.size()));
    }

   //----------Tint Linear Layout--------//
    private void tintTile(LinearLayout linearLayout, int bgColor, int shadowColor){

        // The tile background must be a layer drawable with tile_bg and tile_shadow layers;
        // bgColor and shadowColor are color resource ids resolved through getColor.
        LayerDrawable drawable= (LayerDrawable) linearLayout.getBackground();
        GradientDrawable background=(GradientDrawable)drawable.findDrawableByLayerId(R.id.tile_bg);
        background.setColorFilter(getResources().getColor(bgColor), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable shadow=(GradientDrawable)drawable.findDrawableByLayerId(R.id.tile_shadow);
        shadow.setColorFilter(getResources().getColor(shadowColor), PorterDuff.Mode.SRC_ATOP);
    }

    //-----------Touch Control-----------

    /* Disable touch. */
    public void disableTouch() {
        // Blocks further taps in onTouch; used by the timeout so a tap cannot follow a recorded
        // miss.
        touchEnabled = false;
    }
    /* Enable touch. */
    public void enableTouch() {
        // Reopens taps at the start of every round.
        touchEnabled = true;
    }


}
