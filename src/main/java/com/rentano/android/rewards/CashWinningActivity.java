/*
 * Shows the user's cash winnings. On every resume with a network connection it sends a
 * cash-winnings request through the shared Volley queue. The response fills the available balance,
 * an optional locked-amount notice and the transaction list, or shows an empty-state layout when
 * all three are empty. The usableBalance field written by that response decides whether the
 * withdraw button opens the withdraw-amount screen. The activity observes the shared EventState,
 * which holds a "ready" flag that brings up the no-network layout and the name of the method that
 * the retry button replays by reflection.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.CashWinningWithdrawAmount;
import com.rentano.android.adapters.WalletHistoryAdapter;
import com.rentano.android.events.EventState;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class CashWinningActivity.
 */
public class CashWinningActivity extends Activity implements View.OnClickListener,Observer{

    /** The closePhoneErrorButton. */
    private ImageView closePhoneErrorButton;

    /** The transactionList. */
    private RecyclerView transactionList;

    /** The transactionAdapter. */
    private WalletHistoryAdapter transactionAdapter;

    /** The transactions. */
    private JSONArray transactions;

    /** The scrollView. */
    private NestedScrollView scrollView;

    /** The lockedAmountView. */
    private LinearLayout lockedAmountView;

    /** The noNetworkLayout. */
    private LinearLayout noNetworkLayout;

    /** The transactionNotAvailableLayout. */
    private LinearLayout transactionNotAvailableLayout;

    /** The phoneErrorLayout. */
    private RelativeLayout phoneErrorLayout;

    /** The wallet. */
    private JSONObject wallet;

    /** The usableBalance. */
    private double usableBalance;

    /** The context. */
    private Context context;

    /** The availableAmountText. */
    private TextView availableAmountText;

    /** The withdrawButton. */
    private TextView withdrawButton;

    /** The browseTournamentButton. */
    private TextView browseTournamentButton;

    /** The retryButton. */
    private TextView retryButton;

    /** The errorText. */
    private TextView errorText;

    /** The lockedAmountText. */
    private TextView lockedAmountText;

