/*
 * Shows the user's referral code and how-it-works steps, and opens a share chooser with a referral
 * message. When online, onCreate requests the referral data. The response fills the views and
 * picks a campaign name, which feeds two chained Branch short-link requests whose urls land in
 * referralShareLink and resultShareLink. The invite button stays disabled until the second link
 * callback enables it, so the first tap that reaches shareReferral comes after referralData and
 * both link fields are set. A failed request or no network swaps the content for a no-network
 * layout, and retryButton repeats the check and the request.
 */
package com.rentano.android.rewards;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReferralsActivity extends Activity implements View.OnClickListener{
    /**
     * The three step texts are filled from the server's how_works array, and referralCodeText also
     * feeds the link identifiers and share messages.
     */
    private TextView titleText, subtitleText, referralCodeText, stepOneText, stepTwoText,stepThreeText,
            howWorksButton, retryButton;
    /**
     * Holds this same instance; it is used as the Context for dialogs, animations and connectivity
     * checks.
     */
    private Activity activity;
    private LinearLayout referralHistoryLayout, sendInviteLayout, noNetworkLayout, referralNotAvailableLayout,
            referralAvailableLayout,closeLayout;
    private RelativeLayout allContentLayout, bottomSheetLayout;
    /**
     * The data object of the last response with status 1, or null before one arrives;
     * shareReferral reads scheme_available and share_message from it.
     */
    private JSONObject referralData;
    /**
     * Each is null until its link callback runs, and empty when that callback got no url.
     * referralShareLink goes into the whatsapp, sms, mail and fallback messages, resultShareLink
     * into the twitter and facebook ones.
     */
    String resultShareLink, referralShareLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrals);
        /*custom transition*/
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        /*Change status bar color*/
        RentanoUtils.setStatusBarColor(this, R.color.purplish_blue);
        /*Get instance of current activity*/
        activity = ReferralsActivity.this;
        // These lookups must follow setContentView, because findViewById searches the layout it
        // inflated.
        titleText = findViewById(R.id.tv_title);
        stepOneText = findViewById(R.id.tv_step_one);
        stepTwoText = findViewById(R.id.tv_step_two);
        stepThreeText = findViewById(R.id.tv_step_three);
        referralNotAvailableLayout = findViewById(R.id.layout_referral_not_available);
        referralAvailableLayout = findViewById(R.id.referral_available);
        bottomSheetLayout = findViewById(R.id.layout_bottom_sheet);
        closeLayout = findViewById(R.id.layout_close);
        howWorksButton = findViewById(R.id.bt_how_works);
        subtitleText = findViewById(R.id.tv_sub_title);
        referralCodeText = findViewById(R.id.tv_referral_code);
        /*Get instance of referral history button layout*/
        referralHistoryLayout = findViewById(R.id.layout_referral_history);
        referralHistoryLayout.setOnClickListener(this);
        /*Get instance of send invite button layout*/
        sendInviteLayout = findViewById(R.id.layout_send_invite);
        // A view that is clickable but disabled consumes taps without calling its click listener;
        // createResultShareLink enables it once both links exist.
        sendInviteLayout.setClickable(true);
        sendInviteLayout.setEnabled(false);
        noNetworkLayout = findViewById(R.id.nonetworkLayoutMain);
        allContentLayout=findViewById(R.id.layout_all);
        retryButton=findViewById(R.id.retryNetworkCall);
        retryButton.setOnClickListener(this);
        /*On click listener, to share the referral link and log the event*/
        sendInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing comes first, then the same event name is logged to four analytics
                // services. shareReferral catches its own exceptions, but a throwing logging call
                // skips the logging calls after it.
                try{
                    shareReferral();
                    com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(ReferralsActivity.this).event.push("Total_Referral");
                    AppEventsLogger.newLogger(ReferralsActivity.this).logEvent("Total_Referral");
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ReferralsActivity.this);
                    firebaseAnalytics.logEvent("Total_Referral", null);
                    AnalyticsTracker.getInstance(ReferralsActivity.this, ApiUrls.organicLabel).trackEvent("Total_Referral", ApiUrls.hostEventsUrl);
                }catch (Exception e){e.printStackTrace();}
            }
        });

        // When offline at start, nothing is requested; only retryButton's branch in onClick asks
        // again.
        if (ConnectivityChecker.isNetworkAvailable(activity)) {
            allContentLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            fetchReferralData();
        } else {
            allContentLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
        }
        // Runs in both branches, so the back arrow works even on the no-network screen.
        setupToolbar();

        howWorksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the how-it-works sheet is up, the history row stops taking clicks;
                // closeLayout's handler turns them back on.
                referralHistoryLayout.setClickable(false);
                bottomSheetLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(ReferralsActivity.this, R.anim.bottom_up);
                bottomSheetLayout.setAnimation(animation);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                referralHistoryLayout.setClickable(true);
                bottomSheetLayout.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(ReferralsActivity.this, R.anim.bottom_down);
                bottomSheetLayout.setAnimation(animation);
            }
        });
    }
    /**
     * Issues one request for the referral data. On success it fills the screen and starts link
     * generation. A failed request dismisses the progress dialog and shows the retry layout.
     */
    private void fetchReferralData(){
        try{
            /*Show progress dialog*/
            DialogHelper.getInstance().showProgressDialog("Please Wait...", activity);

            // Volley delivers both listeners on the main thread, so they update views directly.
            ApiJsonRequest referralRequest = new ApiJsonRequest(ApiUrls.referralCodeUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // Dismissed before any parsing, so the dialog closes even when a missing
                        // key throws a JSONException that the catch below swallows.
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Response", "********************" + response.toString());
                        // Any status other than 1 only shows the server's message. No link is
                        // requested, so on a first load the invite button stays disabled.
                        if(response.getInt("status")==1){
                            referralData=response.getJSONObject("data");
                            referralCodeText.setText(referralData.getString("referral_code"));
                            // getBoolean throws when scheme_available is missing, which ends this
                            // handler without showing either layout or requesting links.
                            if(!referralData.getBoolean("scheme_available")){
                                referralNotAvailableLayout.setVisibility(View.VISIBLE);
                                referralAvailableLayout.setVisibility(View.GONE);
                                howWorksButton.setVisibility(View.GONE);
                                shareBranchLink("No_Campaign");
                            }else {
                                referralNotAvailableLayout.setVisibility(View.GONE);
                                referralAvailableLayout.setVisibility(View.VISIBLE);
                                howWorksButton.setVisibility(View.VISIBLE);
                                titleText.setText(referralData.getString("ref_title"));
                                subtitleText.setText(referralData.getString("ref_subtitle"));
                                // A non-empty array is read at indexes 0 to 2. With only one or
                                // two entries, get throws, the catch below ends the handler, and
                                // the link request after it never runs.
                                if(response.getJSONObject("data").getJSONArray("how_works").length()>0){
                                    stepOneText.setText(response.getJSONObject("data").getJSONArray("how_works").get(0)+"");
                                    stepTwoText.setText(response.getJSONObject("data").getJSONArray("how_works").get(1)+"");
                                    stepThreeText.setText(response.getJSONObject("data").getJSONArray("how_works").get(2)+"");
                                }
                                // ref_name becomes the campaign of both short links, as
                                // No_Campaign does in the other branch.
                                shareBranchLink(response.getJSONObject("data").getString("ref_name"));
                            }
                        }else {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"),activity,getResources().getString(R.string.POPUP_ERROR), 2);
                        }

                    }catch (Exception e){e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, including the timeout, leaves the no-network layout
                    // showing; unlike onCreate, no fade-in is attached here.
                    DialogHelper.getInstance().dismissProgressDialog();
                    allContentLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            });
            // A 20000 ms timeout with 0 retries means a single attempt before the error listener
            // runs; the backoff multiplier then has no effect.
            referralRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Nothing else dismisses the progress dialog, so it stays up until one of the
            // listeners above runs.
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(referralRequest);

        }catch (Exception e){e.printStackTrace();}
    }
    public void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.filterToolbar);
        TextView rightSideTextView = toolbar.findViewById(R.id.right_side_text);
        rightSideTextView.setVisibility(View.GONE);
        ImageView textView = (ImageView)  toolbar.findViewById(R.id.left_side_img);
        textView.setImageResource(R.drawable.arrow_back);
        TextView titleTextView = toolbar.findViewById(R.id.PageHeaderTitle);
        titleTextView.setTextColor(Color.parseColor("#ffffff"));
        titleTextView.setText(getResources().getString(R.string.REFER_AND_EARN));
        LinearLayout backRelativeLayout = toolbar.findViewById(R.id.Left_Side_Layout);
        // Routing through onBackPressed gives the toolbar arrow the same exit transition as the
        // system back key.
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    /**
     * First link of the chain. It builds a Branch object from the referral code and the stored
     * user profile and requests a short url for the given campaign. Its callback stores
     * referralShareLink and only then starts createResultShareLink with the same campaign, so the
     * two requests run one after the other.
     */
    public void shareBranchLink(final String shareLink){
        try{
            /*for getting user image url*/
            String userImageUrl;
            // A non-null profile_image is turned into a url by buildImageUrl with 1; otherwise the
            // stored avatar string is used as it is.
            if (!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("profile_image")) {
                userImageUrl = RentanoUtils.buildImageUrl(1, AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("profile_image"));
            } else {
                userImageUrl = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("avatar");
            }
            // The identifier and referalCode metadata read the code text view, so this must run
            // after onResponse has set that text.
            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier("referal/"+referralCodeText.getText().toString())
                    .setTitle("Acmegames ")
                    .setContentDescription("Skill game tournaments.")
                    .setContentImageUrl("https://www.app.example/img/mlogo.png")
                    .addContentMetadata("userImage",userImageUrl)
                    .addContentMetadata("userName",AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name") + " "
                            + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name"))
                    .addContentMetadata("referalCode",referralCodeText.getText().toString());

            // createResultShareLink builds the same properties tagged Result_Share; the tag and
            // the content image are the only differences between the two links.
            LinkProperties linkProperties = new LinkProperties()
                    .addTag("Referal_Share")
                    .setChannel("Android_Share")
                    .setFeature("Invite")
                    .setStage(RentanoUtils.getLegalStateLabel())
                    .setCampaign(shareLink)
                    .addControlParameter("$desktop_url", "https://app.example/download");

            // The error argument is ignored. The url is stored, empty when none arrives, and the second link
            // is requested regardless.
            branchUniversalObject.generateShortUrl(ReferralsActivity.this, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    referralShareLink = url == null ? "" : url;
                    /*Create the second link once the referral link is ready*/
                    createResultShareLink(shareLink);
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds one explicit ACTION_SEND intent for each activity that handles text/plain, chooses
     * its message by package name, and offers them in a chooser whose base intent is a mailto
     * send. Any JSON key missing from share_message throws, and the catch prints it without
     * opening a chooser.
     */
    public void shareReferral(){
        try{
            PackageManager pm = getPackageManager();
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // With flags 0, every matching activity is returned, one ResolveInfo each, so one app
            // can yield several chooser entries.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (int i = 0; i < resInfo.size(); i++) {
                //Extract the label, append it, and repackage it in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SEND);
                // The explicit component makes each entry open exactly that activity instead of
                // resolving again.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");
                // With scheme_available false, every app gets the REFERRAL_NO_SCHEME text followed
                // by referralShareLink.
                if(referralData.getBoolean("scheme_available")) {
                    // Packages are matched by lowercased substring in this order, so a name
                    // containing both twitter and facebook gets the twitter text. Every # in a
                    // template becomes the code: template "Join with #" and code AB12 give "Join
                    // with AB12" plus a space and the link.
                    if (packageName.toLowerCase().contains("twitter")) {
                        // Only the twitter and facebook branches append resultShareLink; the
                        // others use referralShareLink.
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, referralData.getJSONObject("share_message").getString("twitter").replace("#",referralCodeText.getText().toString()) + " " + resultShareLink);
                    } else if (packageName.toLowerCase().contains("facebook")) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, referralData.getJSONObject("share_message").getString("facebook").replace("#",referralCodeText.getText().toString()) + " " + resultShareLink);
                    } else if (packageName.toLowerCase().contains("whatsapp")) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, referralData.getJSONObject("share_message").getString("whatsapp").replace("#",referralCodeText.getText().toString()) + " " + referralShareLink);
                    } else if (packageName.toLowerCase().contains("messaging")) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, referralData.getJSONObject("share_message").getString("sms").replace("#",referralCodeText.getText().toString()) + " " + referralShareLink);
                    } else if (packageName.contains("android.email") || packageName.contains("android.gm")) {
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Acmegames");
                        /*Mail apps are covered by the chooser's own mail intent*/
                        continue;
                    } else {
                        // Packages matching no rule reuse the whatsapp template and
                        // referralShareLink.
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, referralData.getJSONObject("share_message").getString("whatsapp").replace("#",referralCodeText.getText().toString()) + " " + referralShareLink);
                    }
                }else {
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.REFERRAL_NO_SCHEME)+" "+referralShareLink);
                }
                // Label and icon come from the ResolveInfo, so the chooser shows each entry under
                // its own app name and icon.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
            if(referralData.getBoolean("scheme_available")) {
                // ACTION_SENDTO with a mailto: uri resolves to mail handlers; the labeled intents
                // are added beside them as extra initial entries.
                Intent i=new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                i.putExtra(android.content.Intent.EXTRA_SUBJECT,"Acmegames");
                // The mail body reuses the whatsapp template with referralShareLink.
                i.putExtra(Intent.EXTRA_TEXT, referralData.getJSONObject("share_message").getString("whatsapp").replace("#",referralCodeText.getText().toString())+" "+referralShareLink);
                // A typed array keeps the entries as LabeledIntent objects inside the
                // EXTRA_INITIAL_INTENTS extra.
                Intent openInChooser = Intent.createChooser(i,"Share Via").putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
                startActivity(openInChooser);
            }else {
                // Same chooser as above; only the mail body changes to the no-scheme text.
                Intent i=new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                i.putExtra(android.content.Intent.EXTRA_SUBJECT,"Acmegames");
                i.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.REFERRAL_NO_SCHEME)+" "+referralShareLink);
                Intent openInChooser = Intent.createChooser(i,"Share Via").putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
                startActivity(openInChooser);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Second and last link of the chain. It repeats shareBranchLink's object and properties with
     * the Result_Share tag and another content image, then stores resultShareLink and enables the
     * invite button.
     */
    public void createResultShareLink(final String channel){
        try{

            /*for getting user image url*/
            String userImageUrl;
            // A missing user_profile or name field throws here; the catch then ends the chain and
            // leaves the invite button disabled.
            if (!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("profile_image")) {
                userImageUrl = RentanoUtils.buildImageUrl(1, AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("profile_image"));
            } else {
                userImageUrl = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("avatar");
            }
            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier("referal/"+referralCodeText.getText().toString())
                    .setTitle("Acmegames ")
                    .setContentDescription("Skill game tournaments.")
                    .setContentImageUrl("http://res.cloudinary.com/example-app/image/upload/s--7baM4S_3--/v1533036964/localhost/APP_Branch_Image_Sample_Temp2.png")
                    .addContentMetadata("userImage",userImageUrl)
                    .addContentMetadata("userName",AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name") + " "
                            + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name"))
                    .addContentMetadata("referalCode",referralCodeText.getText().toString());

            LinkProperties linkProperties = new LinkProperties()
                    .addTag("Result_Share")
                    .setChannel("Android_Share")
                    .setFeature("Invite")
                    .setStage(RentanoUtils.getLegalStateLabel())
                    .setCampaign(channel)
                    .addControlParameter("$desktop_url", "https://app.example/download");

            branchUniversalObject.generateShortUrl(ReferralsActivity.this, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // The button is enabled even when url is null, in which case shares to twitter
                    // and facebook carry an empty link.
                    resultShareLink = url == null ? "" : url;
                    sendInviteLayout.setEnabled(true);
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onRestart() {
        // Only calls super; nothing on the screen is refreshed on return.
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // The transition is set after super.onBackPressed so it applies to the finish that call
        // starts, mirroring the left-in entry set in onCreate.
        super.onBackPressed();
        /*custom transition*/
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v) {
        // Only referralHistoryLayout and retryButton register this activity as their listener; the
        // other clickable views use their own anonymous listeners.
        if(v==referralHistoryLayout){
            startActivity(new Intent(ReferralsActivity.this,ReferralHistoryActivity.class));
        }
        if (v==retryButton){
            // Same connectivity branch as onCreate, so an offline retry replays the fade-in and
            // sends nothing.
            if (ConnectivityChecker.isNetworkAvailable(activity)){
                allContentLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                fetchReferralData();
            }
            else{
                allContentLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
            }
        }
    }
}
