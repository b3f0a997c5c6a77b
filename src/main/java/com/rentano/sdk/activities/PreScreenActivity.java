/*
 * Shows a tournament's pre-start screen. onResume fetches the tournament JSON over Volley and
 * stores it, with its games array, in the SessionData singleton; it then fills the header texts
 * and a card banner whose adapter reads that same stored array. From there the user can open a
 * game's practice screen (request code 3), start the tournament through the captcha screen
 * (request code 1), or on first use choose either from an overlay; the user can also view the
 * leaderboard or share. Sharing chains two Branch short links and then a chooser of per-app text
 * intents. Returned results either become a score popup, which holds off the next reload, or are
 * passed to the caller with result code 2 before finishing.
 */
package com.rentano.sdk.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.library.banner.BannerLayout;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.sdk.R;
import com.rentano.sdk.leaderboard.Activity_Leaderboard;
import com.rentano.sdk.utils.ApiJsonRequest;
import com.rentano.sdk.utils.AppUtils;
import com.rentano.sdk.utils.ConnectivityUtils;
import com.rentano.sdk.utils.DialogHelper;
import com.rentano.sdk.utils.NetworkManager;
import com.rentano.sdk.utils.SessionData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the start-tournament layout, wired in onCreate, so
 * onClick below handles only that one view.
 */
public class PreScreenActivity extends Activity implements OnClickListener {
    TextView toolbarTitle;
    Animation slideInAnimation;
    /**
     * Set by the first Branch link in createShareLink. It is appended to the Twitter and Facebook
     * share texts.
     */
    String shortShareLink;
    /**
     * Set by the second Branch link in createTextShareLink. It is appended to the WhatsApp,
     * messaging, fallback and mailto share texts.
     */
    String shareLink;
    LinearLayout noNetworkLayout;
    LinearLayout firstTimeLayout;
    TextView retryButton;
    LinearLayout firstTimeTransLayout;
    TextView practiceGameView;
    Typeface fontFace;
    private LinearLayout startTournamentLayout, parentLayout;
    private BannerLayout bannerView;
    private GameCardAdapter gameAdapter;
    private LayoutInflater inflater;
    private DialogHelper loadingManager;
    private Context context;
    private TextView totalGamesView, winningPrizeView, gameTitleView;
    private boolean isLoading = false;
    private ProgressDialog progressDialog;
    /**
     * Rebuilt from scratch on every successful load and handed to SessionData, so it never keeps
     * package names from an earlier response.
     */
    private ArrayList<String> packageNames;
    /**
     * Appended directly to the tournament URL in loadGames. onCreate overwrites the empty default
     * with the tournament_id extra, which Bundle.getString leaves null when that key is absent.
     */
    private String tournamentId = "";
    private String ticketId = "";
    /**
     * True from the moment onActivityResult opens a score popup until one of its buttons is
     * pressed. onResume reads it to decide whether to reload.
     */
    boolean resultShown = false;
    /**
     * Tells onBackPressed whether a back press should close the first-time overlay or leave the
     * activity.
     */
    boolean firstTimeOverlayShown = false;

