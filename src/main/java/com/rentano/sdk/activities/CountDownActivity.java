/*
 * Runs a countdown screen and then launches queued game activities one at a time, collecting each
 * game's JSON result and returning them together once the queue is empty. onCreate builds the
 * queue from the launching intent: a stored tournament list, or a single practice game otherwise.
 * onResume then shows the head game's info and starts the countdown, directly for a tournament or
 * after a game-details request for practice. Tournament mode plays a chained 5-to-1 slide
 * animation, while practice mode runs a timer whose ticks show seconds and launch the game at
 * zero. Each launch removes the queue head, and onActivityResult finishes with all results when it
 * finds the queue empty.
 */
package com.rentano.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.games.comman.SoundManager;
import com.rentano.sdk.R;
import com.rentano.sdk.countdown.LinearTimerView;
import com.rentano.sdk.countdown.CountdownTimer;
import com.rentano.sdk.utils.ApiJsonRequest;
import com.rentano.sdk.utils.AppUrlConfig;
import com.rentano.sdk.utils.AppUtils;
import com.rentano.sdk.utils.NetworkManager;
import com.rentano.sdk.utils.SessionData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CountdownTimer.Listener so that the timer built in onCreate calls back into onTick
 * and onCountdownComplete on this activity; the tournament path does not use the timer and drives
 * itself through animation callbacks instead.
 */
public class CountDownActivity extends Activity implements CountdownTimer.Listener {
    private TextView countDownText;
    /**
     * Class names of the game activities still to play, in order; index 0 is the entry
     * loadGameInfo displays and launchNextGame starts. The head is removed right after each
     * launch, so a size of zero is how onActivityResult and onResume know every game has been
     * played.
     */
    private ArrayList<String> gameQueue;
    private CountdownTimer timer;
    private boolean allowBack;
    private TextView timeText, timeUnitText;
    /**
     * These three texts are filled by loadGameInfo from the session entry that matches the queue
     * head.
     */
    TextView tipText, gameNameText, statusText;
    String gameTitle;
    /**
     * Collects one JSON object per returned game, in the order results arrive; it is sent back as
     * a string only when the queue has emptied.
     */
    JSONArray resultArray = new JSONArray();
    /**
     * screenLayout takes the tour-type background; progressLayout holds the practice timer and
     * normalLayout the tournament number, and startByMode's two paths each show one and hide the
     * other.
     */
    RelativeLayout screenLayout, progressLayout;
    LinearLayout normalLayout;
    /**
     * Raw "type" extra from the intent; onResume and loadGameInfo test this string directly rather
     * than mode.
     */
    String gameType;
    /**
     * Package name of the single practice game; it is both the only queue entry and the key sent
     * in fetchGameDetails.
     */
    String practiceGame;
    LinearLayout iconLayout;
    /**
     * Set in loadGameInfo from the matched entry's thumbnail_small and passed to the launched game
     * as "thumbnail_small".
     */
    String thumbnailUrl;
    Context context;
    LinearTimerView timerAnimView;
    ImageView bottomImage;
    Animation rippleAnimation;
    /**
     * Static, so the value outlives this activity instance; only the tournament branch of onCreate
     * assigns it, so a practice launch passes on whatever an earlier tournament stored, or the
     * initial value.
     */
    private static String sessionToken = "";
    /**
     * Round value passed to each game as "time_round"; loadGameInfo reads it from the matched
     * entry's type_value, or forces it to 3 for practice when AppUtils.practiceFlag is set.
     */
    int timeRound;
    /**
     * Package names gathered from practice details responses and handed to SessionData as its
     * string list.
     */
    private ArrayList<String> packageNames = new ArrayList<String>();
    /**
     * Picks the countdown style in startByMode; onCreate sets it to "tournament" or "practice"
     * from the intent type, and it keeps its initial value when the intent has no extras.
     */
    String mode = "";

       /*
     * Launches the next game of the game queue
	 */

