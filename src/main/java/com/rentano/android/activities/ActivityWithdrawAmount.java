/*
 * Decides whether the user may withdraw cash by asking the profile-forms endpoint for the
 * withdrawal-verification form each time the screen resumes. onCreate sets up the layout, status
 * bar and toolbar. The response listener in loadVerificationStatus checks each form field against
 * the user's stored values and the wallet's locked balance. A failing check shows
 * VerificationRequiredFragment in the fragment container and logs a withdrawal-start event. A
 * passing check hands the raw response to CashWinningWithdrawAmount and closes this activity. That
 * listener and onBackPressed share the fragment back stack, whose entries are named "DocFragment".
 */
package com.rentano.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.fragments.VerificationRequiredFragment;
import com.rentano.android.fragments.WithdrawAmountFragment;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import org.json.JSONObject;

public class ActivityWithdrawAmount extends FragmentActivity{
    /**
     * Set to this activity in onCreate and used as the Intent's context when the check passes,
     * because inside the anonymous listener "this" is the listener.
     */
    Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the toolbar title and the error dialog
        // title, goes through the context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.withdrawAmountHeader);
        TextView tvToolbarTitle = toolbar.findViewById(R.id.PageHeaderTitle);
        tvToolbarTitle.setText(getResources().getString(R.string.WITHDRAW_AMOUNT));

