/*
 * Shows the outcome of a tournament game and uploads its score. A screen opened with "openFor"
 * equal to "result" takes the score array from the intent, and a game that returns data to
 * onActivityResult supplies a new one; each such result gets a generated ticket id and session
 * token and is sent by syncScores. Any other launch only fetches an existing ticket's result by
 * its ticket_id. onActivityResult also appends the result to a log file and keeps it in the
 * preferences' sync data keyed by ticket id. A saved score (status 1 or 6) removes that entry and
 * triggers loadResult, which feeds showTournamentRow, setupMoreTickets and updateRetryText to fill
 * the row and wire the play-again, booking, browse-similar and leaderboard actions. A failed
 * upload sets resyncRequired, shows the re-sync panel and blocks back navigation until a retry
 * succeeds.
 */
package com.rentano.android.gameresult;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;

import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentano.android.R;
import com.rentano.android.activities.BrowseSimilarTour;
import com.rentano.android.booknow.BookNow;
import com.rentano.android.booknow.CartItems;
import com.rentano.android.booknow.PriceSummary;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.settings.ServerConfig;
import com.rentano.android.utils.AesCipher;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.sdk.activities.PreScreenActivity;
import com.rentano.sdk.leaderboard.Activity_Leaderboard;
import com.rentano.sdk.utils.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResult extends Activity {
    TextView scoreText, browseSimilarView, playBuyText, moreTicketText, retrySyncButton, leaderboardButton, practiceGameText;
    LinearLayout topResultLayout, gameLayout, syncScoreLayout, moreTicketLayout;
    ScrollView gameScrollView;
    /**
     * syncPending is set by the re-sync button and makes syncScores send save_from "sync_result"
     * instead of "result". resyncRequired stays true while a failed upload is unresolved, and
     * onBackPressed refuses to leave while it is set.
     */
    boolean syncPending = false, resyncRequired = false;
    ProgressBar progressBar;
    File logFile;
    /**
     * True from the start of an upload in syncScores until its response or error callback runs.
     */
    boolean syncInProgress = false;
    /**
     * logFolder is resolved under the app's internal files directory by getLogDir. ticketId is the
     * ticket whose result is on screen: either the intent's ticket_id or one generated for a new
     * result.
     */
    String logFolder = "/RentanoScoresLog", ticketId;
    /**
     * Per-game score array of a new result. Its first entry's finalScore is shown on top, and the
     * whole array is encrypted and uploaded by syncScores.
     */
    JSONArray tournamentResult;
    /**
     * Generated for each new result. It is sent as session_id and also passed as the key to the
     * cipher.
     */
    private String sessionToken;
    /**
     * Formatted end_date_time set by updateRetryText. It stays empty until a result has loaded, so
     * a result returned before that stores "" as its endTime.
     */
    private String resultEndTime = "";

    /**
     * Encrypts the score array and posts it with the ticket and tour fields to the live score save
     * endpoint. Statuses 1 and 6 count as saved; statuses 3 and 4 count as rejected. Both outcomes
     * drop the local entry, but only a saved score reloads the result. A Volley error keeps the
     * stored entry and asks the user to re-sync.
     */
    private void syncScores(JSONArray tournamentResult) {
        try {
            // Every response and error callback dismisses this dialog at its start.
            DialogHelper.getInstance().showProgressDialog("", GameResult.this);
            syncInProgress = true;


            AesCipher cipher = new AesCipher();

            // The session token is the key and ApiUrls supplies the IV. The same token is sent
            // below as session_id next to the ciphertext.
            String encrypt = cipher.encrypt(tournamentResult.toString(), sessionToken,
                    ApiUrls.ivForEncryption);
            JSONObject postData = new JSONObject();
            postData.put("ticket_id", ticketId);
            postData.put("session_id", sessionToken);
            postData.put("data", encrypt);

            // These values come from the launching intent. Android's JSONObject.put removes the
            // key when the value is null, so a missing extra leaves the field out. badgeColor is
            // filled from the gradient_up extra.
            postData.put("tour_display", getIntent().getStringExtra("tour_display"));
            postData.put("tour_type", getIntent().getStringExtra("tour_type"));
            postData.put("badgeColor", getIntent().getStringExtra("gradient_up"));
            // Marks the upload as a retry started from the re-sync button, or as the first upload
            // of this result.
            if (syncPending) postData.put("save_from", "sync_result");
            else postData.put("save_from", "result");

            ApiJsonRequest postReq = new ApiJsonRequest(ApiUrls.liveScoreSaveUrl, postData,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                // Any status other than 1, 3, 4 or 6 leaves the stored entry, the
                                // flags and the panel unchanged. It only dismisses the dialog and
                                // clears syncInProgress.
                                if (response.getInt("status") == 1 || response.getInt("status") == 6) {
                                    DialogHelper.getInstance().dismissProgressDialog();
                                    // Drop this ticket from the locally stored, not yet synced scores
                                    final JSONObject tempObject = RentanoUtils.getJsonEntriesExcept(ticketId);
                                    AppPreferences.getInstance().setSyncData(tempObject);
                                    // The score-able flag is cleared only once no unsynced entries
                                    // remain.
                                    if (tempObject.length() == 0)
                                        AppPreferences.getInstance().setScoreAble(false);
                                    // Clears the pending ticket id and session token that
                                    // onActivityResult stored in preferences.
                                    AppPreferences.getInstance().setTicId("");
                                    AppPreferences.getInstance().setSessionTokenSync("");
                                    // Only a saved score reloads the screen from the server by
                                    // ticketId.
                                    loadResult();
                                    // For a retry, hides the panel, unblocks back navigation,
                                    // tracks the sync event once and ends retry mode.
                                    if (syncPending) {
                                        syncScoreLayout.setVisibility(View.GONE);
                                        resyncRequired = false;
                                        RentanoUtils.trackCustomEvent("SYNC_RESULT_SCORE", GameResult.this);
                                        syncPending = false;
                                    }

                                } else if (response.getInt("status") == 3 || response.getInt("status") == 4) {

                                    // A rejected score also discards the local entry and unblocks
                                    // back, so it is never retried. Unlike a saved score, the
                                    // stored session token is left set and the result is not
                                    // loaded. Instead the server's message is shown.
                                    DialogHelper.getInstance().dismissProgressDialog();
                                    syncScoreLayout.setVisibility(View.GONE);
                                    resyncRequired = false;
                                    final JSONObject tempObject = RentanoUtils.getJsonEntriesExcept(ticketId);
                                    AppPreferences.getInstance().setSyncData(tempObject);
                                    if (tempObject.length() == 0)
                                        AppPreferences.getInstance().setScoreAble(false);
                                    AppPreferences.getInstance().setTicId("");
                                    DialogHelper.getInstance().showContextMessageDialog(response.getString("message"), getApplicationContext(), "Sync Fail", 2);

                                }
                                // If the response has no status, getInt throws and skips both
                                // branches and this line. The exception is only printed.
                                syncInProgress = false;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                // On a network or server failure, the stored entry is kept, the
                                // re-sync panel appears and onBackPressed is blocked until
                                // retrySync succeeds.
                                syncScoreLayout.setVisibility(View.VISIBLE);
                                resyncRequired = true;
                                syncInProgress = false;
                            } catch (Exception e) {
                            }
                        }
                    });
            VolleySingleton.getInstance(GameResult.this).addToRequestQueue(postReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts a close icon on the header's left side and routes its click to onBackPressed, so the
     * resyncRequired guard applies. It also hides the right icon. onCreate calls it after its try
     * block, so the toolbar is set up even when that setup threw.
     */
    public void initToolbar() {
        Toolbar header = findViewById(R.id.gameResultHeader);
        TextView title = header.findViewById(R.id.PageHeaderTitle);
        ImageView leftIcon = header.findViewById(R.id.left_side_img);
        leftIcon.setImageResource(R.drawable.ic_close_white);
        ImageView rightIcon = header.findViewById(R.id.right_side_image);

        LinearLayout leftLayout = header.findViewById(R.id.Left_Side_Layout);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        rightIcon.setVisibility(View.GONE);
    }

    /**
     * Shows a GuideView tip over the given view unless the LEADERBOARD section value was already
     * saved. That value is saved only in onDismiss, so every call shows the tip again until the
     * user dismisses it once.
     */
    public void showLeaderboardTip(TextView textView) {
        if (!AppPreferences.getInstance().getSectionValue("LEADERBOARD").equals("leaderboard")) {
            Typeface font = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
            new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(this)
                    .setTitle("Improve your chances of winning by buying multiple tickets.")
                    .setContentText("OK")
                    .setContentTextSize(16)
                    .setTitleTextSize(18)
                    .setContentTypeFace(font)
                    .setTitleTypeFace(font)
                    .setGravity(smartdevelop.ir.eram.showcaseviewlib.GuideView.Gravity.center)
                    .setDismissType(smartdevelop.ir.eram.showcaseviewlib.GuideView.DismissType.anywhere)
                    .setTargetView(textView)
                    .setGuideListener(new smartdevelop.ir.eram.showcaseviewlib.GuideView.GuideListener() {
                        @Override
                        public void onDismiss(View v) {
                            AppPreferences.getInstance().saveSectionValue("LEADERBOARD", "leaderboard");
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Fetches the tournament info for tid and makes the cart hold one ticket for it, then calls
     * openBookNow. The progress dialog opened here is dismissed by openBookNow's callbacks or by
     * this method's error callback. An exception in the success path leaves the dialog open.
     */
    public void bookTicket(String tid) {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", GameResult.this);
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.tournamentInfoUrl + tid, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // The reset runs only for a non-empty cart. An already empty cart keeps
                        // whatever PriceSummary quantity it had, and the price is added to that.
                        if (!(CartItems.getInstance().isEmpty())) {
                            CartItems.getInstance().clearItems();
                            TicketCounter.getInstance().clearAll();
                            PriceSummary.getInstance().setQuantity(0);
                            PriceSummary.getInstance().setTax(0.0);
                            CheckoutState.getInstance().setUseCredits(false);
                        }
                        CartItems.getInstance().addItem(response.getJSONObject("data"), response.getJSONObject("data").getString("tid"));
                        TicketCounter.getInstance().increment(response.getJSONObject("data").getString("tid"));
                        // The price accumulates in PriceSummary's quantity, and tax is then set
                        // from that total. Example: after a reset to 0, a price of 50.0 gives a
                        // quantity of 50.0, and setTax receives 50.0.
                        PriceSummary.getInstance().setQuantity(PriceSummary.getInstance().getQuantity() + response.getJSONObject("data").getDouble("price"));
                        PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());
                        CheckoutState.getInstance().setUseCredits(false);
                        openBookNow(tid);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // Shows the Volley error's text in the error dialog.
                    DialogHelper.getInstance().showMessageDialog(error.toString(),
                            GameResult.this, getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });
            VolleySingleton.getInstance(GameResult.this).addToRequestQueue(apiJsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the result JSON, a "Session token:" line and a "TicketId:" line, plus a blank line
     * as separator, to logs.txt under getLogDir(). The file is created on first use. logFile is
     * replaced on every call. An IOException is printed and that entry is not written.
     */
    public void writeLog(String toWrite, String sessionId, String ticketId) {
        try {
            logFile = new File(getLogDir() + "/logs.txt");

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            BufferedWriter write = new BufferedWriter(new FileWriter(logFile, true));
            write.append(toWrite);
            write.newLine();
            write.append("Session token:" + sessionId);
            write.newLine();
            write.append("TicketId:" + ticketId);
            write.newLine();
            write.newLine();
            write.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds finalScore over every entry of the array into a local total. An entry without a numeric
     * finalScore throws a JSONException, which is printed, and the loop goes on with the next
     * entry.
     */
    public void computeTotalScore(JSONArray tour) {
        Double totalScore = 0.0;
        for (int i = 0; i < tour.length(); i++) {
            try {
                totalScore = totalScore + tour.getJSONObject(i).getDouble("finalScore");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets practiceGameText from the first userscore entry's first ticket. With no tickets or no
     * play_date_time it shows the result date. Otherwise it offers a replay only while play_retry
     * is positive and the play window is still open, measured against the server's
     * current_date_time rather than the device clock.
     */
    public void updateRetryText(JSONObject tournament) {
        try {
            // Both times are normalised by formatDateTime and parsed with this pattern. A parse
            // error jumps to the catch and leaves the text as it was.
            final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).isNull("user_tickets") || tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("user_tickets").getJSONObject(0).isNull("play_date_time")) {
                // A ticket that was never played shows the result date and drops any earlier click
                // handler.
                resultEndTime = RentanoUtils.formatDateShortTime(tournament.getJSONObject("data").getString("end_date_time"));
                practiceGameText.setText("Results by: " + resultEndTime);
                practiceGameText.setOnClickListener(null);

            } else {
                Date dates = ft.parse(RentanoUtils.formatDateTime(tournament.getJSONObject("data").getString("current_date_time")));
                Date dt2 = ft.parse(RentanoUtils.formatDateTime(tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("user_tickets").getJSONObject(0).getString("play_date_time")));
                // Time left until the play window (play_time minutes after play_date_time) closes
                long diff = new Date(dt2.getTime() + (tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("user_tickets").getJSONObject(0).getInt("play_time") * 60000)).getTime() - dates.getTime();
                // Example: play_date_time 10:00:00, play_time 30 and current_date_time 10:20:00
                // give 10:30:00 minus 10:20:00 = 600000 ms, so with play_retry 2 the text reads "2
                // tries left. Play again." At 10:30:00 or later diff is not positive and the
                // result date is shown instead.
                if (tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("user_tickets").getJSONObject(0).getInt("play_retry") > 0 && diff > 0) {
                    final int retry = tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("user_tickets").getJSONObject(0).getInt("play_retry");
                    String tries = " try left. Play again.";
                    // Exactly 1 uses "try", and anything above 1 uses "tries".
                    if (retry > 1) {
                        tries = " tries left. Play again.";
                    }
                    practiceGameText.setText(retry + tries);
                    practiceGameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A replay uses the same ticket: tid, ticket_id and the ticket's _id
                            // come from this response, and the colours and tour fields come from
                            // this screen's intent. Request code 1 makes the game's result come
                            // back through onActivityResult.
                            Intent intent = new Intent(GameResult.this, PreScreenActivity.class);
                            try {

                                intent.putExtra("tournament_id", tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tid"));
                                intent.putExtra("ticket_id", tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("ticket_id"));
                                intent.putExtra("type", "tournament");
                                intent.putExtra("badgeColor", getIntent().getStringExtra("badgeColor"));
                                intent.putExtra("tour_type", getIntent().getStringExtra("tour_type"));
                                intent.putExtra("serverMode", ServerConfig.getInstance().getUrlType());
                                intent.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
                                intent.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
                                intent.putExtra("tour_display", getIntent().getStringExtra("tour_display"));
                                intent.putExtra("_id", tournament.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("user_tickets").getJSONObject(0).getString("_id"));
                                RentanoUtils.initSdkSession();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even if building the extras threw, so the game starts with only
                            // the extras added before the failure.
                            startActivityForResult(intent, 1);

                        }
                    });
                    // The replay branch also records the result date, so a score returned from the
                    // replay stores it as endTime.
                    resultEndTime = RentanoUtils.formatDateShortTime(tournament.getJSONObject("data").getString("end_date_time"));
                } else {
                    resultEndTime = RentanoUtils.formatDateShortTime(tournament.getJSONObject("data").getString("end_date_time"));
                    practiceGameText.setText("Results by: " + resultEndTime);
                    practiceGameText.setOnClickListener(null);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads tournamentResult when a network is reported. Otherwise it shows the re-sync panel
     * and blocks back. During a retry the panel and block are cleared before sending, so back
     * works while the retry is in flight, and syncScores restores both if it fails.
     */
    public void retrySync() {
        if (ConnectivityChecker.isNetworkAvailable(this)) {
            if (syncPending) {
                syncScoreLayout.setVisibility(View.GONE);
                resyncRequired = false;
            }
            syncScores(tournamentResult);

        } else {
            // Closes any progress dialog still open before the offline message.
            DialogHelper.getInstance().dismissProgressDialog();
            syncScoreLayout.setVisibility(View.VISIBLE);
            resyncRequired = true;
            Toast.makeText(GameResult.this, "Please check your internet connection", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Posts a one-element tournaments array holding tourId to the inventory endpoint. With status
     * 1 it stores the response as order details, opens BookNow, resets the cart amounts and
     * payment state, and finishes this screen. Any other status shows the server's message and
     * stays here.
     */
    public void openBookNow(String tourId) {
        try {
            JSONObject postData = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(tourId);
            postData.put("tournaments", array);
            JsonObjectRequest jsonReq = new ApiJsonRequest(ApiUrls.inventoryUrl, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                if (response.getInt("status") == 1) {
                                    CheckoutState.getInstance().setOrderDetails(response);
                                    // The formatted value is discarded, but reading dateTime still
                                    // runs. A response without dateTime throws into the catch, and
                                    // BookNow is not opened.
                                    RentanoUtils.formatDateTime(CheckoutState.getInstance().getOrderDetails().getString("dateTime"));
                                    Intent intent = new Intent(GameResult.this, BookNow.class);
                                    startActivity(intent);
                                    GameResult.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                    RentanoUtils.resetCartAmounts();
                                    RentanoUtils.resetPaymentState();
                                    GameResult.this.finish();

                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), GameResult.this, getResources().getString(R.string.POPUP_ERROR), 2);
                                }
                            } catch (Exception e) {
                                DialogHelper.getInstance().dismissProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    DialogHelper.getInstance().showMessageDialog(error.toString(),
                            GameResult.this, getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });
            // 20 s timeout and no retries, so a slow inventory call fails once and is not resent.
            jsonReq.setRetryPolicy((new DefaultRetryPolicy(
                    20000,
                    0,
                    1f)));

            VolleySingleton.getInstance(GameResult.this).addToRequestQueue(jsonReq);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds the single result row. removeAllViews runs first so repeated loads do not stack
     * rows. The first raw_score entry supplies the game name and score, and the userscore position
     * gives the rank.
     */
    public void showTournamentRow(JSONObject tournamentResult) {
        try {
            gameLayout.removeAllViews();

            JSONObject currentScore = tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").getJSONObject(0);

            View tournamentGameResultView;
            // Inflated without a parent, then added to gameLayout after it is filled.
            tournamentGameResultView = (View) getLayoutInflater().inflate(R.layout.row_tournament_game_result, null, false);
            TextView gameName = (TextView) tournamentGameResultView
                    .findViewById(R.id.gameNameResult);

            TextView score = (TextView) tournamentGameResultView
                    .findViewById(R.id.tourScoreResult);


            ImageView gameIcon = (ImageView) tournamentGameResultView
                    .findViewById(R.id.tourgameIcon);

            ImageView gameIcon2 = (ImageView) tournamentGameResultView
                    .findViewById(R.id.tourgameIcon2);
            ImageView gameIcon3 = (ImageView) tournamentGameResultView
                    .findViewById(R.id.tourgameIcon3);
            ImageView gameIcon4 = (ImageView) tournamentGameResultView
                    .findViewById(R.id.tourgameIcon4);
            TextView space = (TextView) tournamentGameResultView
                    .findViewById(R.id.space);

            TextView playDateTime = (TextView) tournamentGameResultView
                    .findViewById(R.id.tourTime);

            // With two or more games the single game name is hidden and the spacer shown instead.
            if (tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").length() > 1) {
                space.setVisibility(View.VISIBLE);
                gameName.setVisibility(View.GONE);
            }
            for (int j = 0; j < tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").length(); j++) {
                JSONObject gameRow = tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").getJSONObject(j);
                // Icons 2 to 4 are made visible only when their entry exists. Entries beyond index
                // 3 get no icon.
                if (j == 0) {
                    RentanoUtils.loadBlurredImage(gameIcon, RentanoUtils.buildImageUrl(0, gameRow.getString("thumbnail_small")), GameResult.this);
                }
                if (j == 1) {
                    gameIcon2.setVisibility(View.VISIBLE);
                    RentanoUtils.loadBlurredImage(gameIcon2, RentanoUtils.buildImageUrl(0, gameRow.getString("thumbnail_small")), GameResult.this);
                }
                if (j == 2) {
                    gameIcon3.setVisibility(View.VISIBLE);
                    RentanoUtils.loadBlurredImage(gameIcon3, RentanoUtils.buildImageUrl(0, gameRow.getString("thumbnail_small")), GameResult.this);
                }
                if (j == 3) {
                    gameIcon4.setVisibility(View.VISIBLE);
                    RentanoUtils.loadBlurredImage(gameIcon4, RentanoUtils.buildImageUrl(0, gameRow.getString("thumbnail_small")), GameResult.this);
                }
            }
            gameName.setText(currentScore.getString("gameName"));
            // The tourTime view shows the first game's finalScore to two decimals. The score view
            // shows the rank passed through AppUtils.ordinalSuffix.
            playDateTime.setText(RentanoUtils.formatTwoDecimals(currentScore.getDouble("finalScore")));
            score.setText(AppUtils.ordinalSuffix(tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("position")));
            gameLayout.addView(tournamentGameResultView);
            // Runs only if everything above succeeded. An earlier exception leaves the scroll view
            // hidden and the ticket actions unset.
            setupMoreTickets(tournamentResult);

            gameScrollView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the score of ticketId from the ticket score endpoint and fills the screen from the
     * response: the row, the retry or result text, the leaderboard button and, unless openFor is
     * "result", the top score.
     */
    public void loadResult() {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", GameResult.this);

            JSONObject p = new JSONObject();
            p.put("ticketId", ticketId);
            JsonObjectRequest jsonReq = new ApiJsonRequest(ApiUrls.ticketScoreUrl, p,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogHelper.getInstance().dismissProgressDialog();

                            try {
                                showTournamentRow(response);
                                // With openFor "result" the locally computed score already shown
                                // stays on top. Any other launch shows the server's scores field.
                                if (!getIntent().getStringExtra("openFor").equals("result")) {
                                    scoreText.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getDouble("scores")));
                                }
                                progressBar.setVisibility(View.GONE);
                                updateRetryText(response);
                                // The leaderboard button works only after a result has loaded. It
                                // reads ticketId when clicked.
                                leaderboardButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Intent leaderBoard = new Intent(GameResult.this, Activity_Leaderboard.class);
                                            leaderBoard.putExtra("ticketId", ticketId);
                                            leaderBoard.putExtra("tid", response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tid"));
                                            leaderBoard.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
                                            leaderBoard.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
                                            leaderBoard.putExtra("tour_type", getIntent().getStringExtra("tour_type"));
                                            startActivity(leaderBoard);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // Hides the spinner so the error dialog is not left over a loading state.
                    progressBar.setVisibility(View.GONE);
                    DialogHelper.getInstance().showMessageDialog(error.toString(),
                            GameResult.this, getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });
            // 20 s timeout with no retries.
            jsonReq.setRetryPolicy((new DefaultRetryPolicy(
                    20000,
                    0,
                    1f)));

            VolleySingleton.getInstance(GameResult.this).addToRequestQueue(jsonReq);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the action below the result from is_multi_ticket, remaining_play and available_ticket,
     * checked in that order. Example: is_multi_ticket 1, remaining_play 0 and available_ticket 2
     * skip the play-again branch and select booking, with text for 2 tickets.
     */
    public void setupMoreTickets(final JSONObject tournamentResult) {

        try {
            if (tournamentResult.getJSONObject("data").getInt("is_multi_ticket") == 0) {
                moreTicketLayout.setVisibility(View.GONE);
                moreTicketText.setText(getResources().getString(R.string.BROWSE_SIMILAR_GAME));
            } else if (tournamentResult.getJSONObject("data").getInt("is_multi_ticket") == 1 && tournamentResult.getJSONObject("data").getInt("remaining_play") > 0) {
                // The next unplayed ticket is read from the result when play again is tapped.
                // ticketId keeps the ticket whose result is on screen.
                playBuyText.setText(getResources().getString(R.string.PLAY_AGAIN_RESULT) + " " + tournamentResult.getJSONObject("data").getInt("remaining_play") + " " + getResources().getString(R.string.TICKET_LEFT_RESULT));
                moreTicketLayout.setVisibility(View.VISIBLE);
                moreTicketText.setVisibility(View.GONE);
                moreTicketLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GameResult.this, PreScreenActivity.class);
                        try {

                            intent.putExtra("tournament_id", tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tid"));
                            // Play again uses next_ticket_play from the response, while _id comes
                            // from this screen's intent.
                            intent.putExtra("ticket_id", tournamentResult.getJSONObject("data").getString("next_ticket_play"));
                            intent.putExtra("type", "tournament");
                            intent.putExtra("badgeColor", getIntent().getStringExtra("badgeColor"));
                            intent.putExtra("tour_type", getIntent().getStringExtra("tour_type"));
                            intent.putExtra("serverMode", ServerConfig.getInstance().getUrlType());
                            intent.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
                            intent.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
                            intent.putExtra("tour_display", getIntent().getStringExtra("tour_display"));
                            intent.putExtra("_id", getIntent().getStringExtra("_id"));
                            RentanoUtils.initSdkSession();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Starts the game even if building the extras threw.
                        startActivityForResult(intent, 1);
                    }
                });
            } else if (tournamentResult.getJSONObject("data").getInt("is_multi_ticket") == 1 && tournamentResult.getJSONObject("data").getInt("available_ticket") > 0) {
                playBuyText.setText(getResources().getString(R.string.BOOK_NOW_RESULT) + " " + tournamentResult.getJSONObject("data").getInt("available_ticket") + " " + getResources().getString(R.string.TICKET_LEFT_RESULT));
                moreTicketLayout.setVisibility(View.VISIBLE);
                moreTicketText.setVisibility(View.GONE);
                // The tip is anchored on the booking text.
                showLeaderboardTip(playBuyText);
                moreTicketLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // tid is read from the response when the panel is tapped.
                            bookTicket(tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                // Reached when tickets are multi but none are left to play or buy, and for any
                // is_multi_ticket value other than 0 or 1.
                moreTicketLayout.setVisibility(View.GONE);
                moreTicketText.setText(getResources().getString(R.string.BROWSE_SIMILAR_GAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so browse-similar works even when reading the counts threw.
        browseSimilarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browseSimilar(tournamentResult);
            }
        });
    }


    /**
     * Returns the logFolder directory under getFilesDir(), creating it if missing. It returns null
     * when the files directory does not exist or mkdirs fails. File joins the child to the parent,
     * so the leading slash in logFolder still resolves under it.
     */
    public File getLogDir() {
        File exportDir = getFilesDir();
        File dir = new File(exportDir, logFolder);
        if (!dir.exists()) {
            if (!exportDir.exists()) {
                return null;
            } else {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
        }
        return dir;
    }

    /**
     * Posts ticketId, the result's order_id and the fixed type and result_declared values to the
     * similar tournament endpoint. Status 1 passes the whole response as a string to
     * BrowseSimilarTour and finishes this screen. Any other status shows the server's message, and
     * a response without status only closes the dialog.
     */
    public void browseSimilar(final JSONObject tournamentResult) {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", GameResult.this);

            JSONObject p = new JSONObject();
            p.put("ticket_id", ticketId);
            p.put("type", "result");
            p.put("result_declared", 0);
            p.put("order_id", tournamentResult.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("order_id"));
            JsonObjectRequest jsonReq = new ApiJsonRequest(ApiUrls.similarTournamentUrl, p,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                DialogHelper.getInstance().dismissProgressDialog();

                                if (response.has("status")) {
                                    if (response.getInt("status") == 1) {
                                        Intent intent = new Intent(GameResult.this, BrowseSimilarTour.class);
                                        intent.putExtra("response", response.toString());
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        DialogHelper.getInstance().showMessageDialog(response.getString("messgae"), GameResult.this, getResources().getString(R.string.POPUP_ERROR), 2);
                                    }
                                } else {
                                    DialogHelper.getInstance().dismissProgressDialog();
                                }
                            } catch (Exception e) {
                                DialogHelper.getInstance().dismissProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the dialog is closed and nothing else is shown.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            // 40 s timeout and no retries.
            jsonReq.setRetryPolicy((new DefaultRetryPolicy(
                    40000,
                    0,
                    1f)));

            VolleySingleton.getInstance(GameResult.this).addToRequestQueue(jsonReq);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                progressBar.setVisibility(View.GONE);
                scoreText.setText("");
                gameScrollView.setVisibility(View.GONE);
                // Replacing ticketId means the upload, the stored entry and the later loadResult
                // all use the new ticket.
                tournamentResult = new JSONArray(data.getStringExtra("tournamentResultJson"));
                scoreText.setText(RentanoUtils.formatTwoDecimals(tournamentResult.getJSONObject(0).getDouble("finalScore")));
                ticketId = AppUtils.generateTicketId();
                sessionToken = AppUtils.generateSessionToken();
                // The default gradient is overwritten for the listed tourType codes. Other types
                // use the badgeColor extra of this screen's intent, parsed as a colour.
                topResultLayout.setBackground(getResources().getDrawable(R.drawable.setting_gradient));
                if (data.getStringExtra("tourType").toLowerCase().equals("t002"))
                    topResultLayout.setBackground(getDrawable(R.drawable.background_texture));
                else if (data.getStringExtra("tourType").toLowerCase().equals("t007"))
                    topResultLayout.setBackground(getDrawable(R.drawable.background_max));
                else if (data.getStringExtra("tourType").toLowerCase().equals("t005"))
                    topResultLayout.setBackground(getDrawable(R.drawable.bg));
                else
                    topResultLayout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("badgeColor")));
                writeLog(tournamentResult.toString(), sessionToken, ticketId);
                // Marks a pending upload in preferences. syncScores clears the ticket id and token
                // after a save and the flag once no entries remain.
                AppPreferences.getInstance().setScoreAble(true);
                AppPreferences.getInstance().setTicId(ticketId);
                AppPreferences.getInstance().setSessionTokenSync(sessionToken);
                Log.v("User Score:", tournamentResult.toString());

                // Keep the score locally so it can be re-synced if the upload fails
                JSONObject singleTournament = new JSONObject();

                singleTournament.put("data", tournamentResult);
                singleTournament.put("ticket_id", ticketId);
                singleTournament.put("session_id", sessionToken);
                singleTournament.put("tour_display", data.getStringExtra("tour_display"));
                singleTournament.put("tour_type", data.getStringExtra("tourType"));
                singleTournament.put("badgeColor", getIntent().getStringExtra("badgeColor"));
                // This stores the result date that updateRetryText last read for this tournament.
                singleTournament.put("endTime", resultEndTime);
                singleTournament.put("score_save_time",RentanoUtils.getCurrentTimestamp());

                // Adds to the existing map of unsynced results keyed by ticket id, so entries from
                // earlier failed uploads are kept. syncScores removes this key after a status of
                // 1, 3, 4 or 6.
                JSONObject gameResult = AppPreferences.getInstance().getSyncData();
                gameResult.put(ticketId, singleTournament);
                AppPreferences.getInstance().setSyncData(gameResult);
                progressBar.setVisibility(View.GONE);
                // Sent without retrySync's connectivity check. With no network, Volley's error
                // callback shows the re-sync panel.
                syncScores(tournamentResult);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Tracked for every returned result, even when parsing above threw.
            RentanoUtils.trackCustomEvent("Game_End", this);
        }

    }

    @Override
    public void onBackPressed() {
        if (!resyncRequired) {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else {
            Toast.makeText(this, "Please Re-Sync Score", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result);
        this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        try {
            if ((Build.VERSION.SDK_INT >= 19)) {
                // On API 19 and above the window may draw beyond the screen's system areas.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            scoreText = (TextView) findViewById(R.id.tv_score);
            topResultLayout = (LinearLayout) findViewById(R.id.topResultLayout);
            moreTicketText = (TextView) findViewById(R.id.moreTicketText);
            playBuyText = (TextView) findViewById(R.id.play_buyText);
            moreTicketLayout = (LinearLayout) findViewById(R.id.moreTicketLayout);
            gameLayout = (LinearLayout) findViewById(R.id.layout_game);
            syncScoreLayout = (LinearLayout) findViewById(R.id.syncScoreLayout);
            gameScrollView = (ScrollView) findViewById(R.id.gameScorView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            practiceGameText = (TextView) findViewById(R.id.practiceGame);
            leaderboardButton = (TextView) findViewById(R.id.viewLeaderboard);
            retrySyncButton = (TextView) findViewById(R.id.retrySync);
            try {
                // t004 and unknown types both build a gradient from the intent's two colours. A
                // missing tour_type throws here and is caught, leaving the layout's default
                // background.
                if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t002"))
                    topResultLayout.setBackground(getDrawable(R.drawable.background_texture));
                else if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t007"))
                    topResultLayout.setBackground(getDrawable(R.drawable.background_max));
                else if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t005"))
                    topResultLayout.setBackground(getDrawable(R.drawable.bg));
                else if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t004"))
                    topResultLayout.setBackground(RentanoUtils.createGradient(getIntent().getStringExtra("gradient_up"), getIntent().getStringExtra("gradient_down")));
                else
                    topResultLayout.setBackground(RentanoUtils.createGradient(getIntent().getStringExtra("gradient_up"), getIntent().getStringExtra("gradient_down")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            browseSimilarView = (TextView) findViewById(R.id.tv_browse_similar_app);
            retrySyncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Puts the screen in retry mode until a retry is saved, so uploads send
                    // save_from "sync_result".
                    syncPending = true;
                    retrySync();
                }
            });
            // The "result" extra holds the game's score array. It gets a fresh ticket id and token
            // and is uploaded at once, but unlike onActivityResult it is not logged or kept in
            // sync data.
            if (getIntent().getStringExtra("openFor").equals("result")) {
                ticketId = AppUtils.generateTicketId();
                tournamentResult = new JSONArray(getIntent().getStringExtra("result"));
                sessionToken = AppUtils.generateSessionToken();
                // syncPending is false here, so this is a plain first upload, or the offline
                // panel.
                retrySync();
                scoreText.setText(RentanoUtils.formatTwoDecimals(tournamentResult.getJSONObject(0).getDouble("finalScore")));
                progressBar.setVisibility(View.GONE);
            } else {
                // An existing ticket is only fetched, never uploaded.
                ticketId = getIntent().getStringExtra("ticket_id");
                loadResult();
            }
            computeTotalScore(tournamentResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initToolbar();

    }
}