    private void launchNextGame() {
        // The queue head is resolved by reflection as a fully qualified class name; a name that
        // does not resolve throws before the remove below, so the entry stays at the head and the
        // exception is only printed.
        try {

            if (gameQueue.size() != 0) {
                Class gameClass = Class.forName(gameQueue.get(0));
                Intent intent = new Intent(getApplicationContext(), gameClass);
                // The title, thumbnail and round sent here are the values loadGameInfo stored for
                // this same head entry, so loadGameInfo has to run for the current head before
                // each launch.
                intent.putExtra("SessionToken", sessionToken);
                intent.putExtra("time_round", timeRound);
                intent.putExtra("thumbnail_small", thumbnailUrl);
                intent.putExtra("game_name", gameTitle);
                // Request code 1 is the code onActivityResult checks before collecting this game's
                // result.
                startActivityForResult(intent, 1);
                // Removed only after the start call, so by the time the game returns the queue
                // size already excludes it; when this was the last entry the size becomes 0 and
                // that game's result ends the activity.
                gameQueue.remove(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/*Start countdown by mode*/

    private void startByMode() {
        // Any mode other than "tournament", including the initial value, takes the practice timer
        // path.
        if (getMode().equals("tournament")) {
            playTournamentAnimation();
        } else {
            showTimerLayout();
        }
    }

	/*Countdown animation for tournament*/

    private void playTournamentAnimation() {
        // Shows the large number view and hides the timer layout that the practice path uses.
        normalLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // Clears any animation still attached to the number view so the first slide starts from a
        // clean state.
        countDownText.clearAnimation();
        // Every number goes through the same four steps, each started only from the previous
        // step's onAnimationEnd: slide_left in (its start sets the digit, shows the view and plays
        // the countdown sound), slide_right out, then a zero-length fade with a 20 ms offset whose
        // end hides the view and loads the next slide_left. The digits run 5, 4, 3, 2, 1; after
        // the last slide_right the game start sound plays and fadeOutAndLaunchNext starts the
        // game.
        Animation nextLeftAnim = AnimationUtils.loadAnimation(context,
                R.anim.slide_left);
        nextLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The digit is set in onAnimationStart so the new number appears the moment its
                // slide begins, after the previous step has hidden the view.
                countDownText.setText("5");
                countDownText.setVisibility(View.VISIBLE);
                // One countdown sound per digit, five in all, before the single game start sound
                // at the end.
                SoundManager.getInstance(context).playCountdown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Loaded only after the slide-in ends, so each digit completes its left slide
                // before it moves out to the right.
                Animation nextRightAnim = AnimationUtils.loadAnimation(
                        context, R.anim.slide_right);
                nextRightAnim
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Alpha 1 to 0 with duration 0 and a 20 ms start offset acts as a
                                // brief pause; the view is actually hidden by setVisibility in its
                                // end callback.
                                Animation fadeOut = new AlphaAnimation(1, 0);
                                fadeOut.setDuration(0);
                                fadeOut.setStartOffset(20);
                                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        // Hidden before the next slide is started; the next
                                        // onAnimationStart makes it visible again with the new
                                        // text.
                                        countDownText.setVisibility(View.INVISIBLE);
                                        Animation nextLeftAnim = AnimationUtils
                                                .loadAnimation(
                                                        context,
                                                        R.anim.slide_left);
                                        nextLeftAnim
                                                .setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(
                                                            Animation animation) {
                                                        // Second number of the sequence, going through the
                                                        // same steps as 5.
                                                        countDownText
                                                                .setText("4");
                                                        countDownText
                                                                .setVisibility(View.VISIBLE);
                                                        SoundManager
                                                                .getInstance(
                                                                        context)
                                                                .playCountdown();
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(
                                                            Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(
                                                            Animation animation) {
                                                        Animation nextRightAnim = AnimationUtils
                                                                .loadAnimation(
                                                                        context,
                                                                        R.anim.slide_right);
                                                        nextRightAnim
                                                                .setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(
                                                                            Animation animation) {

                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(
                                                                            Animation animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(
                                                                            Animation animation) {
                                                                        Animation fadeOut = new AlphaAnimation(
                                                                                1,
                                                                                0);
                                                                        fadeOut.setDuration(0);
                                                                        fadeOut.setStartOffset(20);
                                                                        fadeOut.setAnimationListener(new Animation.AnimationListener() {

                                                                            @Override
                                                                            public void onAnimationStart(
                                                                                    Animation animation) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationRepeat(
                                                                                    Animation animation) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationEnd(
                                                                                    Animation animation) {
                                                                                // End of the second round's pause; the view is
                                                                                // hidden and the slide for 3 begins.
                                                                                countDownText
                                                                                        .setVisibility(View.INVISIBLE);
                                                                                Animation nextLeftAnim = AnimationUtils
                                                                                        .loadAnimation(
                                                                                                context,
                                                                                                R.anim.slide_left);
                                                                                nextLeftAnim
                                                                                        .setAnimationListener(new Animation.AnimationListener() {
                                                                                            @Override
                                                                                            public void onAnimationStart(
                                                                                                    Animation animation) {
                                                                                                // Third number; its chain continues exactly as for 5
                                                                                                // and 4.
                                                                                                countDownText
                                                                                                        .setText("3");
                                                                                                countDownText
                                                                                                        .setVisibility(View.VISIBLE);
                                                                                                SoundManager
                                                                                                        .getInstance(
                                                                                                                context)
                                                                                                        .playCountdown();
                                                                                            }

                                                                                            @Override
                                                                                            public void onAnimationRepeat(
                                                                                                    Animation animation) {
                                                                                            }

                                                                                            @Override
                                                                                            public void onAnimationEnd(
                                                                                                    Animation animation) {
                                                                                                Animation nextRightAnim = AnimationUtils
                                                                                                        .loadAnimation(
                                                                                                                context,
                                                                                                                R.anim.slide_right);
                                                                                                nextRightAnim
                                                                                                        .setAnimationListener(new Animation.AnimationListener() {
                                                                                                            @Override
                                                                                                            public void onAnimationStart(
                                                                                                                    Animation animation) {

                                                                                                            }

                                                                                                            @Override
                                                                                                            public void onAnimationRepeat(
                                                                                                                    Animation animation) {
                                                                                                            }

                                                                                                            @Override
                                                                                                            public void onAnimationEnd(
                                                                                                                    Animation animation) {
                                                                                                                Animation fadeOut = new AlphaAnimation(
                                                                                                                        1,
                                                                                                                        0);
                                                                                                                fadeOut.setDuration(0);
                                                                                                                fadeOut.setStartOffset(20);
                                                                                                                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                                                                                    @Override
                                                                                                                    public void onAnimationStart(
                                                                                                                            Animation animation) {

                                                                                                                    }

                                                                                                                    @Override
                                                                                                                    public void onAnimationRepeat(
                                                                                                                            Animation animation) {

                                                                                                                    }

                                                                                                                    @Override
                                                                                                                    public void onAnimationEnd(
                                                                                                                            Animation animation) {
                                                                                                                        // End of the third round's pause, leading into the
                                                                                                                        // slide for 2.
                                                                                                                        countDownText
                                                                                                                                .setVisibility(View.INVISIBLE);
                                                                                                                        Animation nextLeftAnim = AnimationUtils
                                                                                                                                .loadAnimation(
                                                                                                                                        context,
                                                                                                                                        R.anim.slide_left);
                                                                                                                        nextLeftAnim
                                                                                                                                .setAnimationListener(new Animation.AnimationListener() {
                                                                                                                                    @Override
                                                                                                                                    public void onAnimationStart(
                                                                                                                                            Animation animation) {
                                                                                                                                        // Fourth number of the sequence.
                                                                                                                                        countDownText
                                                                                                                                                .setText("2");
                                                                                                                                        countDownText
                                                                                                                                                .setVisibility(View.VISIBLE);
                                                                                                                                        SoundManager
                                                                                                                                                .getInstance(
                                                                                                                                                        context)
                                                                                                                                                .playCountdown();
                                                                                                                                    }

                                                                                                                                    @Override
                                                                                                                                    public void onAnimationRepeat(
                                                                                                                                            Animation animation) {
                                                                                                                                    }

                                                                                                                                    @Override
                                                                                                                                    public void onAnimationEnd(
                                                                                                                                            Animation animation) {
                                                                                                                                        Animation nextRightAnim = AnimationUtils
                                                                                                                                                .loadAnimation(
                                                                                                                                                        context,
                                                                                                                                                        R.anim.slide_right);
                                                                                                                                        nextRightAnim
                                                                                                                                                .setAnimationListener(new Animation.AnimationListener() {
                                                                                                                                                    @Override
                                                                                                                                                    public void onAnimationStart(
                                                                                                                                                            Animation animation) {

                                                                                                                                                    }

                                                                                                                                                    @Override
                                                                                                                                                    public void onAnimationRepeat(
                                                                                                                                                            Animation animation) {
                                                                                                                                                    }

                                                                                                                                                    @Override
                                                                                                                                                    public void onAnimationEnd(
                                                                                                                                                            Animation animation) {
                                                                                                                                                        Animation fadeOut = new AlphaAnimation(
                                                                                                                                                                1,
                                                                                                                                                                0);
                                                                                                                                                        fadeOut.setDuration(0);
                                                                                                                                                        fadeOut.setStartOffset(20);
                                                                                                                                                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                                                                                                                                            @Override
                                                                                                                                                            public void onAnimationStart(
                                                                                                                                                                    Animation animation) {

                                                                                                                                                            }

                                                                                                                                                            @Override
                                                                                                                                                            public void onAnimationRepeat(
                                                                                                                                                                    Animation animation) {

                                                                                                                                                            }

                                                                                                                                                            @Override
                                                                                                                                                            public void onAnimationEnd(
                                                                                                                                                                    Animation animation) {
                                                                                                                                                                // End of the fourth round's pause, leading into the
                                                                                                                                                                // last number.
                                                                                                                                                                countDownText
                                                                                                                                                                        .setVisibility(View.INVISIBLE);
                                                                                                                                                                Animation nextLeftAnim = AnimationUtils
                                                                                                                                                                        .loadAnimation(
                                                                                                                                                                                context,
                                                                                                                                                                                R.anim.slide_left);
                                                                                                                                                                nextLeftAnim
                                                                                                                                                                        .setAnimationListener(new Animation.AnimationListener() {
                                                                                                                                                                            @Override
                                                                                                                                                                            public void onAnimationStart(
                                                                                                                                                                                    Animation animation) {
                                                                                                                                                                                // Last number; after its slide out the chain
                                                                                                                                                                                // launches the game instead of starting another
                                                                                                                                                                                // digit.
                                                                                                                                                                                countDownText
                                                                                                                                                                                        .setText("1");
                                                                                                                                                                                countDownText
                                                                                                                                                                                        .setVisibility(View.VISIBLE);
                                                                                                                                                                                SoundManager
                                                                                                                                                                                        .getInstance(
                                                                                                                                                                                                context)
                                                                                                                                                                                        .playCountdown();
                                                                                                                                                                            }

                                                                                                                                                                            @Override
                                                                                                                                                                            public void onAnimationRepeat(
                                                                                                                                                                                    Animation animation) {
                                                                                                                                                                            }

                                                                                                                                                                            @Override
                                                                                                                                                                            public void onAnimationEnd(
                                                                                                                                                                                    Animation animation) {
                                                                                                                                                                                Animation nextRightAnim = AnimationUtils
                                                                                                                                                                                        .loadAnimation(
                                                                                                                                                                                                context,
                                                                                                                                                                                                R.anim.slide_right);
                                                                                                                                                                                nextRightAnim
                                                                                                                                                                                        .setAnimationListener(new Animation.AnimationListener() {
                                                                                                                                                                                            @Override
                                                                                                                                                                                            public void onAnimationStart(
                                                                                                                                                                                                    Animation animation) {

                                                                                                                                                                                            }

                                                                                                                                                                                            @Override
                                                                                                                                                                                            public void onAnimationRepeat(
                                                                                                                                                                                                    Animation animation) {
                                                                                                                                                                                            }

                                                                                                                                                                                            @Override
                                                                                                                                                                                            public void onAnimationEnd(
                                                                                                                                                                                                    Animation animation) {
                                                                                                                                                                                                // The game start sound plays once, at the end of the
                                                                                                                                                                                                // final slide, before the fade that launches the
                                                                                                                                                                                                // game.
                                                                                                                                                                                                SoundManager
                                                                                                                                                                                                        .getInstance(
                                                                                                                                                                                                                context)
                                                                                                                                                                                                        .playGameStart();


                                                                                                                                                                                                // Launching goes through one more 20 ms fade so the
                                                                                                                                                                                                // number is hidden before the game activity starts.
                                                                                                                                                                                                fadeOutAndLaunchNext();
                                                                                                                                                                                            }
                                                                                                                                                                                        });
                                                                                                                                                                                countDownText
                                                                                                                                                                                        .startAnimation(nextRightAnim);
                                                                                                                                                                            }
                                                                                                                                                                        });
                                                                                                                                                                countDownText
                                                                                                                                                                        .startAnimation(nextLeftAnim);
                                                                                                                                                            }
                                                                                                                                                        });
                                                                                                                                                        countDownText
                                                                                                                                                                .startAnimation(fadeOut);
                                                                                                                                                    }
                                                                                                                                                });
                                                                                                                                        countDownText
                                                                                                                                                .startAnimation(nextRightAnim);
                                                                                                                                    }
                                                                                                                                });
                                                                                                                        countDownText
                                                                                                                                .startAnimation(nextLeftAnim);
                                                                                                                    }
                                                                                                                });
                                                                                                                countDownText
                                                                                                                        .startAnimation(fadeOut);
                                                                                                            }
                                                                                                        });
                                                                                                countDownText
                                                                                                        .startAnimation(nextRightAnim);
                                                                                            }
                                                                                        });
                                                                                countDownText
                                                                                        .startAnimation(nextLeftAnim);
                                                                            }
                                                                        });
                                                                        countDownText
                                                                                .startAnimation(fadeOut);
                                                                    }
                                                                });
                                                        countDownText
                                                                .startAnimation(nextRightAnim);
                                                    }
                                                });
                                        countDownText
                                                .startAnimation(nextLeftAnim);
                                    }
                                });
                                countDownText.startAnimation(fadeOut);
                            }
                        });
                // In every step the listener is attached before startAnimation, so the end
                // callback that starts the next step is in place when the animation begins.
                countDownText.startAnimation(nextRightAnim);
            }
        });
        // Starting the first slide sets off the whole chain; this method returns at once and the
        // rest runs from animation callbacks on the UI thread.
        countDownText.startAnimation(nextLeftAnim);
    }

    /*Show animation for practice timer*/

    private void showTimerLayout() {
        // Shows the timer layout and hides the number view used by the tournament path.
        progressLayout.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);

        // Starts the timer built in onCreate; its ticks reach onTick, which updates the seconds
        // text and launches the game when it reaches 0.
        timer.start();
    }

   /* Show info of the next game in the queue*/

    public void loadGameInfo() {

        try {
            // The queue head is the lookup key, so nothing is done for an empty queue: texts and
            // fields keep their previous values and no icons are rebuilt.
            if (gameQueue.size() != 0) {
                //Load data from session data
                JSONArray jsonArray = SessionData.getInstance().getJsonArray();
                // Linear scan with no break, so every entry whose package_name equals the head is
                // applied and with duplicates the last match's values stay. If no entry matches,
                // the texts and the title, round and thumbnail fields are left unchanged.
                for (int i = 0; i < jsonArray.length(); i++) {
                    //Find equal key from queue
                    if (gameQueue.get(0).equals(jsonArray.getJSONObject(i).getString("package_name"))) {
                        // The status text depends on where the match sits in the session list:
                        // index 0 with more entries gives FIRST_GAME, index 0 alone gives
                        // ONLY_GAME, any later index gives NEXT_GAME. For example, with three
                        // entries and the head matching index 2, NEXT_GAME is shown.
                        if (i == 0) {
                            if (jsonArray.length() > 1)
                                statusText.setText(getResources().getString(R.string.FIRST_GAME));
                            else
                                statusText.setText(getResources().getString(R.string.ONLY_GAME));
                        } else
                            statusText
                                    .setText(getResources().getString(R.string.NEXT_GAME));
                        // gameTitle and thumbnailUrl kept here are the values launchNextGame later
                        // passes to the game.
                        gameTitle = jsonArray.getJSONObject(i).getString("game_name");
                        gameNameText.setText(gameTitle);
                        // getInt throws JSONException when type_value is absent or not numeric;
                        // the catch below then skips the rest of the loop and the icon rebuild.
                        timeRound = jsonArray.getJSONObject(i).getInt("type_value");
                        // Practice override: when the type is "practice" and the shared
                        // AppUtils.practiceFlag is set, the round value becomes 3 whatever
                        // type_value held.
                        if (gameType.equals("practice") && AppUtils.practiceFlag) {
                            timeRound = 3;
                        }
                        thumbnailUrl = jsonArray.getJSONObject(i).getString(
                                "thumbnail_small");
                        // A missing game_tip throws here, after the title and round for this entry
                        // have already been set.
                        tipText.setText("Tip: "
                                + jsonArray.getJSONObject(i).getString("game_tip"));
                        bottomImage.setImageResource(R.drawable.counter_bottom);
                    }
                }
                // Icons are rebuilt once per call, after the scan, and only when every read above
                // succeeded.
                populateGameIcons();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/*Start game after countdown*/

    @Override
    public void onTick(long milliseconds) {

        // The ripple is restarted on every tick, before the text is updated.
        startRippleAnimation();
        Log.i("Time left", String.valueOf(milliseconds));
        // Whole seconds left minus the seconds of whole hours counted as minutes; below one hour
        // toHours is 0, so this is just the truncated seconds. For example 2500 ms gives 2 and
        // shows "02", while any value from 0 to 999 ms gives 0 and shows GO.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                .toHours(milliseconds));

        // Zero seconds is the launch point: the game starts from this tick, and
        // onCountdownComplete only logs.
        if (seconds == 0) {
            timeText.setText("GO");
            // The unit label is hidden so only GO shows; nothing in this activity makes it visible
            // again.
            timeUnitText.setVisibility(View.GONE);
            SoundManager.getInstance(context).playGameStart();
            launchNextGame();
        } else {
            // The fixed "0" prefix pads a single digit, e.g. 3 is shown as "03".
            timeText.setText("0" + String.valueOf(seconds));
            SoundManager.getInstance(context).playCountdown();
        }
    }

	/*Set the mode*/

    public void setMode(String mode) {
        this.mode = mode;

    }

	/*Prepare game icons and populate*/

    public void populateGameIcons() {
        try {
            // Cleared first so each call, one per game shown, replaces the icon strip instead of
            // adding to it.
            iconLayout.removeAllViews();
            //Load data from session data
            JSONArray jsonArray = SessionData.getInstance().getJsonArray();
            // One row per session entry, in session order, so the strip shows every game of the
            // session and not just the games still queued.
            for (int i = 0; i < jsonArray.length(); i++) {
                View view = getLayoutInflater().inflate(R.layout.row_game_icon,
                        null, false);
                // transLayout is an overlay in each row; it stays visible on every icon except the
                // current game's.
                LinearLayout transLayout = (LinearLayout) view.findViewById(R.id.transLayout);
                ImageView image = (ImageView) view
                        .findViewById(R.id.gameImage);
                // Reads the queue head, so the queue must be non-empty; loadGameInfo calls this
                // only after checking that. The matching entry has its overlay hidden and gets a
                // border, marking the game about to start.
                if (gameQueue.get(0).equals(jsonArray.getJSONObject(i).getString("package_name"))) {
                    transLayout.setVisibility(View.GONE);
                    image.setBackground(context.getResources().getDrawable(R.drawable.image_border));
                }

                // The icon is loaded from the URL that AppUtils builds from the entry's
                // thumbnail_small value.
                AppUtils.loadImage(
                        image,
                        AppUtils.buildImageUrl(jsonArray.getJSONObject(i).getString
                                ("thumbnail_small")), CountDownActivity.this);

                iconLayout.addView(view);
            }
        } catch (Exception e) {
            // An exception stops the loop, so rows already added stay and later entries get no
            // row.
            e.printStackTrace();
        }
    }

    /*
     * get game details
	 */
    public void fetchGameDetails() {
        try {
            //Add parameters
            JSONObject requestData = new JSONObject();
            // The request body holds the practice game's package name and the language that
            // CurrencyHelper reports.
            requestData.put("package_name", practiceGame);
            requestData.put("locale_lang", CurrencyHelper.getLanguage());
            // Posts to the base URL plus "gamedeatail"; the request is asynchronous, and one of
            // the two listeners below runs later on the main thread.
            ApiJsonRequest apiRequestP = new ApiJsonRequest(AppUrlConfig.getInstance().getBaseUrl() + "gamedeatail",
                    requestData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.v("Response: ", response.toString());
                        // The response's data array replaces the shared session list that
                        // loadGameInfo and populateGameIcons read, so it has to be stored before
                        // they run.
                        SessionData.getInstance().setJsonArray(response.getJSONArray("data"));
                        for (int i = 0; i < SessionData.getInstance().getJsonArray().length(); i++) {
                            // Each entry's package_name is appended to packageNames, which is then
                            // stored as the session string list.
                            packageNames.add(SessionData.getInstance().getJsonArray().getJSONObject(i).getString("package_name"));
                        }
                        //Add packagenames to static session
                        SessionData.getInstance().setStringList(packageNames);
                        // The info is shown and the countdown started only after a response has
                        // been read; an exception while reading it is printed and skips both, so
                        // no countdown starts.
                        loadGameInfo();
                        startByMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // On a request error nothing is shown and the countdown never starts, so back is
                // allowed to leave the screen.
                @Override
                public void onErrorResponse(VolleyError error) {
                    allowBack = true;
                }
            });
            // Added to the shared request queue; nothing is shown until onResponse runs.
            NetworkManager.getInstance(CountDownActivity.this).addToRequestQueue(apiRequestP);
        } catch (Exception e) {
        }

    }

    /**
     * Hides the number after a 20 ms zero-length fade and then launches the queue head; the
     * tournament animation calls this after its last digit.
     */
    public void fadeOutAndLaunchNext() {

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(0);
        fadeOut.setStartOffset(20);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden before launch so the number is not left visible when the activity comes
                // back after the game.
                countDownText.setVisibility(View.INVISIBLE);
                launchNextGame();

            }
        });
        countDownText.startAnimation(fadeOut);
    }

    /**
     * Only logs; the launch is driven by onTick when it sees zero seconds.
     */
    @Override
    public void onCountdownComplete() {

        Log.i("Animation", "complete");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        context = this;

        // The music, sound and vibration flags are applied before any countdown sound can play.
        SoundManager.getInstance(context).setMusicEnabled(CurrencyHelper.isGameMusic());

        SoundManager.getInstance(context).setSoundEnabled(CurrencyHelper.isGameSound());

        SoundManager.getInstance(context).setVibrationEnabled(CurrencyHelper.isVibration());

        // Set true only when the practice details request fails, so back presses are otherwise
        // ignored for the whole countdown.
        allowBack = false;
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        statusText = (TextView) findViewById(R.id.textView);
        gameNameText = (TextView) findViewById(R.id.gameName);
        tipText = (TextView) findViewById(R.id.gameTip);
        iconLayout = (LinearLayout) findViewById(R.id.gameIcon);
        bottomImage = (ImageView) findViewById(R.id.counter_bottom_image);
        normalLayout = (LinearLayout) findViewById(R.id.normal_countdown_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_dialog_countdown_layout);
        // timerView is used only by the timer below; timerAnimView is kept as a field because each
        // tick plays the ripple on it.
        LinearTimerView timerView = (LinearTimerView) findViewById(R.id.linearTimer);
        timerAnimView = (LinearTimerView) findViewById(R.id.linearTimer_animation_bg);
        timeText = (TextView) findViewById(R.id.time);
        timeUnitText = (TextView) findViewById(R.id.time_unit);
        // Built with a 6000 ms duration, a countdown of 3 at 1000 ms and this activity as
        // listener; only showTimerLayout starts it, on the practice path.
        timer = new CountdownTimer.Builder()
                .setTimerView(timerView)
                .setDuration(6000L)
                .setListener(this)
                .setCountdown(3, 1000L).build();

        screenLayout = (RelativeLayout) findViewById(R.id.activity_count_down_screen);

        // tour_type is lowercased before comparing, so "T005" and "t005" take the same branch; the
        // extra must be present, since toLowerCase is called on it directly. Three codes pick
        // fixed backgrounds, and any other code uses a gradient built from the gradient_up and
        // gradient_down extras.
        if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t005")) {

            screenLayout.setBackgroundResource(R.drawable.jackpot_full);
        } else if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t002")) {
            screenLayout.setBackgroundResource(R.drawable.bigvalue_full);
        } else if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t007")) {
            screenLayout.setBackgroundResource(R.drawable.bg_dynamic);
        } else {

            //Set background gradient
            Drawable gradient = AppUtils.createGradient(getIntent()
                    .getStringExtra("gradient_up"), getIntent()
                    .getStringExtra("gradient_down"));
            screenLayout.setBackground(gradient);
        }

        Bundle bundle = getIntent().getExtras();

        // Queue, type and mode come only from the extras; without them these stay unset.
        if (bundle != null) {

            gameType = bundle.getString("type");

            // Tournament: the queue comes from the session string list and the session token from
            // the extras.
            if (gameType.equals("tournament")) {

                //Get data from static session

                gameQueue = SessionData.getInstance().getStringList();

                sessionToken = bundle.getString("SessionToken");

                setMode("tournament");

            } else {
                // Any other type is treated as practice: a one-entry queue holding the practice
                // game, whose details are fetched in onResume.
                gameQueue = new ArrayList<String>();
                practiceGame = bundle.getString("practice_game");
                gameQueue.add(practiceGame);
                setMode("practice");
            }

        }
    }

    /**
     * Reloads the ripple animation on each call and plays it on timerAnimView; when it ends the
     * view's background is cleared, resource 0 meaning none.
     */
    public void startRippleAnimation(){

        rippleAnimation = AnimationUtils
                .loadAnimation(CountDownActivity.this,
                        R.anim.countdown_ripple_effect_animation);

        rippleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timerAnimView.setBackgroundResource(0);

            }
        });
        timerAnimView.startAnimation(rippleAnimation);

    }

    public String getMode() {
        return mode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 1, the code launchNextGame uses, are handled; the result
        // code itself is not checked.
        if (requestCode == 1) {
            try {
                // Each game should return a gameJson string holding one JSON object; a game that
                // returns none adds no result. A malformed string throws JSONException and that
                // game's result is dropped, while the queue has already moved on.
                String resultJson = data != null ? data.getStringExtra("gameJson") : null;
                if (resultJson != null) {
                    JSONObject json = new JSONObject(resultJson);

                    // Results are appended in return order, which matches queue order because only
                    // one game is launched at a time.
                    resultArray.put(json);
                }

                //Return the collected results once all games are played

                if (gameQueue.size() == 0) {

                    // Reached only when the last launch emptied the queue. On return from a game
                    // onActivityResult runs before onResume, so for the last game the activity
                    // finishes here and onResume finds an empty queue and starts nothing; with
                    // games left, onResume shows and starts the next one.
                    Intent intent = new Intent();
                    intent.putExtra("tournamentResultJson", resultArray.toString());
                    intent.putExtra("sessionToken", sessionToken.toString());
                    intent.putExtra("tour_type", getIntent().getStringExtra(
                            "tour_type"));
                    // Result code 2 carries the collected results as a JSON array string, the
                    // session token and the original tour_type back to the caller.
                    setResult(2, intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onBackPressed() {
        //Allow back based on flag status

        if (allowBack)
            super.onBackPressed();

    }

    /**
     * Runs on first display and again each time a game returns, so in tournament mode every return
     * shows the new queue head and starts its countdown. Practice mode requests game details on
     * every resume and starts from that response.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // gameType must be set by onCreate, since equals is called on it directly.
        if (gameType.equals("tournament")) {
            loadGameInfo();
            if (gameQueue.size() != 0) {

                startByMode();
            }
        } else {
            fetchGameDetails();
        }

    }


}
