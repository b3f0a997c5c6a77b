/*
 * Runs a human check before a tournament game starts, then asks the server for a session and hands
 * off to the countdown screen. The check is picked at random each time the screen is built: either
 * a slide-to-unlock bar or a choice among four shuffled coloured balls. Passing either check calls
 * requestSessionFromUrl; a wrong ball shows a dialog that reshuffles the balls. A successful
 * session response starts CountDownActivity for a result and records a Game_Played analytics
 * event. onActivityResult then passes the tournament result JSON back to this activity's caller
 * with result code 2.
 */
package com.rentano.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.games.comman.SoundManager;
import com.rentano.sdk.R;
import com.rentano.sdk.utils.ApiJsonRequest;
import com.rentano.sdk.utils.AppUrlConfig;
import com.rentano.sdk.utils.AppUtils;
import com.rentano.sdk.utils.ConnectivityUtils;
import com.rentano.sdk.utils.DialogHelper;
import com.rentano.sdk.utils.NetworkManager;
import com.rentano.sdk.utils.SessionData;
import com.rentano.sdk.utils.ShimmerAnimator;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the four ball buttons. The view fields are rebound each
 * time setupCaptchaScreen inflates a layout, so fields from the layout not currently shown still
 * point at old views.
 */
public class CaptchaScreenActivity extends Activity implements View.OnClickListener {

    /**
     * Keys are drawable resource ids and values are colour names; populateColorMap fills it with
     * four entries.
     */
    private HashMap<Integer, String> ballColorMap;
    /**
     * Shuffled drawable ids in the order they are shown on the four buttons; showColorBalls reads
     * indexes 0 to 3, so it needs at least four ids.
     */
    private List<Integer> ballDrawableIds;

    ImageView reactorCircleView;
    ImageView reactorWingsView;

    TextView questionLeftView;
    TextView questionCenterView;
    TextView questionRightView;

    LinearLayout captchaHeadingLayout;
    LinearLayout captchaQuestionLayout;

    LinearLayout firstBallButton;
    LinearLayout secondBallButton;
    LinearLayout thirdBallButton;
    LinearLayout fourthBallButton;

    LinearLayout firstBallBackground;
    LinearLayout secondBallBackground;
    LinearLayout thirdBallBackground;
    LinearLayout fourthBallBackground;

    ImageView middleKeyView;
    ImageView animatedLockView;
    ImageView animatedKeyView;

    UnlockBar unlockBar;

