/*
 * Shows the user's bling transaction history. It first displays the balance passed in the
 * AVAILABLEBLINGS extra, then, with a network, fetches totals and transactions in one request and
 * fills four total fields and a RecyclerView. A non-empty list shows the scroll content, an empty
 * one shows a no-blings panel, and a failed request shows the no-network panel, whose retry button
 * repeats the fetch. Loading happens only from onCreate and retry, never on resume. The buy button
 * opens the add-amount screen and closes this one.
 */
package com.rentano.android.rewards;

import android.app.Activity;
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
import com.rentano.android.R;
import com.rentano.android.adapters.CreditHistoryAdapter;
import com.rentano.android.activities.AddAmountInBlings;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;

import org.json.JSONObject;

public class BlingsHistoryActivity extends Activity implements View.OnClickListener
{
    /**
     * The same object as this, set in onCreate. It serves as the context for dialogs, the adapter
     * and connectivity checks.
     */
    private Activity activity;
    private RecyclerView transactions;
    private LinearLayout allLayout, noBlingsLayout;
    private LinearLayoutManager layoutManager;
    private CreditHistoryAdapter transactionsAdapter;
    /**
     * availableText is filled only from the intent extra, never from the fetched response.
     */
    private TextView retryButton, buyButton, availableText, usedText, purchasedText, refundedText, earnCreditsText;
    private NestedScrollView scrollView;
    private LinearLayout noNetworkLayout;


    /**
     * Fetches the totals and the transaction list. The progress dialog is dismissed when a
     * response or an error arrives.
     */
    private void loadHistory() {
        try {
            // The dialog opens before queuing, and both listeners below dismiss it.
            DialogHelper.getInstance().showProgressDialog("Please Wait...",activity);
            JsonObjectRequest request = new ApiJsonRequest(ApiUrls.blingsHistoryUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Credit History","***************" + response.toString());
                        // Any status other than 1 shows the server's message in an error dialog,
                        // and the layout visibility stays as it was.
                        if(response.getInt("status") == 1)
                        {
                            // Totals are written only when at least one transaction exists. An
                            // empty list hides the whole scroll view behind the no-blings panel.
                            if(response.getJSONObject("data").getJSONArray("transaction").length() != 0)
                            {
                                scrollView.setVisibility(View.VISIBLE);
                                noBlingsLayout.setVisibility(View.GONE);
                                // getDouble throws if a key is missing, and the catch below then
                                // skips the remaining totals and the adapter.
                                refundedText.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getDouble("total_refunded_credits")));
                                usedText.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getDouble("total_used_credits")));
                                earnCreditsText.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getDouble("earn_credits")));
                                purchasedText.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("data").getDouble("total_purchase")));


                                // The adapter also gets the server's currentDate string along with
                                // the transactions.
                                transactionsAdapter = new CreditHistoryAdapter(activity,response.getJSONObject("data").getJSONArray("transaction"),response.getString("currentDate"));
                                transactions.setAdapter(transactionsAdapter);
                            }
                            else
                            {
                                noBlingsLayout.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                            }

                        }
                        else
                        {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), BlingsHistoryActivity.this.activity, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Any network error or timeout replaces the content with the no-network panel.
                    DialogHelper.getInstance().dismissProgressDialog();
                    scrollView.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            });
            // 20 second timeout and no retries, so each fetch is a single attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the right-side text, sets the title, and routes the left-side layout to onBackPressed
     * so it gets the slide-out animation.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.transactionActionBar);
        TextView clearBt = (TextView) toolbar.findViewById(R.id.right_side_text);
        clearBt.setVisibility(View.GONE);
        TextView tvHeader = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        tvHeader.setText(activity.getResources().getString(R.string.CREDIT_HISTORY));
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

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onClick(View v)
    {
        // Retry hides only the no-network panel. The response handler then chooses between the
        // scroll view and the no-blings panel.
        if (v == retryButton)
        {
            if (ConnectivityChecker.isNetworkAvailable(activity))
            {
                noNetworkLayout.setVisibility(View.GONE);
                loadHistory();
            }
            else
            {
                scrollView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
            }
        }
    }
    /**
     * Sets up views, shows the passed-in balance, and starts the only automatic load, so returning
     * to this screen does not refresh it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_history);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activity = this;
        RentanoUtils.setStatusBarColor(this,R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this,true);
        transactions = (RecyclerView) findViewById(R.id.recycler_transaction);
        layoutManager = new LinearLayoutManager(activity);
        transactions.setLayoutManager(layoutManager);
        allLayout = (LinearLayout)findViewById(R.id.layout_all);
        noBlingsLayout = (LinearLayout) findViewById(R.id.layout_blings_not_available);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_nested);
        transactions.setNestedScrollingEnabled(false);
        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayoutMain);
        retryButton = (TextView) findViewById(R.id.retryNetworkCall);
        retryButton.setOnClickListener(this);


        earnCreditsText = (TextView) findViewById(R.id.tv_earn_bling_credit);
        purchasedText = (TextView) findViewById(R.id.tv_purchased);
        refundedText = (TextView) findViewById(R.id.tv_refunded);
        usedText = (TextView) findViewById(R.id.tv_used_blings);
        availableText = (TextView) findViewById(R.id.tv_available_blings);
        buyButton = (TextView) findViewById(R.id.tv_buy_blings);



        // getExtras returns null when the intent carries no extras, and then the balance field
        // keeps its layout text.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            try {
                // A null extra gives a NullPointerException and non-numeric text a
                // NumberFormatException, and both land in the empty catch.
                availableText.setText(RentanoUtils.formatTwoDecimals(Double.parseDouble(b.getString("AVAILABLEBLINGS"))));
            } catch (Exception e) {
                // missing or non-numeric extra leaves the field as it is
            }
        }

        // Same choice as retry: with a network the fetch starts, otherwise the no-network panel
        // fades in.
        if (ConnectivityChecker.isNetworkAvailable(activity))
        {
            noNetworkLayout.setVisibility(View.GONE);
            loadHistory();
        }
        else
        {
            scrollView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BlingsHistoryActivity.this, AddAmountInBlings.class);
                startActivity(intent);
                // Finishing removes this screen, so leaving the add screen returns to whatever
                // opened this one.
                finish();
            }
        });
        setupToolbar();

    }
}