    /**
     * Sets up the toolbar.
     */
    private void setupToolbar() {
        // All lookups and bindings share one catch that swallows any exception, so a missing
        // toolbar view leaves the header half set up without failing onCreate.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.transactionActionBar);
            final TextView titlle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
            titlle.setText(getResources().getString(R.string.CASH_WINNINGS));

            final ImageView closeIcon = (ImageView) toolbar.findViewById(R.id.left_side_img);

            titlle.setTextColor(getResources().getColor(R.color.darker_gray));
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going through onBackPressed instead of finish makes the close icon play
                        // the same slide-right exit animation as the system back key.
                        onBackPressed();
                    }
                });
            TextView subities = (TextView) toolbar.findViewById(R.id.right_side_text);
            subities.setVisibility(View.GONE);
        }catch (Exception exception){}

    }

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Runs after super so this transition replaces the default one for the finishing activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Load wallet transactions. The name is stored in EventState and looked up by reflection on retry.
     */
    private void getWalletTransaction() {
        try {
            // The dialog is dismissed in both the success and the error listener below.
            DialogHelper.getInstance().showProgressDialog("Please wait...", this);
            // The request is sent with a null body, and Volley delivers both listeners on the main
            // thread, so they can touch views directly.
            ApiJsonRequest refreshWallet = new ApiJsonRequest(ApiUrls.cashWinningsUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        Log.e("Transaction ","****"+jsonObject.toString());
                        // A status of 1 means success; any other value shows the server's own
                        // message, and the layouts stay as they were.
                        if (jsonObject.getInt("status") == 1) {
                            // The empty state needs all three values to be empty. For example,
                            // usable_bal 0, locked_bal 0 and an empty transaction array hides the
                            // scroll view. With usable_bal 0 but one transaction, the normal view
                            // shows a zero balance and one row.
                            if (jsonObject.getJSONObject("data").getJSONObject("wallet").getDouble("usable_bal")==0&&
                                    jsonObject.getJSONObject("data").getJSONArray("transaction").length()==0&&
                                            jsonObject.getJSONObject("data").getJSONObject("wallet").getDouble("locked_bal")==0) {
                                usableBalance = 0;
                                scrollView.setVisibility(View.GONE);
                                transactionNotAvailableLayout.setVisibility(View.VISIBLE);

                            } else {

                                transactions = jsonObject.getJSONObject("data").getJSONArray("transaction");
                                scrollView.setVisibility(View.VISIBLE);
                                transactionNotAvailableLayout.setVisibility(View.GONE);
                                wallet = jsonObject.getJSONObject("data").getJSONObject("wallet");
                                // The usable balance is shown after the currency symbol from
                                // RentanoUtils.
                                availableAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(wallet.getDouble("usable_bal")));
                                // Stored for onClick, which reads it to decide whether withdrawing
                                // is allowed.
                                usableBalance = wallet.getDouble("usable_bal");
                                Log.e("amou","*****************"+usableBalance);
                                // The locked notice appears only when locked_bal is non-zero. Its
                                // currency symbol comes from the stored customer profile JSON, and
                                // if that lookup throws, control jumps to the catch before the
                                // adapter lines run.
                                if (jsonObject.getJSONObject("data").getJSONObject("wallet").getDouble("locked_bal") != 0) {
                                    String[] str = context.getResources().getString(R.string.WALLET_LOCKED_AMOUNT_MESSAGE).split("Rs");
                                    lockedAmountText.setText("Winnings over " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("currency_symbol") + "10000 require your Pan details as per Income Tax Act. Winnings shall reflect in the Vault only after verification.");
                                    lockedAmountView.setVisibility(View.VISIBLE);
                                } else lockedAmountView.setVisibility(View.GONE);

                                // A new adapter is built on each response, so the list shows only
                                // the latest payload.
                                transactionAdapter = new WalletHistoryAdapter(CashWinningActivity.this, transactions);
                                transactionList.setAdapter(transactionAdapter);
                            }
                        } else {
                            DialogHelper.getInstance().showContextMessageDialog(jsonObject.getString("message"), context, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception e)
                    {
                        // A missing key lands here; the progress dialog was already dismissed at
                        // the top of onResponse, so it does not stay on screen.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("onErrorResponse", "**********************");
                    DialogHelper.getInstance().dismissProgressDialog();
                    // On any Volley error, a fixed message is shown instead of the server text.
                    DialogHelper.getInstance().showContextMessageDialog("Unable to load your wallet. Please try again.", context, getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });
            // The request is asynchronous, so the next line runs before either listener is called.
            VolleySingleton.getInstance(context).addToRequestQueue(refreshWallet);

            // Records this method's name for the retry handler, which finds it with
            // getDeclaredMethod. The string must match the method name exactly for that lookup to
            // succeed.
            EventState.getInstance().setData("getWalletTransaction");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View view)
    {
        try
        {
            // usableBalance keeps its default of 0 until a successful response sets it, so a tap
            // before loading finishes shows the "No amount" dialog.
            if (usableBalance>0)
            {
                // Disabled so that a second tap cannot start another withdraw screen; onResume
                // turns it back on when the user returns.
                withdrawButton.setClickable(false);
                phoneErrorLayout.setVisibility(View.GONE);
                startActivity(new Intent(context, CashWinningWithdrawAmount.class));
            }

            else
            {
                DialogHelper.getInstance().showContextMessageDialog(context.getResources().getString(R.string.WALLET_WITHDRAW_ERROR), context, "No amount", 2);
            }

        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        // Slide-left entry animation, paired with the slide-right exit in onBackPressed.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        context = this;
        // Paired with deleteObserver in onDestroy, so EventState notifications reach this activity
        // only while it exists.
        EventState.getInstance().addObserver(this);


        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);

        withdrawButton = (TextView) findViewById(R.id.tv_withdraw_amount);
        withdrawButton.setOnClickListener(this);

        availableAmountText = (TextView) findViewById(R.id.tv_available_amount);
        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayoutMain);
        phoneErrorLayout = (RelativeLayout) findViewById(R.id.phoneErrorLayout);
        errorText = (TextView) findViewById(R.id.errorText);
        closePhoneErrorButton = (ImageView) findViewById(R.id.closePhoneErrorPopup);

        transactionNotAvailableLayout = (LinearLayout) findViewById(R.id.layout_transaction_not_available);
        retryButton = (TextView) findViewById(R.id.retryNetworkCall);
        retryButton.setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.scroll_nested);
        lockedAmountView = (LinearLayout) findViewById(R.id.lockedAmountView);
        lockedAmountText = (TextView) findViewById(R.id.lockedAmountText);

        browseTournamentButton = (TextView) findViewById(R.id.tv_browse_tournament);


        transactionList = (RecyclerView) findViewById(R.id.transaction);
        // With nested scrolling off, the list scrolls together with the enclosing NestedScrollView
        // instead of on its own.
        transactionList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(CashWinningActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        transactionList.setLayoutManager(layoutManager);

        // setOnClickListener replaces the activity-level listener set earlier, so retry taps are
        // handled here and never reach onClick.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectivityChecker.isNetworkAvailable(context)) {
                    try {
                        // Looks up a zero-argument method declared on this class by the name
                        // stored in EventState. setAccessible is needed because
                        // getWalletTransaction is private. If the lookup or call throws, the
                        // exception is printed and the no-network layout is not hidden here.
                        Method method = CashWinningActivity.this.getClass().getDeclaredMethod(EventState.getInstance().getData());
                        method.setAccessible(true);
                        method.invoke(CashWinningActivity.this);
                        noNetworkLayout.setVisibility(View.GONE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(CashWinningActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getWalletTransaction();
                } else {
                    // When still offline, the content is hidden and the no-network layout fades in
                    // again.
                    scrollView.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));

                }
            }
        });

        closePhoneErrorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });


        browseTournamentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Observers of RefreshNotifier are told before this activity finishes and hands
                // control back to the screen beneath it.
                RefreshNotifier.getInstance().notifyChanged();
                finish();
            }
        });

        setupToolbar();
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Posting defers the scroll until after layout, so scrollTo(0,0) acts on measured content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });

        // Turns the withdraw button back on after onClick disabled it.
        withdrawButton.setClickable(true);

        // Reloads on every resume, including the return from the withdraw screen, so the balance
        // and list are refreshed.
        if (ConnectivityChecker.isNetworkAvailable(context)) {
            noNetworkLayout.setVisibility(View.GONE);
            getWalletTransaction();
        } else {
            scrollView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removed before super so that a destroyed activity is no longer referenced or notified by
        // the shared Observable.
        EventState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {

        // The ready flag is cleared first, so one ready signal is handled once. Observable
        // notifies on the caller's thread, which is why the view change is posted with
        // runOnUiThread.
        if (observable instanceof EventState && EventState.getInstance().isReady())
        {
            EventState.getInstance().setReady(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(CashWinningActivity.this));
                }
            });
        }

    }

}
