/*
 * Shows the user's bling credit balance and a list of reward blocks, all taken from one JSON
 * response from the blings endpoint. When no network is available, a no-network panel replaces the
 * scroll content. loadCredits stores the credits string and the blocks array in fields. The
 * history button and the block click callback later read those fields, so they hold real values
 * only after a successful response. A retry can also call a method of this class whose name comes
 * from EventState, invoked through reflection, and a ready event from EventState shows the
 * no-network panel.
 */
package com.rentano.android.rewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.adapters.BlocksAdapter;
import com.rentano.android.activities.AddAmountInBlings;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen showing the user's bling credit balance and a list of reward blocks. Balance and blocks
 * are fetched again on every onResume, and the activity observes EventState from onCreate until onDestroy.
 */
public class BlingsActivity extends Activity implements View.OnClickListener, Observer
{
    private Context context;
    private TextView historyButton;
    private TextView availableCreditsText;
    private JSONObject responseData;
    private RecyclerView recyclerView;
    private TextView retryButton, addBlingsButton;
    private LinearLayout frameLayout;
    private NestedScrollView scrollView;
    private LinearLayout noNetworkLayout;

    private LinearLayoutManager layoutManager;
    private BlocksAdapter adapter;
    /**
     * Credits exactly as the server sent them, as a string, passed unchanged to the history
     * screen. It stays null until a load succeeds.
     */
    private String availableCredits;
    /**
     * Blocks array from the last successful response. The callback looks up entries in it by
     * adapter position, so it has to match the array given to the adapter.
     */
    private JSONArray blocks;
    /**
     * Passed to each BlocksAdapter created here. It is private and never reassigned, so it is
     * always empty in this class.
     */
    private String sourceTag = "";