    /**
     * Creates a new Random on each call. An empty list makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static int pickRandomElement(List<Integer> list) {
        int size = list.size();
        int randIndex = new Random().nextInt(size);
        return list.get(randIndex);
    }
    private DialogHelper dialogHelper;
    private Context context;
    private String gameId;
    Activity activity;

    LinearLayout noNetworkLayout, getCaptchaLayout;
    TextView retryTextView, getSessionTextView;

    /**
     * Used both after a passed check (session URL) and from the retry button (retry-session URL).
     * The body takes the tid, ticket_id and _id extras from the launching intent. A missing extra
     * is not checked here and is passed to JSONObject.put as it is.
     */
    private void requestSessionFromUrl(String url) {
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("tid", getIntent().getStringExtra("tid"));
            jsonBody.put("ticket_id", getIntent().getStringExtra("ticket_id"));
            jsonBody.put("_id", getIntent().getStringExtra("_id"));
            // Without a connection no request is sent; the no-network panel's retry rebuilds the
            // whole check rather than resending.
            if (ConnectivityUtils.isNetworkConnected(getApplicationContext())) {
                DialogHelper.getInstance().showLoading("", this);
                ApiJsonRequest jsonPostRequest = new ApiJsonRequest(url, jsonBody, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        DialogHelper.getInstance().dismissLoading();
                        try {
                            // A status of "1" is success; any other value shows the server message
                            // in a popup that also finishes the activity.
                            if (response.getString("status").equals("1")) {
                                // Swaps the captcha views for a blank layout so the check is not
                                // left on screen behind the countdown.
                                setContentView(R.layout.blank_layout);
                                Intent intent = new Intent(context, CountDownActivity.class);

                                intent.putExtra("SessionToken", response.getString("session_id"));
                                intent.putExtra("type", "tournament");
                                intent.putExtra("badgeColor", CaptchaScreenActivity.this.getIntent().getStringExtra("badgeColor"));
                                intent.putExtra("tour_type", CaptchaScreenActivity.this.getIntent().getStringExtra("tour_type"));

                                // The same session_id goes into the intent extra and into
                                // AppUtils, and the ticket id from the launching intent is stored
                                // with it.
                                new AppUtils().setSessionToken(response.getString("session_id"));
                                new AppUtils();
                                AppUtils.setTicketId(CaptchaScreenActivity.this.getIntent().getStringExtra("ticket_id"));

                                intent.putExtra("gradient_up", CaptchaScreenActivity.this.getIntent().getStringExtra("gradient_up"));
                                intent.putExtra("gradient_down", CaptchaScreenActivity.this.getIntent().getStringExtra("gradient_down"));
                                // Request code 1 means the countdown's reply arrives in
                                // onActivityResult, which sends it on to this activity's caller.
                                startActivityForResult(intent, 1);
                                trackGamePlayedEvents();

                            } else {
                                DialogHelper.getInstance().showPopupAndFinish(response.getString("message"), CaptchaScreenActivity.this, "Error", 2);

                            }


                        } catch (JSONException e) {
                            // Thrown when an expected key such as status or session_id is missing.
                            // The check is built again with a fresh random variant, and then the
                            // get-session panel is shown on the new layout.
                            e.printStackTrace();
                            setupCaptchaScreen();
                            getCaptchaLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or server error the loading dialog is closed and the
                        // get-session panel appears; its button retries through the retry-session
                        // URL.
                        DialogHelper.getInstance().dismissLoading();
                        VolleyLog.e("Error: ", volleyError.getMessage());
                        getCaptchaLayout.setVisibility(View.VISIBLE);
                    }
                });
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(jsonPostRequest);
            } else {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colour name of the ball the user has to pick; showColorBalls sets it each time the balls are
     * shuffled.
     */
    String correctColor = "";

    /**
     * The value is the tag of the tapped ball. A match asks for a session; a mismatch shows a
     * dialog whose OK button reshuffles the balls.
     */
    private void onBallSelected(String value) {
        if (value.equals(correctColor)) {
            Log.d("Captcha_status", "correct");
            requestSessionFromUrl(AppUtils.getSessionUrl());
        } else {
            Log.d("Captcha_status", "wrong");
            showErrorDialog("You have selected the wrong ball");
        }
    }

    /**
     * mode "start" leaves the question and balls hidden for animateReactorIntro to reveal. mode
     * "middle" shows them here, which is used after a wrong pick.
     */
    private void showColorBalls(String mode) {
        ballDrawableIds = new ArrayList<>(ballColorMap.keySet());
        Collections.shuffle(ballDrawableIds);
        // Shuffling first and then choosing at random means the target's position differs from its
        // colour each round. For example, with the order [green, red, yellow, blue] and red
        // picked, the question reads "' RED '" in the red ball colour and the second button is the
        // correct one.
        int correctDrawable = CaptchaScreenActivity.pickRandomElement(ballDrawableIds);
        correctColor = ballColorMap.get(correctDrawable);
        questionLeftView.setText("Select the ");
        questionCenterView.setText("' " + correctColor.toUpperCase() + " '");
        // Only the four names from populateColorMap have a colour; any other name keeps the text's
        // current colour.
        if (correctColor.equals("red")) {
            questionCenterView.setTextColor(getResources().getColor(R.color.red_ball_color));
        } else if (correctColor.equals("blue")) {
            questionCenterView.setTextColor(getResources().getColor(R.color.blue_ball_color));
        } else if (correctColor.equals("green")) {
            questionCenterView.setTextColor(getResources().getColor(R.color.green_ball_color));
        } else if (correctColor.equals("yellow")) {
            questionCenterView.setTextColor(getResources().getColor(R.color.yellow_ball_color));
        }
        questionRightView.setText(" color ball to Play");

        // The background shows the ball image, and the matching tag stores its colour name;
        // onClick compares that tag with correctColor.
        firstBallButton.setBackgroundResource(ballDrawableIds.get(0));
        secondBallButton.setBackgroundResource(ballDrawableIds.get(1));
        thirdBallButton.setBackgroundResource(ballDrawableIds.get(2));
        fourthBallButton.setBackgroundResource(ballDrawableIds.get(3));

        firstBallButton.setTag(ballColorMap.get(ballDrawableIds.get(0)));
        secondBallButton.setTag(ballColorMap.get(ballDrawableIds.get(1)));
        thirdBallButton.setTag(ballColorMap.get(ballDrawableIds.get(2)));
        fourthBallButton.setTag(ballColorMap.get(ballDrawableIds.get(3)));
        // Listeners are attached again on every reshuffle because onClick removes them all after
        // the first tap.
        firstBallButton.setOnClickListener(this);
        secondBallButton.setOnClickListener(this);
        thirdBallButton.setOnClickListener(this);
        fourthBallButton.setOnClickListener(this);

        // The balls start hidden; animateBallsIn makes each one visible as its slide-in starts.
        firstBallButton.setVisibility(View.INVISIBLE);
        secondBallButton.setVisibility(View.INVISIBLE);
        thirdBallButton.setVisibility(View.INVISIBLE);
        fourthBallButton.setVisibility(View.INVISIBLE);

        captchaQuestionLayout.setVisibility(View.INVISIBLE);
        // On a retry the question is shown at once; on start the reactor intro reveals it
        if (mode.equals("middle")) {
            captchaQuestionLayout.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.captcha_ques_bottom_in);
            captchaQuestionLayout.startAnimation(animation);
            animateBallsIn();

        }

    }

