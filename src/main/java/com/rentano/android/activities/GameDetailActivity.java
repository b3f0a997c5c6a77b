/*
 * Shows one tournament's detail screen. onCreate parses the tournament JSON from the launching
 * intent, builds the custom action bar, hands both to a FadingActionBarHelper and adds a
 * TournamentDetailFragment built from the same object. Sharing is a chain of callbacks: the share
 * icon calls createShareLink, whose Branch short link is stored in shareLink, then
 * createBranchShareLink makes a second link in branchLink and only then opens the chooser through
 * shareTournament. Back presses first close the cart popup or the state popup, both tracked
 * through static flags, before leaving the screen, and any UserState notification finishes the
 * activity.
 */
package com.rentano.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.fragments.TournamentDetailFragment;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.events.UserState;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import header2actionbar.FadingActionBarHelper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the UserState and CheckoutState singletons in onCreate and removes itself
 * in onDestroy, so the singletons do not keep a reference to the finished activity.
 */
@SuppressWarnings("ConstantConditions")
public class GameDetailActivity extends Activity implements Observer {

    /**
     * Taken from the inflated custom action bar in setupActionBar; they stay null if that method
     * fails, and onCreate passes them on to the FadingActionBarHelper.
     */
    ImageView shareIcon, backIcon;
    /**
     * Parsed from the gameDetail intent extra in onCreate. Every share and analytics method reads
     * its keys, and a missing key throws JSONException, which each of those methods catches.
     */
    JSONObject tournamentDetail;
    private FadingActionBarHelper actionBarHelper;
    TextView titleView, underlineView;
    LinearLayout statePopup;
    /**
     * Filled by the two Branch link callbacks: shareLink by createShareLink and branchLink by
     * createBranchShareLink. A null URL is stored as an empty string.
     */
    String shareLink, branchLink;
    /**
     * Static, and reassigned each time setupActionBar runs; it is shown again whenever a popup
     * closes.
     */
    public static ActionBar actionBar;
    /**
     * onBackPressed treats popupState 1 as the cart popup being open and resets it to 0 after
     * hiding that popup.
     */
    public static int popupState = 0, pendingCount = 0;