    /**
     * Handed to BlocksAdapter, which reports a message string and an item position.
     * "profile_completed" opens ProfileActivity, "milestone" opens EarnCashbackActivity, and any
     * other message is ignored.
     */
    MessageCallback itemClickListener = new MessageCallback()
    {
        @Override
        public void showMessage(String message, int position)
        {
            if(message.equals("profile_completed"))
            {
                Intent fintent = new Intent(context,ProfileActivity.class);
                startActivity(fintent);
            }
            if(message.equals("milestone"))
            {

                // A position outside the blocks array, or a block without how_works or
                // step_details, raises JSONException. It is caught and logged, and no screen
                // opens.
                try {
                    Intent fintent = new Intent(context,EarnCashbackActivity.class);
                    fintent.putExtra("howworks",BlingsActivity.this.blocks.getJSONObject(position).getString("how_works"));
                    // The step list travels as the JSON array's string form, so the receiving
                    // screen has to parse it back.
                    fintent.putExtra("stepList",BlingsActivity.this.blocks.getJSONObject(position).getJSONArray("step_details").toString());
                    startActivity(fintent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };


    /**
     * Hides the toolbar's right-side text, sets the title, and makes the left-side layout call
     * onBackPressed, so it plays the same slide-out animation as the back key.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.filterToolbar);
        TextView clearBt = (TextView) toolbar.findViewById(R.id.right_side_text);
        clearBt.setVisibility(View.GONE);

        TextView tvHeader = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        tvHeader.setText(getResources().getString(R.string.BLINGS_HISTORY));
        LinearLayout fyendInitial_layoutReviewSideAligned = (LinearLayout) toolbar.findViewById(R.id.Left_Side_Layout);
        fyendInitial_layoutReviewSideAligned.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Fetches credits and blocks. The progress dialog shown first is dismissed in the success and
     * error listeners.
     */
    private void loadCredits()
    {
        try {
            // The dialog opens before the request is queued, and both the success and error
            // listeners dismiss it.
            DialogHelper.getInstance().showProgressDialog("Please Wait...",this);
            JsonObjectRequest request = new ApiJsonRequest(ApiUrls.blingsUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();

                        // Status 1 means success. Any other status shows the server's message in
                        // an error dialog and leaves the previous balance and list on screen.
                        if(response.getInt("status") == 1)
                        {
                            Log.e("Response","*************" + response.toString());

                                responseData = response.getJSONObject("data");
                            availableCredits = response.getJSONObject("data").getString("credits");
                            // The number is formatted with formatTwoDecimals for display, while
                            // availableCredits keeps the raw string for the history screen.
                            availableCreditsText.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getDouble("credits")));
                            blocks = response.getJSONObject("data").getJSONArray("blocks");
                            // A new adapter is built only for a non-empty array. With an empty
                            // array, the RecyclerView keeps whatever adapter it already had.
                            if(response.getJSONObject("data").getJSONArray("blocks").length() != 0)
                            {
                                adapter = new BlocksAdapter(BlingsActivity.this, response.getJSONObject("data").getJSONArray("blocks"),itemClickListener,sourceTag);
                                recyclerView.setAdapter(adapter);
                            }



                        }
                        else
                        {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), BlingsActivity.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception e) {
                        // Missing keys or parse errors end here after the dialog has already been
                        // dismissed, so the screen keeps its earlier content.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Any Volley failure, timeouts included, hides the content and shows the
                    // no-network panel, whose retry button starts a new load.
                    DialogHelper.getInstance().dismissProgressDialog();
                    scrollView.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            });
            // 20000 ms timeout and zero retries, so each load makes a single attempt and any
            // failure goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same event name to CleverTap, Facebook app events, Firebase Analytics and one more
     * tracker set up with ApiUrls values. An exception is logged and skips the calls after it.
     */
    public void trackScreenView()
    {
        try {
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(BlingsActivity.this).event.push("View_Loyalty_Blings");
            AppEventsLogger.newLogger(this).logEvent("View_Loyalty_Blings");
            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("View_Loyalty_Blings", null);
            com.millionhereanalytics.millionhereanalytics.AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent("View_Loyalty_Blings", ApiUrls.hostEventsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Reverse slide, mirroring the entry animation set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v)
    {
        // Each button disables itself before starting its screen, so a second quick tap can't open
        // it twice. onResume turns them back on when this screen returns.
        if(v == historyButton)
        {
            historyButton.setClickable(false);
            Intent intent = new Intent(this, BlingsHistoryActivity.class);
            // If no load has succeeded yet this is null, and the history screen then fails to
            // parse it and leaves its balance field unchanged.
            intent.putExtra("AVAILABLEBLINGS",availableCredits);
            startActivity(intent);
        }
        if (v == addBlingsButton)
        {
            addBlingsButton.setClickable(false);
            Intent intent = new Intent(this,AddAmountInBlings.class);
            startActivity(intent);
        }
        if (v == retryButton)
        {
            // With a network, retry restores the content, reloads, and then calls a no-argument
            // method of this class named by the EventState data string.
            if (ConnectivityChecker.isNetworkAvailable(context))
            {
                try {
                    scrollView.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                    loadCredits();
                    // invoke this activity's method whose name the event state holds
                    Method m2 = this.getClass().getDeclaredMethod(EventState.getInstance().getData());
                    // If no method has that name, or the call throws, the exception is caught and
                    // logged. loadCredits has already been queued by then.
                    m2.invoke(this);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else
            {
                // Without a network, the panel fades in again so the tap gets visible feedback.
                scrollView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
            }
        }
    }

    /**
     * Sets up views, listeners and the EventState registration. No load starts here, because
     * onResume always follows onCreate and starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_history2);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        context = this;
        RentanoUtils.setStatusBarColor(this,R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this,true);
        // Paired with deleteObserver in onDestroy. While registered, the shared EventState keeps a
        // reference to this activity.
        EventState.getInstance().addObserver(this);

        // An alpha of 75 out of 255 makes the background about 29% opaque.
        findViewById(R.id.layout_blings).getBackground().setAlpha(75);


        addBlingsButton = (TextView) findViewById(R.id.tv_add_blings);
        frameLayout = (LinearLayout) findViewById(R.id.framelayout_blings);
        addBlingsButton.setOnClickListener(this);

        historyButton = (TextView)findViewById(R.id.tv_history);
        historyButton.setOnClickListener(this);
        scrollView= (NestedScrollView) findViewById(R.id.scroll_nested);
        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayoutMain);
        retryButton = (TextView) findViewById(R.id.retryNetworkCall);
        retryButton.setOnClickListener(this);
        availableCreditsText = (TextView) findViewById(R.id.tv_available_blings_credits);



        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_rewards);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list moves with the surrounding NestedScrollView instead
        // of scrolling by itself.
        recyclerView.setNestedScrollingEnabled(false);

        setupToolbar();

        trackScreenView();

    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        EventState.getInstance().deleteObserver(this);
        System.gc();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

    }

    /**
     * Runs on first display and every time the user comes back, so the balance and blocks reload
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the click lock set in onClick before the user returned here.
        addBlingsButton.setClickable(true);
        historyButton.setClickable(true);
        if (ConnectivityChecker.isNetworkAvailable(context))
        {
            scrollView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            loadCredits();

        }
        else
        {
            scrollView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
        }
    }

    /**
     * Reacts only to EventState notifications that have the ready flag set, and shows the
     * no-network panel for them.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if(o instanceof EventState)
        {
            if(EventState.getInstance().isReady())
            {
                boolean ready = EventState.getInstance().isReady();
                // Clears the shared flag before acting, so a later notification shows the panel
                // only if something sets the flag to true again.
                EventState.getInstance().setReady(false);
                if(ready)
                {
                    // The observer may be notified off the main thread, so the view change is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noNetworkLayout.setVisibility(View.VISIBLE);
                            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation((Context) BlingsActivity.this));
                        }
                    });

                }
            }
        }
    }
}