    /**
     * Binds views from the colour-ball layout only, and creates an empty colour map that
     * populateColorMap must fill before showColorBalls runs.
     */
    private void bindBallViews() {
        ballColorMap = new HashMap<>();
        reactorCircleView = (ImageView) findViewById(R.id.reactor_circle_iv);
        reactorWingsView = (ImageView) findViewById(R.id.reactor_wings_iv);
        questionLeftView = (TextView) findViewById(R.id.question_textview_left);
        questionCenterView = (TextView) findViewById(R.id.question_textview_center);
        questionRightView = (TextView) findViewById(R.id.question_textview_right);
        firstBallBackground = (LinearLayout) findViewById(R.id.button1_bg);
        secondBallBackground = (LinearLayout) findViewById(R.id.button2_bg);
        thirdBallBackground = (LinearLayout) findViewById(R.id.button3_bg);
        fourthBallBackground = (LinearLayout) findViewById(R.id.button4_bg);
        firstBallButton = (LinearLayout) findViewById(R.id.button1);
        secondBallButton = (LinearLayout) findViewById(R.id.button2);
        thirdBallButton = (LinearLayout) findViewById(R.id.button3);
        fourthBallButton = (LinearLayout) findViewById(R.id.button4);
        captchaHeadingLayout = (LinearLayout) findViewById(R.id.captcha_heading_layout);
        captchaQuestionLayout = (LinearLayout) findViewById(R.id.captcha_question_layout);

    }

    /**
     * Binds views from the slide-to-play layout; the key and lock images are used by
     * animateHeadingIn and animateKeyAndLock.
     */
    private void bindKeyViews() {
        captchaHeadingLayout = (LinearLayout) findViewById(R.id.captcha_heading_layout);
        middleKeyView = (ImageView) findViewById(R.id.middle_key_img);
        animatedKeyView = (ImageView) findViewById(R.id.animated_key_img);
        animatedLockView = (ImageView) findViewById(R.id.animated_lock_img);
    }