    //method to setup actionBar custom view
    public void setupActionBar() {
        // getActionBar returns null when the window has no action bar. The resulting
        // NullPointerException is caught below, and every view field then stays null.
        try {
            //Setup custom toolbar
            actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View viewActionBar = inflater.inflate(R.layout.custom_action_detail, null);
            LinearLayout backButton = (LinearLayout) viewActionBar.findViewById(R.id.back_gameDetail);
            shareIcon = (ImageView) viewActionBar.findViewById(R.id.shareIcon);
            backIcon = (ImageView) viewActionBar.findViewById(R.id.backIcon);
            titleView = (TextView) viewActionBar.findViewById(R.id.tournament_title);
            underlineView = (TextView) viewActionBar.findViewById(R.id.detailUnderLine);
            actionBar.setCustomView(viewActionBar);
            actionBar.setDisplayShowCustomEnabled(true);

            //Back Button click listener
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no state popup open, this behaves like the system back, including the
                    // cart-popup check in onBackPressed. Otherwise it only hides the state popup
                    // with the slide-out animation and brings the action bar back, without logging
                    // the disclaimer-quit event that onBackPressed logs.
                    if(TournamentDetailFragment.statePopupOpen == 0) {
                        onBackPressed();
                    }else{
                        statePopup.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(GameDetailActivity.this, R.anim.trans_bottom_out);
                        statePopup.setAnimation(animation);
                        TournamentDetailFragment.statePopupOpen = 0;
                        actionBar.show();
                    }
                }
            });

            //Set share listener
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the asynchronous link chain; the chooser appears only after both
                    // Branch callbacks have run.
                    createShareLink();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //method to open the share chooser
    public void shareTournament(String sharedLink) {
        // Any exception here, such as a missing tournament key, is swallowed, and no chooser
        // opens.
        try {
            PackageManager pm = getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            // Lists every activity that accepts a plain-text ACTION_SEND, so that each one can get
            // its own prepared text.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Repackage each share target in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");

                // Targets are sorted by substrings of the lower-cased package name, checked in
                // this order, so a package matching more than one substring takes the first
                // branch. Each target found logs a share event while the list is being built,
                // before the user picks anything.
                if (packageName.toLowerCase().contains("twitter")) {
                    // Every '=' in the string resource becomes the tournament name, and every '+'
                    // becomes the currency symbol, a space and the price. For example, the
                    // template 'Join = for +' with name 'Cup', symbol '$' and price '10' gives
                    // 'Join Cup for $ 10'.
                    String shareString = getResources().
                            getString(R.string.TWITTER_BEFORE_PURCHASE).
                            replace("=",tournamentDetail.getString("tour_display_name")).
                            replace("+",RentanoUtils.getCurrencySymbol() + " " + tournamentDetail.getString("price"));

                    // The first two branches append branchLink from createBranchShareLink; the
                    // remaining ones append shareLink from createShareLink.
                    shareString = shareString + " " + branchLink;
                    intent.putExtra(Intent.EXTRA_TEXT, shareString);
                    logShareEvent("Twitter");
                } else if (packageName.toLowerCase().contains("facebook")) {
                    String shareString = getResources().
                            getString(R.string.FACEBOOK_BEFORE_PURCHASE).
                            replace("=",tournamentDetail.getString("tour_display_name")).
                            replace("+",RentanoUtils.getCurrencySymbol() + " " + tournamentDetail.getString("price"));

                    shareString = shareString + " " + branchLink;
                    intent.putExtra(Intent.EXTRA_TEXT, shareString);
                    logShareEvent("Facebook");
                } else if (packageName.toLowerCase().contains("whatsapp")) {
                    String shareString = getResources().
                            getString(R.string.WHATSAPP_BEFORE_PURCHASE).
                            replace("=",tournamentDetail.getString("tour_display_name")).
                            replace("+",RentanoUtils.getCurrencySymbol() + " " + tournamentDetail.getString("price"));
                    shareString = shareString + " " + shareLink;
                    intent.putExtra(Intent.EXTRA_TEXT, shareString);
                    logShareEvent("Whatsapp");
                } else if (packageName.toLowerCase().contains("messaging")) {
                    String shareString = getResources().
                            getString(R.string.SMS_BERORE_PURCHASE).
                            replace("=",tournamentDetail.getString("tour_display_name")).
                            replace("+",RentanoUtils.getCurrencySymbol() + " " + tournamentDetail.getString("price"));

                    shareString = shareString + " " + shareLink;
                    intent.putExtra(Intent.EXTRA_TEXT, shareString);
                    logShareEvent("Messaging");
                } else if (packageName.contains("android.email") || packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Prizeplay");
                    logShareEvent("Gmail");
                    continue;
                } else {
                    // Any other target gets the same template and shareLink as the third branch.
                    logShareEvent("Other");
                    String shareString = getResources().
                            getString(R.string.WHATSAPP_BEFORE_PURCHASE).
                            replace("=",tournamentDetail.getString("tour_display_name")).
                            replace("+",RentanoUtils.getCurrencySymbol() + " " + tournamentDetail.getString("price"));

                    shareString = shareString+" "+shareLink;
                    intent.putExtra(Intent.EXTRA_TEXT, shareString);
                }

                // LabeledIntent keeps the target's own label and icon, so the chooser shows it
                // like a normal entry.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }

            // The chooser's base intent is a mailto ACTION_SENDTO, so its own resolved list holds
            // mail handlers, while the prepared per-app intents are added separately.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Prizeplay");
            String shareString = getResources().
                    getString(R.string.WHATSAPP_BEFORE_PURCHASE).
                    replace("=",tournamentDetail.getString("tour_display_name")).
                    replace("+",RentanoUtils.getCurrencySymbol() + " " + tournamentDetail.getString("price"));

            shareString = shareString+" "+shareLink;
            intent.putExtra(Intent.EXTRA_TEXT, shareString);

            Intent chooser = Intent.createChooser(intent, "Share Via");

            // Intents in EXTRA_INITIAL_INTENTS are shown ahead of the targets resolved for the
            // base intent.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            startActivity(chooser);
        } catch (Exception we) {
        }
    }

    //Method to update base context on locale change
    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper.wrap supplies the context this activity is built on, so resources such as
        // the share templates resolve through it.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    //method to share branch link
    public void createBranchShareLink()  {

        // This is the second step of the chain and runs only from createShareLink's callback. It
        // builds another short link for the same tournament with a different content image, and
        // when that link arrives it opens the chooser.
        try{
            // Create a branch link to share
            BranchUniversalObject buo = new BranchUniversalObject().
                    setCanonicalIdentifier("tournamentId/" + tournamentDetail.getString("tid")).
                    addContentMetadata("userName",AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name")+
                            " "+AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name")).
                    addContentMetadata("tournamentName",tournamentDetail.getString("tour_display_name")).
                    setTitle("Prizeplay ").
                    setContentDescription("Skill game tournaments.").
                    setContentImageUrl("http://res.cloudinary.com/prizeplay/image/upload/s--MKlYcACS--/v1533036964/localhost/PRIZEPLAY_Branch_Image_Sample_Temp1.png");


            // These link properties are the same in both link methods. The stage value comes from
            // RentanoUtils.getLegalStateLabel.
            LinkProperties lp = new LinkProperties().
                    addTag("Tournament_Share").
                    setChannel("Android_Share").
                    setFeature("Share").
                    setStage(RentanoUtils.getLegalStateLabel()).
                    setCampaign("Tournament_Default").
                    addControlParameter("$desktop_url", "https://prizeplay.example/download");

            buo.generateShortUrl(this, lp, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // A failed link arrives as a null URL and is stored as an empty string, so the
                    // share text still builds and the chooser opens either way.
                    branchLink = url == null ? "" : url;
                    shareTournament("");
                }
            });

        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    //Tracking share through clicking different channels
    public void logShareEvent(String shareThrough){
        // A missing key stops filling the map at that point and skips both pushes. The Firebase
        // logging below still runs, because it sits outside the try.
        try{
            Map<String, Object> firebaseBundle = new HashMap<>();
            firebaseBundle.put("Tournament_Name", tournamentDetail.getString("tour_display_name"));
            firebaseBundle.put("Guaranteed", tournamentDetail.getString("guaranteed"));
            firebaseBundle.put("Multiple_Tickets", tournamentDetail.getString("max_ticket_purchase"));
            firebaseBundle.put("TDS", tournamentDetail.getString("tds"));
            firebaseBundle.put("First_Prize", tournamentDetail.getString("first_prize"));
            firebaseBundle.put("Ticket_Amount", tournamentDetail.getString("price"));
            firebaseBundle.put("Type",tournamentDetail.getString("type"));

            // Adds one entry per game, numbered from 1; a games array with two names gives Game_1
            // and Game_2.
            for(int i = 0 ; i < tournamentDetail.getJSONArray("games").length() ; i++){
                firebaseBundle.put("Game_"+(i+1),
                        tournamentDetail.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }
            firebaseBundle.put("Share_Through",shareThrough);

            // The same map goes to CleverTap and, as a JSONObject, to AnalyticsTracker with the
            // events URL from ApiUrls.
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(GameDetailActivity.this).event.push("Share_Tournament",firebaseBundle);
            AnalyticsTracker.getInstance(GameDetailActivity.this, ApiUrls.organicLabel).trackEvent("Share_Tournament", new JSONObject(firebaseBundle), ApiUrls.hostEventsUrl);


        }catch (Exception ex){}

        logShareFirebaseEvent(shareThrough);
    }

    //method to create share link
    public void createShareLink(){
        // This is the first step of the chain. It reads the user's first and last names from the
        // stored customer JSON, so a missing user_profile throws here and is caught, and no link
        // or chooser follows.
        try{
            // Create a branch link to share
            BranchUniversalObject buo = new BranchUniversalObject().
                    setCanonicalIdentifier("tournamentId/" + tournamentDetail.getString("tid")).
                    addContentMetadata("userName",AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name")+
                            " "+AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name")).
                    addContentMetadata("tournamentName",tournamentDetail.getString("tour_display_name")).
                    setTitle("Prizeplay ").
                    setContentDescription("Skill game tournaments.").
                    setContentImageUrl("https://prizeplay.example/img/mlogo.png");


            LinkProperties lp = new LinkProperties().
                    addTag("Tournament_Share").
                    setChannel("Android_Share").
                    setFeature("Share").
                    setStage(RentanoUtils.getLegalStateLabel()).
                    setCampaign("Tournament_Default").
                    addControlParameter("$desktop_url", "https://prizeplay.example/download");

            buo.generateShortUrl(this, lp, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // The second link is requested only after this one exists, so shareLink is
                    // already set by the time shareTournament reads it.
                    shareLink = url == null ? "" : url;
                    createBranchShareLink();
                }
            });

        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    //Tracking share through clicking different channels
    public void logShareFirebaseEvent(String shareThrough){
        // Builds the same fields as logShareEvent into a Bundle and sends it as Share_Tournament
        // to the Facebook app-events logger and to Firebase Analytics. A missing key skips both.
        try{
            Bundle bundle = new Bundle();
            bundle.putString("Tournament_Name", tournamentDetail.getString("tour_display_name"));
            bundle.putString("Guaranteed", tournamentDetail.getString("guaranteed"));
            bundle.putString("Multiple_Tickets", tournamentDetail.getString("max_ticket_purchase"));
            bundle.putString("TDS", tournamentDetail.getString("tds"));
            bundle.putString("First_Prize", tournamentDetail.getString("first_prize"));
            bundle.putString("Ticket_Amount", tournamentDetail.getString("price"));
            bundle.putString("Type",tournamentDetail.getString("type"));

            for(int i = 0 ; i < tournamentDetail.getJSONArray("games").length() ; i++){
                bundle.putString("Game_"+(i+1),
                        tournamentDetail.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }
            bundle.putString("Share_Through",shareThrough);

            //FB Analytics event
            AppEventsLogger appEvent = AppEventsLogger.newLogger(GameDetailActivity.this);
            appEvent.logEvent("Share_Tournament",bundle);
            FirebaseAnalytics.getInstance(GameDetailActivity.this).logEvent("Share_Tournament", bundle);

        }catch (Exception ex){}
    }


    /**
     * Returns the helper created in onCreate; it is null before that, or if parsing the intent
     * extra failed.
     */
    public FadingActionBarHelper getActionBarHelper() {
        return (actionBarHelper);
    }

    //Method to track the tournament view in firebase
    public void trackTournamentView(){
        // The game keys here are Game1, Game2 and so on, without the underscore used in the share
        // events.
        try{
            Map<String,Object> firebaseBundle = new HashMap<>();
            firebaseBundle.put("Tournament_Name", tournamentDetail.getString("tour_display_name"));
            firebaseBundle.put("Guaranteed", tournamentDetail.getString("guaranteed"));
            firebaseBundle.put("Multiple_Tickets", tournamentDetail.getString("max_ticket_purchase"));
            firebaseBundle.put("TDS", tournamentDetail.getString("tds"));
            firebaseBundle.put("First_Prize", tournamentDetail.getString("first_prize"));
            firebaseBundle.put("Ticket_Amount", tournamentDetail.getString("price"));
            firebaseBundle.put("Type",tournamentDetail.getString("type"));
            for(int i = 0 ; i < tournamentDetail.getJSONArray("games").length() ; i++){
                firebaseBundle.put("Game"+(i+1),
                        tournamentDetail.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }

        }catch (Exception ex){}

        // Runs even when building the map failed, since the exception above is swallowed.
        logViewTournamentFirebase();
    }

    //Tracking tournament detail views
    public void logViewTournamentFirebase(){
        // Sends View_Tournament_Details with the same tournament fields to both analytics loggers;
        // if any key is missing, nothing is logged.
        try{
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("Tournament_Name", tournamentDetail.getString("tour_display_name"));
            firebaseBundle.putString("Guaranteed", tournamentDetail.getString("guaranteed"));
            firebaseBundle.putString("Multiple_Tickets", tournamentDetail.getString("max_ticket_purchase"));
            firebaseBundle.putString("TDS", tournamentDetail.getString("tds"));
            firebaseBundle.putString("First_Prize", tournamentDetail.getString("first_prize"));
            firebaseBundle.putString("Ticket_Amount", tournamentDetail.getString("price"));
            firebaseBundle.putString("Type",tournamentDetail.getString("type"));
            for(int i = 0 ; i < tournamentDetail.getJSONArray("games").length() ; i++){
                firebaseBundle.putString("Game"+(i+1),
                        tournamentDetail.getJSONArray("games").getJSONObject(i).getString("game_name"));
            }

            AppEventsLogger appEventView = AppEventsLogger.newLogger(GameDetailActivity.this);
            appEventView.logEvent("View_Tournament_Details",firebaseBundle);
            FirebaseAnalytics.getInstance(GameDetailActivity.this).logEvent("View_Tournament_Details", firebaseBundle);
        }catch (Exception ex){}
    }

    /**
     * Checks the cart popup first, then the state popup; only when neither is open does the
     * activity close with the right-slide transition.
     */
    @Override
    public void onBackPressed() {
        // When the cart popup is open, this press only hides it and stays on the screen.
        if(popupState==1) {
            TournamentDetailFragment.cartPopupLayout.setVisibility(View.GONE);
            popupState=0;
            actionBar.show();
            return;
        }

        if(TournamentDetailFragment.statePopupOpen == 1){
            statePopup.setVisibility(View.GONE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_bottom_out);
            statePopup.setAnimation(animation);

            TournamentDetailFragment.statePopupOpen = 0;
            actionBar.show();
            // Only this path logs the disclaimer-quit event; closing the state popup from the
            // action-bar back button does not.
            RentanoUtils.logCustomEvent("View_Tournament_Disclaimer_Quit",GameDetailActivity.this);
        }else{
            super.onBackPressed();
            // Called after super.onBackPressed so that it replaces the exit animation of the
            // finish that call triggered.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        // Set right after setContentView, so the screen enters with the left-slide animation.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        //track state change and ticket purchase states
        UserState.getInstance().addObserver(this);
        // Both observers are removed in onDestroy. update reacts only to UserState, so
        // CheckoutState notifications are ignored here.
        CheckoutState.getInstance().addObserver(this);
        statePopup = (LinearLayout) findViewById(R.id.statePopup);

        // Setting up the action bar
        setupActionBar();

        // From API 21 on, the status bar colour is set to transparent, with the translucent flag
        // cleared before the call and added again after it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Initialising the detail page fragment with the data from the intent
        try {
            // Malformed JSON throws JSONException. The catch then leaves tournamentDetail, the
            // helper and the fragment unset.
            tournamentDetail = new JSONObject(getIntent().getStringExtra("gameDetail"));
            // Must come after setupActionBar, because it receives the action-bar views that method
            // assigns.
            actionBarHelper = new FadingActionBarHelper(getActionBar(),
                    getResources().getDrawable(R.drawable.actionbar_bg), shareIcon, backIcon, titleView, underlineView, tournamentDetail, this);
            // On recreation the framework restores the fragment from saved state, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null)
                getFragmentManager().beginTransaction().
                        add(R.id.container,
                                new TournamentDetailFragment(tournamentDetail)).
                        commit();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when parsing failed; the tracking methods then catch the resulting exception
        // themselves.
        trackTournamentView();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any UserState notification, whatever its argument, closes this screen.
        if(observable instanceof UserState) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        CheckoutState.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
