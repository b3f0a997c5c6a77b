/*
 * Shows a withdrawal screen for the amount and account data passed in the starting intent, with
 * one row per withdraw mode and the formatted amount in the toolbar title. Tapping a row checks
 * connectivity first. The bank row posts the stored account number at once, while the "paytm" row
 * opens a dialog that asks for a mobile number and then posts it. submitWithdrawal sends amount,
 * number and method on the shared Volley queue behind a progress dialog, and a status of 1 shows
 * the success dialog and fires the analytics events. The fields response and amount are set once
 * in onCreate and read by every later step.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.coustomcomponents.EditText_Walsheim_Regular;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawMethod extends Activity {
    LinearLayout methodContainer, noNetworkLayout;
    CardView paymentMethodCard;
    TextView retryButton;
    /**
     * Mode names filled in onCreate; each name doubles as the row tag that the click handler
     * matches after lowercasing.
     */
    ArrayList<String> withdrawModes = new ArrayList<String>();
    Activity activity;
    /**
     * Set from the AMOUNT extra in onCreate and stays null when the intent has no extras; the
     * toolbar title, the request body and all event loggers read it.
     */
    Double amount;
    /**
     * Account JSON parsed from the RESPONSE extra; its user_values.bank_account.bank_account path
     * holds the bank number that is shown and posted.
     */
    JSONObject response;
    /**
     * Written by trackWithdrawSuccess just before it calls logWithdrawSuccessEvents, which reads
     * it to choose the reported method label.
     */
    private String withdrawPaymentMethod;

    /**
     * Only queues the request, so callers get nothing back; the outcome arrives later on the two
     * listeners, and a JSON error while building params is printed with no request sent.
     */
    private void submitWithdrawal(final String paymentMethod, final String number) {
        try {
            JSONObject params = new JSONObject();
            params.put("amount", amount);
            params.put("number", number);
            params.put("payment_method", paymentMethod);

            // The dialog stays up until onResponse or the error listener dismisses it.
            DialogHelper.getInstance().showProgressDialog("Please wait...", activity);

            ApiJsonRequest postRequest = new ApiJsonRequest(ApiUrls.walletWithdrawnUrl, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                // Only a status of exactly 1 counts as success. Any other value
                                // shows the server's message as an error. A missing status or
                                // message key falls into the catch with the progress dialog
                                // already dismissed.
                                if (response.getInt("status") == 1) {
                                    DialogHelper.getInstance().showWebViewDialog(WithdrawMethod.this, response.getString("message"));
                                    // Analytics run only after the success dialog is shown, and
                                    // the method string passed in ("bank" or "paytm") sets the
                                    // labels they record.
                                    trackWithdrawSuccess(paymentMethod);
                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"),
                                            activity, getResources().getString(R.string.ERROR), 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogHelper.getInstance().dismissProgressDialog();
                            // Network or HTTP failures carry no server message, so fixed text is
                            // shown instead.
                            DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.",
                                    activity, getResources().getString(R.string.ERROR), 2);
                        }
                    });

            // The shared queue runs the callbacks after this method has already returned.
            VolleySingleton.getInstance(activity).addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Replaces every character before index start with '*'.
    public String maskNumber(String strText, int start) {
        // For example, "1234567890" with start 6 gives "******7890". A start of zero or less
        // leaves the text unchanged, and a start at or past the length masks every character.
        StringBuilder maskString = new StringBuilder();

        for (int i = 0; i < strText.length(); i++) {
            if (i < start) {
                maskString.append("*");
            } else {
                maskString.append(strText.charAt(i));
            }
        }
        return maskString.toString();
    }

    /**
     * Reads amount, so it must run after onCreate has set it. The back image routes through
     * onBackPressed so that the closing animation plays.
     */
    public void setupToolbar() {
        View myLayout = (Toolbar) findViewById(R.id.withdrawAmountHeader);
        TextView headerTitle = myLayout.findViewById(R.id.PageHeaderTitle);
        headerTitle.setText("Withdraw " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(amount));
        ImageView leftSideBtn = myLayout.findViewById(R.id.left_side_img);
        leftSideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void showMobileNumberDialog(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.mobile_number_wallet_withdrawal, null);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LinearLayout closePop = (LinearLayout) dialog.findViewById(R.id.close_popup);
        closePop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        final EditText_Walsheim_Regular numberField = dialog.findViewById(R.id.walletNumberText);
        // Caps the field at ten characters. TextView applies input filters to setText as well, so
        // a longer stored number is cut to its first ten.
        numberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        try {
            // Prefills the field with the profile's stored mobile number; a JSONException from a
            // missing key leaves the field empty and the dialog still opens.
            numberField.setText(AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.okbuttonLayout);

        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the request starts, and the number sent is the
                        // field's text at the moment of the tap.
                        dialog.dismiss();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        submitWithdrawal("paytm", numberField.getText().toString());
                    }
                }
        );
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void renderWithdrawModes(LinearLayout methodContainer) {
        try {
            // Clearing first means repeated calls rebuild the list rather than append duplicate
            // rows.
            methodContainer.removeAllViews();
            for (int i = 0; i < withdrawModes.size(); i++) {
                // With no bank account object in the response, the Account mode is skipped and
                // only the other mode's row is drawn.
                if (withdrawModes.get(i).equals("Account") && (response.optJSONObject("user_values") == null
                        || response.optJSONObject("user_values").optJSONObject("bank_account") == null))
                    continue;
                View methodLayout = activity.getLayoutInflater().inflate(R.layout.row_withdraw_mode, null, false);
                final View rowView = methodLayout;
                TextView modeTextView = methodLayout.findViewById(R.id.withdrawModeText);
                // Account rows show the number with all but its last four characters masked. For
                // example, a 12-character number shows eight stars and then its last four. A
                // number shorter than four gets a negative start and is shown in full.
                if (withdrawModes.get(i).equals("Account"))
                    modeTextView.setText(maskNumber(response.getJSONObject("user_values").getJSONObject("bank_account")
                            .getString("bank_account"), response.getJSONObject("user_values").getJSONObject("bank_account")
                            .getString("bank_account").length() - 4));
                else
                    modeTextView.setText(withdrawModes.get(i));
                // The tag keeps the mode name in its original case; the click handler lowercases
                // it, so "Account" matches "account" and "Paytm" matches "paytm".
                rowView.setTag(withdrawModes.get(i));

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked on every tap. When offline, the method card is
                        // swapped for the no-network layout and nothing is sent.
                        if (ConnectivityChecker.isNetworkAvailable(WithdrawMethod.this)) {
                            noNetworkLayout.setVisibility(View.GONE);
                            paymentMethodCard.setVisibility(View.VISIBLE);

                            if (rowView.getTag().toString().toLowerCase().equals("account")) {
                                try {
                                    // A bank withdrawal posts at once, with the full unmasked
                                    // account number and no confirmation step.
                                    submitWithdrawal("bank", response.getJSONObject("user_values")
                                            .getJSONObject("bank_account")
                                            .getString("bank_account"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (rowView.getTag().toString().toLowerCase().equals("paytm")) {
                                showMobileNumberDialog(WithdrawMethod.this);
                            }
                        } else {
                            paymentMethodCard.setVisibility(View.GONE);
                            noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                methodContainer.addView(rowView);
            }

        } catch (Exception e) {
            // One exception ends the whole loop. A missing "user_values" or "bank_account" key
            // skips only the Account row above.
            e.printStackTrace();
        }
    }

    /**
     * Sends the success event with amount and method to two trackers, then hands the method on to
     * logWithdrawSuccessEvents.
     */
    public void trackWithdrawSuccess(String paymentMethod) {
        try {
            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
            prodViewedAction.put("Cash_Withdraw_Amount", amount);
            prodViewedAction.put("Cash_Withdraw_Through", paymentMethod);
            // Both tracker calls share one try, so a failure in this push skips the second
            // tracker, but the SDK logging after the catch still runs.
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push("Cash_Withdraw_Success", prodViewedAction);

            JSONObject eventAttributeJSON = new JSONObject(prodViewedAction);
            AnalyticsTracker.getInstance(activity, ApiUrls.organicLabel).trackEvent("Cash_Withdraw_Success", eventAttributeJSON, ApiUrls.hostEventsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must be assigned before the call below, which reads this field instead of taking a
        // parameter.
        withdrawPaymentMethod = paymentMethod;
        logWithdrawSuccessEvents();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context that LocaleHelper
        // returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    public void logWithdrawSuccessEvents() {
        try {
            Bundle params = new Bundle();
            params.putString("Cash_Withdraw_Amount", amount.toString());
            // Any method other than "paytm", including the "bank" value sent for account rows, is
            // reported as "BankAccount".
            params.putString("Cash_Withdraw_Through", "paytm".equals(withdrawPaymentMethod) ? withdrawPaymentMethod : "BankAccount");

            // Both SDK loggers receive the same Bundle under the same event name.
            com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(this);
            logger.logEvent("Cash_Withdraw_Success", params);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("Cash_Withdraw_Success", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both the system back key and the toolbar's back image end here, so each gets the closing
        // slide.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_method);
        // The entering slide is paired with the exit animation used in onBackPressed.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activity = this;
        RentanoUtils.setStatusBarColor(this, R.color.white);

        if (getIntent().getExtras() != null) {
            try {
                // RESPONSE must be a valid JSON string. If parsing fails, the AMOUNT read is
                // skipped as well, so both fields stay null.
                response = new JSONObject(getIntent().getStringExtra("RESPONSE"));
                amount = getIntent().getDoubleExtra("AMOUNT", 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The views are looked up before renderWithdrawModes, whose click handlers toggle
        // noNetworkLayout and paymentMethodCard.
        methodContainer = (LinearLayout) findViewById(R.id.method_container);
        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayoutMain);
        paymentMethodCard = (CardView) findViewById(R.id.card_payment_method);
        retryButton = findViewById(R.id.retryNetworkCall);

        // The order here is the display order, and the names must match the literals tested in
        // renderWithdrawModes.
        withdrawModes.add("Account");
        withdrawModes.add("Paytm");
        renderWithdrawModes(methodContainer);
        setupToolbar();

        // Retry only swaps visibility by current connectivity; it neither rebuilds the rows nor
        // resends a request.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectivityChecker.isNetworkAvailable(WithdrawMethod.this)) {
                    noNetworkLayout.setVisibility(View.GONE);
                    paymentMethodCard.setVisibility(View.VISIBLE);
                } else {
                    paymentMethodCard.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