    /**
     * The four entries match the four ball buttons, and their names match the four cases that set
     * the question text colour.
     */
    private void populateColorMap() {
        ballColorMap.put(R.drawable.red_ball, "red");
        ballColorMap.put(R.drawable.blue_ball, "blue");
        ballColorMap.put(R.drawable.green_ball, "green");
        ballColorMap.put(R.drawable.yellow_ball, "yellow");

    }

    /**
     * The circle zoom drives the sequence. When it starts, the heading slides in; when it ends,
     * the question and balls come in. The wings run their own zoom and then rotate.
     */
    private void animateReactorIntro() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.reactor_circle_zoom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Started from the circle's start callback, so the heading comes in together with
                // the zoom.
                Animation anime = AnimationUtils.loadAnimation(context, R.anim.color_captcha_heading_bottom_in);
                captchaHeadingLayout.startAnimation(anime);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The balls are revealed only after the zoom ends, so they cannot be tapped before
                // the intro finishes.
                captchaQuestionLayout.setVisibility(View.VISIBLE);
                Animation anime = AnimationUtils.loadAnimation(context, R.anim.captcha_ques_bottom_in);
                captchaQuestionLayout.startAnimation(anime);
                animateBallsIn();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        reactorCircleView.startAnimation(animation);

        // Starts 350 ms after the circle so the wings zoom behind it.
        animation = AnimationUtils.loadAnimation(context, R.anim.reactor_wings_zoom);
        animation.setStartOffset(350);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anime = AnimationUtils.loadAnimation(context, R.anim.reactor_rotate);
                reactorWingsView.startAnimation(anime);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        reactorWingsView.startAnimation(animation);
    }

    // Each ball starts its slide-in when the previous one starts, with growing offsets
    private void animateBallsIn() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.captcha_color_ball_bottom_in);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation startedAnimation) {
                // Each ball becomes visible when its own animation starts. Each later ball's
                // animation is started from the previous ball's start callback with a longer start
                // offset: 250, 500 and then 750 ms.
                firstBallButton.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.captcha_color_ball_bottom_in);
                animation.setStartOffset(250);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation startedAnimation) {
                        secondBallButton.setVisibility(View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.captcha_color_ball_bottom_in);
                        animation.setStartOffset(500);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation startedAnimation) {
                                thirdBallButton.setVisibility(View.VISIBLE);

                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.captcha_color_ball_bottom_in);
                                animation.setStartOffset(750);
                                // The fourth ball is made visible when its animation is started,
                                // not from a start callback, because no listener is attached to
                                // it.
                                fourthBallButton.setVisibility(View.VISIBLE);

                                fourthBallButton.startAnimation(animation);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        thirdBallButton.startAnimation(animation);


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                secondBallButton.startAnimation(animation);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        firstBallButton.startAnimation(animation);

    }

    /**
     * Plays the slide-to-play intro: the heading slides in, then a key slides in with a 500 ms
     * offset. When the key's animation ends, it is swapped for the separate key and lock images
     * that animateKeyAndLock moves apart.
     */
    private void animateHeadingIn() {
        Animation anime = AnimationUtils.loadAnimation(context, R.anim.slide_captcha_heading_bottom_in);
        anime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                captchaHeadingLayout.setVisibility(View.VISIBLE);

                Animation anime = AnimationUtils.loadAnimation(context, R.anim.captcha_key_bottom_in);
                anime.setStartOffset(500);
                anime.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        middleKeyView.setVisibility(View.VISIBLE);

                    }

                    // The middle key is hidden once the separate key and lock images are shown in
                    // its place.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatedKeyView.setVisibility(View.VISIBLE);
                        animatedLockView.setVisibility(View.VISIBLE);
                        middleKeyView.setVisibility(View.GONE);
                        animateKeyAndLock();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                middleKeyView.startAnimation(anime);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        captchaHeadingLayout.startAnimation(anime);
    }

    /**
     * Each step starts from the previous step's start callback: the key slides left, the lock
     * slides right after 500 ms, and the unlock bar background fades in after a further 850 ms.
     * When the fade ends, the bar is ready to drag.
     */
    private void animateKeyAndLock() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.key_slide_to_left);
        animation.setStartOffset(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Animation anime = AnimationUtils.loadAnimation(context, R.anim.lock_slide_to_right);
                anime.setStartOffset(500);
                anime.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Animation anime = AnimationUtils.loadAnimation(context, R.anim.slide_captcha_bg_fade_in);
                        anime.setStartOffset(850);
                        anime.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The unlock bar and its progress track appear as the fade begins,
                                // so they fade in with the bar background.
                                unlockBar.setVisibility(View.VISIBLE);
                                unlockBar.progressView.setVisibility(View.VISIBLE);
                                unlockBar.barView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The drag ball and lock icon show only after the fade ends, and
                                // the animated key and lock are then removed. The shimmer on the
                                // progress track starts at this point.
                                unlockBar.leftBallView.setVisibility(View.VISIBLE);
                                unlockBar.lockIconView.setVisibility(View.VISIBLE);
                                animatedLockView.setVisibility(View.GONE);
                                animatedKeyView.setVisibility(View.GONE);

                                ShimmerAnimator animator = new ShimmerAnimator();
                                animator.startShimmer(unlockBar.progressView);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        unlockBar.barView.startAnimation(anime);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animatedLockView.startAnimation(anime);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animatedKeyView.startAnimation(animation);
    }

    // Shows either the slide-to-play or the colour ball captcha at random
    public void setupCaptchaScreen() {
        // pickRandomVariant returns 0 or 1, so each variant comes up about half the time. Each
        // branch inflates its layout first, because setupToolbar and the setup methods look up
        // views in it. setupRetryListeners must run after setupToolbar, which binds the retry
        // views it uses.
        if (pickRandomVariant() == 0) {
            setContentView(R.layout.activity_slide_to_play_captcha);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_captcha_screen);
            layout.setBackgroundResource(R.drawable.slide_to_play_captcha_bg);
            setupToolbar();
            setupSlideToPlay();
            setupRetryListeners();
        } else {
            setContentView(R.layout.activity_color_captcha);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_captcha_screen);
            layout.setBackgroundResource(R.drawable.color_ball_captcha_bg);
            setupToolbar();
            setupColorBalls();
            setupRetryListeners();
        }
    }

    /**
     * The ball shrinks and expands first. Then a ripple plays on its background, and only when the
     * ripple ends does onBallSelected judge the pick. This delays the session request or the error
     * dialog until the feedback has played.
     */
    public void animateBallSelection(LinearLayout background, LinearLayout ball, String value) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.color_ball_shrink_and_expand);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anime = AnimationUtils.loadAnimation(context, R.anim.color_ball_ripple_effect);
                anime.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The sound matches whether the pick is right; a wrong pick also vibrates
                        // for 100 ms.
                        if (value.equals(correctColor)) {
                            SoundManager.getInstance(context).playRight();
                        } else {
                            SoundManager.getInstance(context).playWrong();
                            SoundManager.getInstance(context).vibrate2(100);

                        }
                        background.setBackgroundResource(R.drawable.color_ball_ripple_animation_bg);

                    }


                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Resource id 0 removes the ripple background before the result is
                        // handled.
                        background.setBackgroundResource(0);
                        onBallSelected(value);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                background.startAnimation(anime);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ball.startAnimation(animation);
    }

    /**
     * Built on the activity field that onCreate sets.
     */
    public void showErrorDialog(String message) {

        AlertDialog.Builder alertDialogueBuilder;

        alertDialogueBuilder = new AlertDialog.Builder(activity, 5);
        alertDialogueBuilder.create();
        alertDialogueBuilder.setMessage(message);

        // Not cancelable, so the only way out is OK, which always reshuffles and re-enables the
        // balls.
        alertDialogueBuilder.setCancelable(false);
        alertDialogueBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showColorBalls("middle");
                    }
                });

        alertDialogueBuilder.show();
    }

    /**
     * Hides the action bar and the toolbar's right icon, and makes the left icon act as back. It
     * also binds the no-network and get-session panels, so it must run after each setContentView.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.captchaToolBar);

        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.left_side_img);
        ImageView soundIcon = (ImageView) toolbar.findViewById(R.id.right_side_image);
        soundIcon.setVisibility(View.GONE);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getActionBar() can return null when the theme has no action bar; this line does not
        // check for that.
        getActionBar().hide();

        noNetworkLayout = (LinearLayout) findViewById(R.id.noNetworkCaptcha);
        retryTextView = (TextView) findViewById(R.id.retryCallSDK);
        getCaptchaLayout = (LinearLayout) findViewById(R.id.getCaptchaLayout);
        getSessionTextView = (TextView) findViewById(R.id.getSession);
    }

    /**
     * Retry on the no-network panel rebuilds the whole check, and its variant may differ from
     * before. The get-session button skips the check and calls the retry-session URL. Any
     * exception while attaching these listeners is discarded, leaving the buttons without them.
     */
    public void setupRetryListeners() {

        try {
            retryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noNetworkLayout.setVisibility(View.GONE);
                    setupCaptchaScreen();
                }
            });

            getSessionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCaptchaLayout.setVisibility(View.GONE);
                    requestSessionFromUrl(AppUtils.getRetrySessionUrl());
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Returns 0 for slide-to-play or 1 for the colour balls.
     */
    public int pickRandomVariant() {
        Random random = new Random();
        return random.nextInt(2);
    }

    /**
     * Unlocking plays the success sound, resets the bar and asks for a session. The bar can be
     * unlocked again if the request fails.
     */
    public void setupSlideToPlay() {
        bindKeyViews();
        unlockBar = (UnlockBar) findViewById(R.id.unlock);
        unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                SoundManager.getInstance(context).playRight();
                unlockBar.reset();
                requestSessionFromUrl(AppUtils.getSessionUrl());
            }
        });
        animateHeadingIn();
    }

    /**
     * The order matters: views are bound and the map is filled before showColorBalls reads them,
     * and showColorBalls("start") hides the question for animateReactorIntro to reveal.
     */
    public void setupColorBalls() {
        bindBallViews();
        populateColorMap();
        showColorBalls("start");
        animateReactorIntro();
    }

    /**
     * Takes the tournament details from the data object that SessionData holds and sends them as a
     * Game_Played event. For example, a games array with two entries adds Game_1 and Game_2 with
     * their game_name values. A missing key stops this part, and the exception is only printed.
     */
    public void trackGamePlayedEvents() {
        try {

            JSONObject data = SessionData.getInstance().getJsonObject().getJSONObject("data");
            Map<String, Object> params = new HashMap<>();
            params.put("Tournament_Name",data.getString("tour_display_name"));
            params.put("Guaranteed",data.getString("guaranteed"));
            params.put("Multiple_Tickets", data.getString("max_ticket_purchase"));
            params.put("TDS",data.getString("tds"));
            params.put("First_Prize",data.getString("first_prize"));
            params.put("Ticket_Amount",data.getString("price"));
            params.put("Type",data.getString("type"));

            for (int i=0;i<data.getJSONArray("games").length();i++){
                params.put("Game_"+(i+1),data.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }


            // The same map goes to CleverTap and, as a JSONObject, to AnalyticsTracker with the
            // game-played event URL.
            com.clevertap.android.sdk.CleverTapAPI cleverTapAPI = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
            cleverTapAPI.event.push("Game_Played", params);


            AnalyticsTracker mTracker = AnalyticsTracker.getInstance(this, AppUrlConfig.installSource);
            mTracker.trackEvent("Game_Played", new JSONObject(params), AppUtils.getGamePlayedEventUrl());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Called outside the try block, so the Firebase and Facebook events are still sent when
        // the events above fail.
        trackGamePlayedFirebase();
    }
    /**
     * Reads the same fields as trackGamePlayedEvents into a Bundle and logs Game_Played to the
     * Facebook app-events logger and to Firebase Analytics. A missing key skips both, and the
     * exception is only printed.
     */
    public void trackGamePlayedFirebase(){
        try {

            JSONObject data = SessionData.getInstance().getJsonObject().getJSONObject("data");
            Bundle params = new Bundle();
            params.putString("Tournament_Name",data.getString("tour_display_name"));
            params.putString("Guaranteed",data.getString("guaranteed"));
            params.putString("Multiple_Tickets", data.getString("max_ticket_purchase"));
            params.putString("TDS",data.getString("tds"));
            params.putString("First_Prize",data.getString("first_prize"));
            params.putString("Ticket_Amount",data.getString("price"));
            params.putString("Type",data.getString("type"));
            params.putString("Type",data.getString("type"));

            for (int i=0;i<data.getJSONArray("games").length();i++){
                params.putString("Game_"+(i+1),data.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }


            AppEventsLogger.newLogger(this).logEvent("Game_Played",params);
            FirebaseAnalytics.getInstance(this).logEvent("Game_Played",params);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Receives the countdown screen's reply from the request made with code 1. With no data the
     * activity just finishes. Otherwise the result is passed on with result code 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            finish();
            return;
        }
        String json1 = data.getStringExtra("tournamentResultJson");
        Log.d("Game_Json>>>>>", json1);
        try {
            // Parsing checks that the result is a JSON array. On a JSONException no result is set
            // and the activity stays open.
            JSONArray jsonObjectRes = new JSONArray(json1);
            Intent intent = new Intent();
            intent.putExtra("tournamentResultJson", jsonObjectRes.toString());
            intent.putExtra("sessionToken", data.getStringExtra("sessionToken"));
            intent.putExtra("tour_type", data.getStringExtra("tour_type"));
            Log.d("tournament_Json>>>>>", jsonObjectRes.toString());

            setResult(2, intent);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing all four listeners first means a second tap during the animation is ignored.
     * showColorBalls attaches them again after a wrong pick.
     */
    @Override
    public void onClick(View v) {
        firstBallButton.setOnClickListener(null);
        secondBallButton.setOnClickListener(null);
        thirdBallButton.setOnClickListener(null);
        fourthBallButton.setOnClickListener(null);
        // Each branch passes that ball's background view, the ball itself and its colour tag.
        if (v.getId() == R.id.button1) {
            animateBallSelection(firstBallBackground, firstBallButton, firstBallButton.getTag().toString());
        } else if (v.getId() == R.id.button2) {
            animateBallSelection(secondBallBackground, secondBallButton, secondBallButton.getTag().toString());
        } else if (v.getId() == R.id.button3) {
            animateBallSelection(thirdBallBackground, thirdBallButton, thirdBallButton.getTag().toString());
        } else if (v.getId() == R.id.button4) {
            animateBallSelection(fourthBallBackground, fourthBallButton, fourthBallButton.getTag().toString());
        }
    }

    /**
     * Applies the saved music, sound and vibration settings to the shared SoundManager before any
     * sound can play, keeps the screen on, and then builds a random check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper= new DialogHelper(this);
        context = this;
        SoundManager.getInstance(context).setMusicEnabled(CurrencyHelper.isGameMusic());
        SoundManager.getInstance(context).setSoundEnabled(CurrencyHelper.isGameSound());
        SoundManager.getInstance(context).setVibrationEnabled(CurrencyHelper.isVibration());
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // showErrorDialog builds its dialog from this field.
        activity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read only when the launching intent has extras; otherwise gameId stays null.
            gameId = bundle.getString("gameId");
        }

        setupCaptchaScreen();

    }
}