    /**
     * Fetches the tournament and refreshes every view that depends on it. Offline devices and
     * request errors both end at the no-network layout, whose retry button calls this method
     * again. Success is decided by the response's status field, not by the HTTP result alone.
     */
    private void loadGames() {
        try {
            if (ConnectivityUtils.isNetworkConnected(getApplicationContext())) {
                DialogHelper.getInstance().showLoading("", PreScreenActivity.this);
                // The request URL is the tournament base URL with the raw id appended. Passing
                // null as the body leaves the request method to ApiJsonRequest.
                ApiJsonRequest apiJsonRequest = new ApiJsonRequest(AppUtils.getTournamentUrl() + tournamentId, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DialogHelper.getInstance().dismissLoading();
                            // Only status 1 counts as success. Any other value leaves the previous
                            // views and SessionData untouched and shows a short message.
                            if (response.getInt("status") == 1) {
                                packageNames = new ArrayList<>();
                                // The whole response and its data.games array are both stored. The
                                // adapter, share code and practice screen read them later through
                                // SessionData rather than through this response object.
                                SessionData.getInstance().setJsonObject(response);
                                SessionData.getInstance().setJsonArray(response.getJSONObject("data").getJSONArray("games"));
                                // Collects each game's package_name in array order. A game without
                                // that key throws, and the outer catch then skips all the view
                                // updates below.
                                for (int i = 0; i < SessionData.getInstance().getJsonArray().length(); i++) {
                                    packageNames.add(SessionData.getInstance().getJsonArray().getJSONObject(i).getString("package_name"));
                                }
                                bannerView.setClipToPadding(false);
                                bannerView.setAnimation(slideInAnimation);
                                totalGamesView.setVisibility(View.VISIBLE);
                                winningPrizeView.setVisibility(View.VISIBLE);
                                gameTitleView.setVisibility(View.VISIBLE);
                                totalGamesView.setAnimation(slideInAnimation);
                                gameTitleView.setAnimation(slideInAnimation);
                                winningPrizeView.setAnimation(slideInAnimation);
                                SessionData.getInstance().setStringList(packageNames);
                                // The number shown is the array length, but the singular or plural
                                // word is chosen by AppUtils.getTourGameCount(). For example, 3
                                // games and 5 rounds with a count other than 1 give "3 Games, 5
                                // Rounds".
                                if (AppUtils.getTourGameCount() == 1) {
                                    totalGamesView.setText(SessionData.getInstance().getJsonArray().length() + " Game, " + AppUtils.getRoundCount() + " Rounds");
                                } else {
                                    totalGamesView.setText(SessionData.getInstance().getJsonArray().length() + " Games, " + AppUtils.getRoundCount() + " Rounds");
                                }

                                // A JSONException in here only skips the prize text and the
                                // leaderboard link. The banner, toolbar title and start button
                                // below are still set up.
                                try {
                                    gameTitleView.setText("View Leaderboard");
                                    // Types t004 and t008 show the first payout entry's
                                    // product_name, because their prize is an item rather than a
                                    // sum. tour_type must be present, or toLowerCase throws.
                                    if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t004") || getIntent().getStringExtra("tour_type").toLowerCase().equals("t008")) {
                                        winningPrizeView.setText(getResources().getString(R.string.WINSDK) + " " + response.getJSONObject("data").getJSONArray("payout_structure").getJSONObject(0).getString("product_name"));
                                    } else {
                                        // Currency and prize are joined with no space. For
                                        // example, currency "Rs" and prize "500" give the win
                                        // label followed by " Rs500".
                                        winningPrizeView.setText(getResources().getString(R.string.WINSDK) + " " + response.getJSONObject("data").getString("currency") + response.getJSONObject("data").getJSONArray("payout_structure").getJSONObject(0).getString("prize"));

                                    }

                                    // This check runs after the one above, so for t006 the prize
                                    // text set there is always replaced with the fixed label.
                                    if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t006")) {
                                        winningPrizeView.setText(getResources().getString(R.string.WINSDK) + " Blings");
                                    }
                                    // Replaces the empty listener set in onCreate. The leaderboard
                                    // therefore opens only after a successful load, and it gets
                                    // the same ticket, tournament and style extras this screen
                                    // received.
                                    gameTitleView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(PreScreenActivity.this, Activity_Leaderboard.class);
                                            intent.putExtra("ticketId", ticketId);
                                            intent.putExtra("tid", tournamentId);
                                            intent.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
                                            intent.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
                                            intent.putExtra("tour_type", getIntent().getStringExtra("tour_type"));
                                            startActivity(intent);
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Must run after SessionData holds the new games array, because
                                // the adapter reads its size when it is built.
                                setupBanner();
                                toolbarTitle.setText(response.getJSONObject("data").getString("tour_display_name"));
                                Animation bottomup = AnimationUtils.loadAnimation(PreScreenActivity.this,
                                        R.anim.bottom_in);
                                startTournamentLayout.setVisibility(View.VISIBLE);
                                // The start button stays hidden until the first successful load,
                                // so the tournament cannot be entered before its data exists.
                                startTournamentLayout.setAnimation(bottomup);
                            } else {
                                Toast.makeText(context, "No Result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley error of any kind is shown as the no-network layout. The retry
                        // button there hides it and calls this method again.
                        DialogHelper.getInstance().dismissLoading();
                        noNetworkLayout.setVisibility(View.VISIBLE);
                    }
                });
                // The request runs asynchronously through the shared queue. Both listeners run
                // later on the main thread, possibly after the user has left this screen.
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(apiJsonRequest);
            } else {
                // Nothing is requested while offline. The user has to press retry or come back to
                // the screen, which triggers onResume again.
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is created on every successful load, so the banner is rebuilt from the current
     * SessionData array instead of being refreshed in place.
     */
    private void setupBanner() {
        gameAdapter = new GameCardAdapter();
        bannerView.setAdapter(gameAdapter);
    }

    /**
     * Wires the custom toolbar from the layout and hides the window's own action bar, so this
     * toolbar is the only header. Its title is filled later by loadGames.
     */
    public void setupToolbar() {
        Toolbar menubar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) menubar.findViewById(R.id.PageHeaderTitle);
        LinearLayout leftSideLayout = (LinearLayout) menubar.findViewById(R.id.Left_Side_Layout);
        ImageView shareImage = (ImageView) menubar.findViewById(R.id.right_side_image);

        leftSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so that the toolbar back control also closes the
                // first-time overlay first, when it is showing.
                onBackPressed();
            }
        });
        shareImage.setVisibility(View.VISIBLE);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the tournament data in SessionData, which is present only after a
                // successful load.
                createShareLink();
            }
        });

        getActionBar().hide();

    }

    /**
     * Opens the practice screen for the game at gamePosition in SessionData's games array. Any
     * failure, such as an index out of range or a missing field, is only logged and nothing opens.
     */
    public void openPracticeGame(int gamePosition) {
        try {
            // The result is discarded. A game without a description throws here, before any intent
            // is built, so the practice screen does not open.
            SessionData.getInstance().getJsonArray().getJSONObject(gamePosition).getString("description");
            Intent intent = new Intent(PreScreenActivity.this, Practice_Detail_Activity.class);
            intent.putExtra("response", SessionData.getInstance().getJsonArray().getJSONObject(gamePosition).toString());
            intent.putExtra("serverMode", getIntent().getStringExtra("serverMode"));
            // Copies the images entries one by one as strings into a new array. That array's JSON
            // text is passed along, and each entry must be readable as a string.
            JSONArray imagesArray = new JSONArray();
            JSONArray images = SessionData.getInstance().getJsonArray().getJSONObject(gamePosition).getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                imagesArray.put(images.getString(i));
            }
            intent.putExtra("images", imagesArray.toString());
            intent.putExtra("gameName", SessionData.getInstance().getJsonArray().getJSONObject(gamePosition).getString("description"));
            intent.putExtra("startFrom", "tourPlay");
            intent.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
            intent.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
            // Request code 3 marks a practice launch. onActivityResult, however, tells outcomes
            // apart only by the result code.
            startActivityForResult(intent, 3);
            AppUtils.setTransitionEnabled(false, PreScreenActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once for each share target that shareTournament lists, before the user picks
     * anything. One chooser opening therefore sends one analytics event per matching installed
     * app. The call to logShareEvent sits after the try, so it still runs when a field is missing
     * here.
     */
    public void collectShareData(String shareThrough) {
        try {
            JSONObject jsonObject = SessionData.getInstance().getJsonObject().getJSONObject("data");
            Map<String, String> shareData = new HashMap<>();
            shareData.put("Tournament_Name", jsonObject.getString("tour_display_name"));
            shareData.put("Guaranteed", jsonObject.getString("guaranteed"));
            shareData.put("Multiple_Tickets", jsonObject.getString("max_ticket_purchase"));
            shareData.put("TDS", jsonObject.getString("tds"));
            shareData.put("First_Prize", jsonObject.getString("first_prize"));
            shareData.put("Ticket_Amount", jsonObject.getString("price"));
            shareData.put("Type", jsonObject.getString("type"));
            shareData.put("Type", jsonObject.getString("type"));
            shareData.put("Share_Through", shareThrough);
            for (int i = 0; i < jsonObject.getJSONArray("games").length(); i++) {
                shareData.put("Game_" + (i + 1), jsonObject.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }
        } catch (Exception e) {
        }
        // logShareEvent reads the same fields again and swallows its own exceptions.
        logShareEvent(shareThrough);


    }

    /**
     * Shows the practice score in a dialog that can only be closed with its two buttons. Both
     * buttons do the same thing: re-enable touches, dismiss, reload and reset resultShown.
     */
    public void showScorePopup(final String message, final Activity activity, final JSONArray jsonArray) {

        LayoutInflater inflaterPerson = getLayoutInflater();

        View view = inflaterPerson.inflate(R.layout.practice_score_popup, null);
        final Dialog dilog = new Dialog(activity);
        dilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dilog.setContentView(view);
        dilog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Makes the activity's own window ignore touches while the dialog is up. Each exit path
        // must clear this flag, or the screen stays unresponsive.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        TextView userMessage, btnOk, btnCancle;
        userMessage = (TextView) dilog.findViewById(R.id.popupMessageText);
        userMessage.setText(message);
        btnOk = (TextView) dilog.findViewById(R.id.popupOk);
        btnCancle = (TextView) dilog.findViewById(R.id.popupCancle);

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dilog.dismiss();
                // The reload runs here because onResume skipped it while resultShown was true.
                loadGames();
                resultShown = false;
            }
        });

        btnCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dilog.dismiss();
                loadGames();
                resultShown = false;
            }
        });

        dilog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key's ACTION_UP stops the dialog's default back
                // handling. Back therefore never cancels the popup, even though it is marked
                // cancelable, and the flag is always cleared through a button.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true",
                            "************************");
                    return true;

                } else {


                    Log.e("dialog false",
                            "************************");
                    return false;
                }
            }
        });

        dilog.setCancelable(true);
        // Touching outside is also disabled, leaving the two buttons as the only way out.
        dilog.setCanceledOnTouchOutside(false);
        dilog.show();
    }

    /**
     * Starts the tournament through the captcha screen. It forwards the ticket and tournament ids
     * along with the style and id extras this activity was launched with.
     */
    public void openCaptchaScreen() {
        Intent captchaIntet = new Intent(PreScreenActivity.this, CaptchaScreenActivity.class);
        captchaIntet.putExtra("ticket_id", ticketId);
        captchaIntet.putExtra("tid", tournamentId);
        captchaIntet.putExtra("badgeColor", getIntent().getStringExtra("badgeColor"));
        captchaIntet.putExtra("tour_type", getIntent().getStringExtra("tour_type"));
        captchaIntet.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
        captchaIntet.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
        captchaIntet.putExtra("_id", getIntent().getStringExtra("_id"));
        // Request code 1 marks the captcha launch. Its results come back to onActivityResult,
        // which forwards them up with result code 2 unless the result code is 3.
        startActivityForResult(captchaIntet, 1);
        AppUtils.setTransitionEnabled(false, PreScreenActivity.this);
    }

    /**
     * Logs one Share_Purchased_Tournament event with the same parameter Bundle to both Facebook
     * app events and Firebase Analytics. Game names are added as Game_1, Game_2 and so on in array
     * order. Any missing field throws before either logger is called, and the exception is
     * swallowed, so nothing is logged.
     */
    public void logShareEvent(String shareThrough) {
        try {
            JSONObject jsonObject = SessionData.getInstance().getJsonObject().getJSONObject("data");
            Bundle shareData = new Bundle();
            shareData.putString("Tournament_Name", jsonObject.getString("tour_display_name"));
            shareData.putString("Guaranteed", jsonObject.getString("guaranteed"));
            shareData.putString("Multiple_Tickets", jsonObject.getString("max_ticket_purchase"));
            shareData.putString("TDS", jsonObject.getString("tds"));
            shareData.putString("First_Prize", jsonObject.getString("first_prize"));
            shareData.putString("Ticket_Amount", jsonObject.getString("price"));
            shareData.putString("Type", jsonObject.getString("type"));
            shareData.putString("Share_Through", shareThrough);
            for (int i = 0; i < jsonObject.getJSONArray("games").length(); i++) {
                shareData.putString("Game_" + (i + 1), jsonObject.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(PreScreenActivity.this);
            logger.logEvent("Share_Purchased_Tournament", shareData);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PreScreenActivity.this);
            mFirebaseAnalytics.logEvent("Share_Purchased_Tournament", shareData);

        } catch (Exception e) {
        }
    }

    /**
     * First step of sharing: shows the loading dialog and asks Branch for a short link. On success
     * the chain continues in createTextShareLink, which dismisses the loading dialog and then
     * opens the share chooser.
     */
    public void createShareLink() {
        try {
            DialogHelper.getInstance().showLoading("", PreScreenActivity.this);
            // The canonical identifier is "tournamentId/" plus the tid, so links for the same
            // tournament share one content identity. Reading SessionData throws if no tournament
            // has loaded yet.
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("tournamentId/" + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tid"))
                    .addContentMetadata("userName", CurrencyHelper.getUserName())
                    .addContentMetadata("tournamentName",SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name"))
                    .setTitle("PlayHub ")
                    .setContentDescription("Skill game tournaments.")
                    .setContentImageUrl("http://images.playhub.example/share_image.png");

            buo.generateShortUrl(PreScreenActivity.this, new LinkProperties()
                            .addTag("Purchase_Share")
                            .setChannel("Android_Share")
                            .setFeature("Share")
                            .setStage("State_Verified_User")
                            .setCampaign("Purchase_Default")
                            .addControlParameter("$desktop_url", "https://playhub.example/download")

                    , new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            // The callback continues to the next link only when no error is
                            // reported.
                            if (error != null) {
                                DialogHelper.getInstance().dismissLoading();
                                Toast.makeText(context, "Unable to create share link", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Kept for the Twitter and Facebook texts before the second link is
                            // requested.
                            shortShareLink = url;
                            createTextShareLink();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of sharing: builds another short link for the same tournament with a different
     * campaign. Only on success does it go on to shareTournament, which needs both links.
     */
    public void createTextShareLink() {
        try {
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("tournamentId/" + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tid"))
                    .addContentMetadata("userName", CurrencyHelper.getUserName())
                    .addContentMetadata("tournamentName",SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name")).setTitle("PlayHub ")
                    .setContentDescription("Skill game tournaments. http://www.playhub.example")
                    .setTitle("PlayHub ").setContentDescription("Skill game tournaments.").setContentImageUrl("https://playhub.example/img/logo.png");

            buo.generateShortUrl(PreScreenActivity.this, new LinkProperties()
                            .addTag("Purchase_Share")
                            .setChannel("Android_Share")
                            .setFeature("Share")
                            .setStage("State_Verified_User")
                            .setCampaign("Purchas_Default")
                            .addControlParameter("$desktop_url", "https://playhub.example/download")

                    , new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            // Stored before the error check, so after a failure this field holds
                            // whatever Branch returned with the error.
                            shareLink = url;
                            // Ends the loading dialog started in createShareLink, whether this
                            // link succeeded or failed.
                            DialogHelper.getInstance().dismissLoading();
                            if (error != null) {
                                Toast.makeText(context, "Unable to create share link", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            shareTournament();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first-time overlay and sets its two choices each time it opens. Both choices hide
     * the overlay and clear firstTimeOverlayShown after launching their screen.
     */
    public void showFirstTimeOverlay() {
        firstTimeTransLayout.setVisibility(View.VISIBLE);
        firstTimeLayout.setVisibility(View.VISIBLE);
        Animation bottomup = AnimationUtils.loadAnimation(PreScreenActivity.this, R.anim.anim_bottomin);
        firstTimeLayout.setAnimation(bottomup);
        firstTimeOverlayShown = true;
        LinearLayout layoutStart = (LinearLayout) findViewById(R.id.layout_start);
        layoutStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCaptchaScreen();
                firstTimeLayout.setVisibility(View.GONE);
                firstTimeTransLayout.setVisibility(View.GONE);
                Animation bottomup = AnimationUtils.loadAnimation(PreScreenActivity.this, R.anim.anim_bottomout);
                firstTimeLayout.setAnimation(bottomup);
                firstTimeOverlayShown = false;
            }
        });
        LinearLayout practiceStart = (LinearLayout) findViewById(R.id.practice_tournament);
        practiceStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Practice from the overlay always opens the first game in the array, position 0.
                openPracticeGame(0);
                firstTimeLayout.setVisibility(View.GONE);
                firstTimeTransLayout.setVisibility(View.GONE);
                Animation bottomup = AnimationUtils.loadAnimation(PreScreenActivity.this, R.anim.anim_bottomout);
                firstTimeLayout.setAnimation(bottomup);
                firstTimeOverlayShown = false;
            }
        });
    }

    /**
     * This builds one ACTION_SEND intent per installed text-sharing app and puts them in a
     * chooser. Any exception, such as a missing data field, shows a short message, and then no
     * chooser opens.
     */
    public void shareTournament() {

        try {

            // Lists every activity that accepts a text/plain ACTION_SEND and wraps each in an
            // explicit intent aimed at that exact component, so each app can get its own message.
            final PackageManager pm = getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Repackage each share target in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");
                // Targets are matched by a substring of the lower-cased package name, and the
                // first matching branch wins, in the order twitter, facebook, whatsapp, messaging.
                if (packageName.toLowerCase().contains("twitter")) {

                    // The template's "=" is replaced with the display name, then "+" with
                    // currency, a space and the price; the short link is appended after a space.
                    // For example, "Join = for +" becomes "Join Daily Cup for INR 10 " plus the
                    // link. Because the replacements run in that order, a "+" inside the display
                    // name is replaced as well.
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.TWITTER_AFTER_PURCHASE).replace("=", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name")).replace("+", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("currency") + " " + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("price")) + " " + shortShareLink);
                    collectShareData("Twitter");
                } else if (packageName.toLowerCase().contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.FACEBOOK_AFTER_PURCHASE).replace("=", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name")).replace("+", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("currency") + " " + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("price")) + " " + shortShareLink);
                    collectShareData("Facebook");
                } else if (packageName.toLowerCase().contains("whatsapp")) {
                    collectShareData("Whatsapp");
                    // WhatsApp, messaging and the fallback branch append shareLink, the second
                    // link, rather than shortShareLink.
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.WHATSAPP_AFTER_PURCHASE).replace("=", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name")).replace("+", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("currency") + " " + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("price")) + " " + shareLink);
                } else if (packageName.toLowerCase().contains("messaging")) {
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.SMS_AFTER_PURCHASE).replace("=", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name")).replace("+", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("currency") + " " + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("price")) + " " + shareLink);
                    collectShareData("Messaging");
                } else if (packageName.contains("android.email") || packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "PlayHub");
                    collectShareData("Gmail");
                    // Mail apps are reached through the chooser's own mailto intent
                    continue;
                } else {
                    collectShareData("Other");
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.WHATSAPP_AFTER_PURCHASE).replace("=", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name")).replace("+", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("currency") + " " + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("price")) + " " + shareLink);

                }
                // The package name serves as the label's source package, with the resolved app
                // label and icon shown in the chooser.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }

            // convert intentList to array
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

            // The chooser's base intent is a mailto SENDTO, so mail apps resolve it directly. Its
            // text starts with the site address on its own line, followed by the same filled
            // template and shareLink.
            Intent openInChooser = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            openInChooser.putExtra(Intent.EXTRA_SUBJECT, "PlayHub");
            openInChooser.putExtra(Intent.EXTRA_TEXT, "http://www.playhub.example" + "\n" + getResources().getString(R.string.WHATSAPP_AFTER_PURCHASE).replace("=", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("tour_display_name")).replace("+", SessionData.getInstance().getJsonObject().getJSONObject("data").getString("currency") + " " + SessionData.getInstance().getJsonObject().getJSONObject("data").getString("price")) + " " + shareLink);
            // EXTRA_INITIAL_INTENTS puts the per-app intents built above into the chooser next to
            // the mail targets.
            Intent chooserIntent = Intent.createChooser(openInChooser, "Share Via").putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when any data field or resource lookup fails. Because the analytics calls
            // happen inside the loop, some events may already have been logged.
            Toast.makeText(context, "Unable to share this tournament", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles results from both the captcha and practice screens by result code alone; requestCode
     * is not read. A null data intent, for example from a plain back press, is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        if (i != null) {
            // The returned intent is expected to carry a JSON array string under
            // tournamentResultJson. A value that does not parse is caught below, and nothing is
            // shown or forwarded.
            String jsonStr = i.getStringExtra("tournamentResultJson");
            Log.d("Game_Json>>>>>", jsonStr);
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);

                // Result code 3 means a score to show here. Any other code with data is treated as
                // a finished tournament and sent up to the caller.
                if (resultCode == 3) {

                    // Shows the first entry's finalScore with two decimals in the device locale.
                    // For example, 7.5 shows as "7.50", or "7,50" in a locale that uses a decimal
                    // comma.
                    showScorePopup(String.format(Locale.getDefault(), "%.2f", jsonArray.getJSONObject(0).getDouble("finalScore")), this, jsonArray);
                    // Android calls onActivityResult before onResume when this activity returns to
                    // the foreground. Setting the flag here therefore stops that onResume from
                    // reloading behind the popup.
                    resultShown = true;

                } else {
                    Intent intent = new Intent();
                    intent.putExtra("tournamentResultJson", jsonArray.toString());
                    intent.putExtra("sessionToken", i.getStringExtra("sessionToken"));
                    // tourType is read from the returned data intent. The display name, gradients
                    // and _id come from this activity's own launch intent.
                    intent.putExtra("tourType", i.getStringExtra("tour_type"));
                    intent.putExtra("tour_display", getIntent().getStringExtra("tour_display"));
                    intent.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
                    intent.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
                    intent.putExtra("_id", getIntent().getStringExtra("_id"));
                    Log.d("tournament_Json>>>>>", jsonArray.toString());
                    // Result code 2 hands the tournament result to whoever started this screen,
                    // and finish returns control to it.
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
        // While the first-time overlay is up, back only closes it and the activity stays open.
        if (firstTimeOverlayShown) {
            firstTimeTransLayout.setVisibility(View.GONE);
            firstTimeLayout.setVisibility(View.GONE);
            Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.anim_bottomout);
            firstTimeLayout.setAnimation(bottomOut);
            firstTimeOverlayShown = false;
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Start-tournament tap: first-time users get the overlay offering practice or start; everyone
     * else goes straight to the captcha screen.
     */
    @Override
    public void onClick(View v) {
        AnimationUtils.loadAnimation(this, R.anim.trans_right_out);

        if (AppUtils.isFirstTimeUser(PreScreenActivity.this)) {
            showFirstTimeOverlay();
        } else {
            openCaptchaScreen();
        }
    }

    /**
     * Reads the ids, binds the views, picks the background and builds the toolbar. The data load
     * is left to onResume, which always runs after onCreate.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_screen);
        context = this;
        // Setting the enter transition to null removes the window's enter animation;
        // overridePendingTransition below supplies the animation instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Disable the enter transition
            getWindow().setEnterTransition(null);
        }

        slideInAnimation = AnimationUtils.loadAnimation(PreScreenActivity.this,
                R.anim.right_to_left);
        // Without extras, tournamentId and ticketId keep their empty defaults. With extras but
        // missing keys, they become null.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            tournamentId = extras.getString("tournament_id");
            ticketId = extras.getString("ticket_id");
        }
        practiceGameView = (TextView) findViewById(R.id.practiceGame);
        loadingManager = new DialogHelper(PreScreenActivity.this);
        totalGamesView = (TextView) findViewById(R.id.tv_total_game);
        winningPrizeView = (TextView) findViewById(R.id.tv_winning_prise);
        firstTimeTransLayout = (LinearLayout) findViewById(R.id.firstTimeTransLayout);
        gameTitleView = (TextView) findViewById(R.id.gameTitle);
        gameTitleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        firstTimeLayout = (LinearLayout) findViewById(R.id.firstTimeLayout);
        startTournamentLayout = (LinearLayout) findViewById(R.id.layout_start_tournament);
        startTournamentLayout.setOnClickListener(this);
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        noNetworkLayout = (LinearLayout) findViewById(R.id.noNetworkPreScreen);
        retryButton = (TextView) findViewById(R.id.retryCallSDK);
        // Hides the no-network layout first, so a failed retry can show it again from loadGames.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkLayout.setVisibility(View.GONE);
                loadGames();
            }
        });

        // tour_type is required; a missing extra throws here, and nothing catches it. Types t002,
        // t007 and t005 get fixed drawables, and every other type gets a gradient built from the
        // gradient_up and gradient_down extras.
        if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t002")) {
            parentLayout.setBackground(getResources().getDrawable(R.drawable.bigvalue_full));
        } else if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t007")) {
            parentLayout.setBackground(getResources().getDrawable(R.drawable.bg_dynamic));
        } else if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t005")) {
                parentLayout.setBackground(getResources().getDrawable(R.drawable.jackpot_full));
            } else {
            parentLayout.setBackground(AppUtils.createGradient(getIntent().getStringExtra("gradient_up"), getIntent().getStringExtra("gradient_down")));
        }
        setupToolbar();
        /*banner*/
        bannerView = (BannerLayout) findViewById(R.id.view_card);
        overridePendingTransition(R.anim.activity_open, R.anim.trans_right_out);
        // The overlay's backdrop gets a do-nothing listener so that it becomes clickable and
        // absorbs taps that would otherwise reach the views beneath it.
        firstTimeTransLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // Returning true lets the inflated share menu be shown wherever this activity displays its
        // options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a score popup is pending, resultShown suppresses the reload. Either button resets it.
        noNetworkLayout.setVisibility(View.GONE);
        if (!resultShown) {
            loadGames();
        }

    }

    /**
     * Feeds the banner one card per game in SessionData's games array. It must be built only after
     * that array is stored, because its field initializer and getItemCount read it directly.
     */
    class GameCardAdapter extends
            RecyclerView.Adapter<GameCardAdapter.GameCardViewHolder> {
        int lastIndex = SessionData.getInstance().getJsonArray().length() - 1;

        public GameCardAdapter() {
            // Loads the card font into the activity's shared fontFace field each time an adapter
            // is built.
            fontFace = Typeface.createFromAsset(getAssets(),
                    "FaktPro-Normal.otf");
        }

        @Override
        public GameCardViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
            return createCard(parent, viewType);
        }

        /**
         * Builds a card and fills all of its content at creation time, using viewType as the game
         * index; this works because getItemViewType returns the position itself. A failure on any
         * field leaves the rest of that card unfilled but still returns it.
         */
        public GameCardViewHolder createCard(ViewGroup parent, final int viewType) {
            // The card is inflated with a null parent, so it gets no layout params from the
            // banner's RecyclerView.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.game_detail_card_list, null);
            GameCardViewHolder cardViewHolder = new GameCardViewHolder(view);
            try {
                // The subtitle joins AppUtils' rounds text for this game with the tournament-wide
                // round count and the word " Rounds".
                cardViewHolder.subTitleView.setText(AppUtils.getRoundsText(SessionData.getInstance().getJsonArray().getJSONObject(viewType)) + AppUtils.getRoundCount() + " Rounds");
                cardViewHolder.descriptionView = (TextView) view.findViewById(R.id.tv_game_description);
                cardViewHolder.titleView.setText(SessionData.getInstance().getJsonArray().getJSONObject(viewType).getString("game_name"));
                cardViewHolder.descriptionView.setText(SessionData.getInstance().getJsonArray().getJSONObject(viewType).getString("long_description"));

                // The thumbnail URL is built from the game's thumbnail_big value. Both Picasso
                // callbacks are empty, so a failed load just leaves the image view as it was.
                Picasso.with(context).load(AppUtils.buildImageUrl(SessionData.getInstance().getJsonArray().getJSONObject(viewType).getString("thumbnail_big"))).into(cardViewHolder.thumbnailView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                // Captures the card's index, so practice opens the same game this card shows.
                cardViewHolder.practiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            openPracticeGame(viewType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cardViewHolder;
        }

        public void bindCard(final GameCardViewHolder holder, int position) {
        }

        @Override
        public void onBindViewHolder(GameCardViewHolder holder, int position) {
            // Binding adds nothing, because createCard already filled the card for its single
            // position.
            bindCard(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            // Giving each position its own view type means the RecyclerView never reuses a card
            // for a different game, which is what makes filling cards at creation enough. The cost
            // is one view type and one holder per game.
            return position;
        }

        @Override
        public int getItemCount() {
            // Read live from SessionData, so the count always matches the array the cards were
            // filled from, as long as no newer load has replaced it.
            return SessionData.getInstance().getJsonArray().length();

        }

        /**
         * Caches the card's child views once. createCard sets descriptionView a second time after
         * construction, using the same id.
         */
        public class GameCardViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView subTitleView;
            private TextView descriptionView;
            private ImageView thumbnailView;
            private TextView practiceButton;

            public GameCardViewHolder(View view) {
                super(view);
                this.titleView = (TextView) view.findViewById(R.id.tv_title);
                this.subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
                this.descriptionView = (TextView) view.findViewById(R.id.tv_game_description);
                this.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
                practiceButton = (TextView) view.findViewById(R.id.practiceGame);
            }
        }

    }
}