        LinearLayout leftSideLayout = toolbar.findViewById(R.id.Left_Side_Layout);
        // The toolbar's left area acts as a back button and follows the same back-stack rule as
        // the system back key.
        leftSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a progress dialog and then queues a Volley request. The success callback and the error
     * callback both dismiss the dialog before doing anything else.
     */
    public void loadVerificationStatus() {

        try{
            DialogHelper.getInstance().showProgressDialog("Please Wait...", ActivityWithdrawAmount.this);
            JSONObject params = new JSONObject();
            params.put("name", "withdrawal_verification");
            params.put("form_action", "withdrawal_verification");
            params.put("value", "");

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.profileFormsUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();

                    try {
                        Log.e("Withdraw respo","***********" + response.toString());
                        // A status other than 1 shows the server's text from the "mesage" key in
                        // an error dialog. A status of 1 with an empty fields array does nothing
                        // more after the dialog closes.
                        if (response.getInt("status")==1) {
                            if (response.getJSONObject("form").getJSONArray("fields").length() > 0) {
                                try {
                                    // verified starts true, so a break that does not clear it
                                    // counts as passing and skips the hasVerifiedField rule below.
                                    // hasVerifiedField records whether any non-tin field reported
                                    // isVerified 1.
                                    boolean verified = true;
                                    boolean hasVerifiedField = false;
                                    int i = 0;
                                    // i is declared outside the loop so the code after it can tell
                                    // a full pass, where i equals the field count, from an early
                                    // break.
                                    for (; i < response.getJSONObject("form").getJSONArray("fields").length(); i++) {
                                        String list_attrib = response.getJSONObject("form").getJSONArray("fields").getJSONObject(i).getString("list_view_values");
                                        if (!list_attrib.equals("tin")) {
                                            Log.e("field name", "*****************" + response.getJSONObject("user_values").getString("uid"));
                                            // For a non-tin field, a missing value or an
                                            // isVerified of 0 or 2 fails the check at once. An
                                            // isVerified of 1 marks a verified field, and any
                                            // other code is skipped. Example: a first field with
                                            // isVerified 1 sets hasVerifiedField, then a second
                                            // field with isVerified 2 clears verified and stops
                                            // the loop.
                                            if (!response.getJSONObject("user_values").isNull(list_attrib)) {
                                                int status = response.getJSONObject("user_values").getJSONObject(list_attrib).getInt("isVerified");
                                                if (status == 1) {
                                                    hasVerifiedField = true;
                                                } else if (status != 0 && status != 2) {
                                                } else {
                                                    verified = false;
                                                    break;
                                                }
                                            } else {
                                                verified = false;
                                                break;
                                            }
                                        } else {
                                            // A tin field with no stored value ends the loop with
                                            // verified still true, so the check passes even if no
                                            // earlier field was verified.
                                            if (response.getJSONObject("user_values").isNull(list_attrib)) {
                                                break;
                                            }
                                            String tdnVal = response.getJSONObject("user_values").getJSONObject(list_attrib).getString("no");
                                            // An empty tin number passes when the wallet's
                                            // locked_bal is 0 and fails when it is positive. In
                                            // every other case the tin's isVerified flag decides.
                                            if (tdnVal.equals("") && response.getJSONObject("userWalletData").getDouble("locked_bal") == 0) {
                                                break;
                                            } else if (tdnVal.equals("") && response.getJSONObject("userWalletData").getDouble("locked_bal") > 0) {
                                                verified = false;
                                                break;
                                            } else {
                                                int status = response.getJSONObject("user_values").getJSONObject(list_attrib).getInt("isVerified");
                                                // An unverified tin (isVerified 0) is accepted only
                                                // when locked_bal is 0 and an earlier field was
                                                // verified, and then the loop continues. Any other
                                                // tin status also lets the loop continue.
                                                if (list_attrib.equals("tin") && status == 0) {
                                                    if (response.getJSONObject("userWalletData").getDouble("locked_bal") == 0 && hasVerifiedField) {
                                                        hasVerifiedField = true;
                                                    } else {
                                                        verified = false;
                                                        break;
                                                    }

                                                }

                                            }
                                        }
                                    }
                                    // Every field was checked without an early exit: verified only if some field was verified
                                    if (i >= response.getJSONObject("form").getJSONArray("fields").length()) {
                                        verified = hasVerifiedField;
                                    }
                                    // Example: a first field with isVerified 1 and a filled tin
                                    // number with isVerified 1 let the loop finish, verified
                                    // becomes true, and the withdrawal screen opens.
                                    if (!verified) {
                                        // Every entry named DocFragment is popped before a new one
                                        // is added. Without this, repeated resumes would stack
                                        // several copies of the verification fragment.
                                        getSupportFragmentManager().popBackStackImmediate("DocFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                                        VerificationRequiredFragment frag = new VerificationRequiredFragment(response, "withdrawAmount");
                                        trans.setCustomAnimations(R.anim.right_to_left, R.anim.exit,
                                                R.anim.trans_left_in, R.anim.trans_right_out);
                                        trans.replace(R.id.fragmentContainer, frag).addToBackStack("DocFragment").commit();

                                        // The same Cash_Withdraw_Started event goes to CleverTap,
                                        // Facebook app events, Firebase Analytics and
                                        // AnalyticsTracker, and only when verification is still
                                        // required.
                                        CleverTapAPI.getDefaultInstance(ActivityWithdrawAmount.this).event.push("Cash_Withdraw_Started");
                                        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(ActivityWithdrawAmount.this);
                                        String eventName = "Cash_Withdraw_Started";
                                        logger.logEvent(eventName);
                                        FirebaseAnalytics.getInstance(ActivityWithdrawAmount.this).logEvent(eventName, null);
                                        AnalyticsTracker.getInstance((Context) ActivityWithdrawAmount.this, ApiUrls.organicLabel).trackEvent(eventName, ApiUrls.hostEventsUrl);
                                    } else {
                                        new WithdrawAmountFragment(response);
                                        Intent intent = new Intent(context, CashWinningWithdrawAmount.class);
                                        // The full response is passed on as a JSON string under
                                        // RESPONSE. finish then removes this screen, so going back
                                        // from the withdrawal screen does not return here.
                                        intent.putExtra("RESPONSE", response.toString());
                                        startActivity(intent);
                                        finish();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            DialogHelper.getInstance().showMessageDialog(response.getString("mesage"), ActivityWithdrawAmount.this,
                                    ActivityWithdrawAmount.this.getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                         } catch (Exception e) {
                             e.printStackTrace();
                         }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    Log.v("Error", String.valueOf(volleyError.getMessage()));
                    // Any Volley error, from the network or from the server, shows the same
                    // generic message and nothing is retried.
                    DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", ActivityWithdrawAmount.this,
                            ActivityWithdrawAmount.this.getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });

            VolleySingleton.getInstance(ActivityWithdrawAmount.this).addToRequestQueue(jsonRequest);
        }catch (Exception e){}
    }

    /**
     * Looked up in onCreate. Fragment transactions refer to the container by its id rather than
     * through this field.
     */
    FrameLayout fragmentContainer;


    @Override
    public void onBackPressed() {
        // With one back-stack entry or none, popping would leave the container empty, so the
        // activity closes instead. This means back closes the screen when the verification
        // fragment is the only entry.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

            super.onBackPressed();

        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_amount);
        context = this;

        fragmentContainer = findViewById(R.id.fragmentContainer);
        RentanoUtils.setStatusBarColor(ActivityWithdrawAmount.this, R.color.white);
        try {
            // Wrapped in its own try so a failure in the MIUI status-bar call does not stop
            // setupToolbar from running.
            RentanoUtils.setMiuiDarkStatusBar(ActivityWithdrawAmount.this, true);
        }catch (Exception e){e.printStackTrace();}
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from the verification screens
        // re-evaluates the status.
        loadVerificationStatus();
    }
}
