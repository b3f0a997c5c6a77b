/*
 * Lets the user choose an amount to withdraw from cash winnings, once the server confirms that
 * withdrawal verification is complete. Each onResume, and the retry button, posts a
 * withdrawal_verification form request. The response's form fields are checked against
 * user_values, and populateForm then either swaps in VerificationRequiredFragment or shows the
 * amount card, prefilled with the usable balance, plus a locked-balance banner. The continue
 * button checks the entry against the stored usableBalance and hands the saved response and the
 * amount to WithdrawMethod. The activity observes UserState from onCreate to onDestroy and
 * finishes whenever UserState notifies it.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.fragments.VerificationRequiredFragment;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.events.UserState;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class CashWinningWithdrawAmount extends FragmentActivity implements Observer{

    EditText amountInput;
    Activity activity;
    TextView continueButton;
    RelativeLayout enterAmountLayout;
    RelativeLayout phoneErrorLayout;
    TextView errorText;
    ImageView closePhoneErrorPopup;
    LinearLayout lockedAmountView;
    TextView lockedAmountText;
    /**
     * Usable balance as the raw string from userWalletData. It is set only in populateForm and
     * parsed on every continue tap, so it stays null until a verified response arrives.
     */
    String usableBalance;
    CardView cardWithdraw;
    FrameLayout fragmentContainer;
    LinearLayout noNetworkLayout;
    TextView retryButton;
    /**
     * Whole verification response, kept after a verified result. showLockedAmount reads the wallet
     * and user_values from it, and goToWithdrawMethod forwards it as the RESPONSE extra.
     */
    JSONObject withdrawData;
    /**
     * isVerified of the "tin" entry, written only by the verification loop. It starts at the int
     * default 0 and is never reset, so a later response without a "tin" entry keeps the earlier
     * value.
     */
    int verificationStatus;
    TextView toolbarTitle;

    /**
     * on back press hide the keyboard and go back with the right-side animation.
     */
    @Override
    public void onBackPressed() {
        // The keyboard is hidden and the exit animation set after super.onBackPressed, so both
        // apply while this activity is finishing.
        super.onBackPressed();
        // getCurrentFocus is null when no view has focus; there is then no window token, and the
        // keyboard is left alone.
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * load CashWinningWithdrawAmount view xml
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_winning_withdraw_amount);
        // The left-side entry animation pairs with the right-side exit animation set in
        // onBackPressed.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activity = this;
        // Registered here and removed in onDestroy; while registered, any notification from
        // UserState closes this screen through update.
        UserState.getInstance().addObserver(this);
        RentanoUtils.setStatusBarColor(this,R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this,true);
        fragmentContainer = (FrameLayout)findViewById(R.id.fragmentContainer);
        lockedAmountText = (TextView)findViewById(R.id.lockedAmountText);
        amountInput = (EditText)findViewById(R.id.userEnterAmount);
        continueButton = (TextView)findViewById(R.id.continueWithdraw);
        lockedAmountView = (LinearLayout)findViewById(R.id.lockedAmountView);
        enterAmountLayout = (RelativeLayout)findViewById(R.id.layout_enter_amount);
        phoneErrorLayout = (RelativeLayout)findViewById(R.id.phoneErrorLayout);
        errorText = (TextView)findViewById(R.id.errorText);
        closePhoneErrorPopup = (ImageView)findViewById(R.id.closePhoneErrorPopup);
        cardWithdraw = (CardView)findViewById(R.id.card_withdraw);
        noNetworkLayout = (LinearLayout)findViewById(R.id.nonetworkLayoutMain);
        retryButton = (TextView)findViewById(R.id.retryNetworkCall);
        // Must run before any response arrives, because populateForm writes to the toolbarTitle
        // that initToolbar looks up.
        initToolbar();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.e("checkout","*****************"+amountInput);
                    // Checks run in order: empty text, then zero, then more than usableBalance;
                    // only a value passing all three continues. Example with usableBalance
                    // "150.00": "0" shows "Enter a valid amount", "200" shows the mismatch
                    // message, and "120.5" moves on. Non-numeric text, or a tap before
                    // usableBalance is set, throws inside Double.valueOf, and the catch leaves the
                    // screen unchanged.
                    if (amountInput.getText().toString().length() != 0) {
                        if (Double.valueOf(amountInput.getText().toString()) == 0) {
                            phoneErrorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Enter a valid amount");
                        } else if (Double.valueOf(amountInput.getText().toString()) > Double.valueOf(usableBalance)) {
                            phoneErrorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.WALLET_WITHDRAW_AMOUNT_MISSMATCH);
                        } else {
                            phoneErrorLayout.setVisibility(View.GONE);
                            // The keyboard is closed before leaving so it does not stay open over
                            // WithdrawMethod.
                            if (getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                            goToWithdrawMethod();
                        }
                    } else {
                        phoneErrorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Enter a valid amount");
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit. The error popup is hidden only when a field that
                // already had content is edited; typing the first character into an empty field
                // leaves it shown.
                if(s.length()>0)
                {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        enterAmountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the amount row focuses the field and forces the keyboard
                // open.
                amountInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(imm.SHOW_FORCED,imm.HIDE_IMPLICIT_ONLY);
            }
        });

        closePhoneErrorPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same network check as onResume, so the user can retry the verification request
                // from the no-network layout.
                if(ConnectivityChecker.isNetworkAvailable(CashWinningWithdrawAmount.this)) {
                    noNetworkLayout.setVisibility(View.GONE);
                    checkWithdrawalVerification();
                }else{
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * when activity end
     */
    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * show the no network layout or fetch the withdrawal data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the setClickable(false) from goToWithdrawMethod, so the button works again after
        // returning from WithdrawMethod.
        continueButton.setClickable(true);
        // The request is sent on every resume, so the screen is rebuilt from fresh server data
        // after coming back from screens such as PhotoIdForm.
        if(ConnectivityChecker.isNetworkAvailable(this)){
            noNetworkLayout.setVisibility(View.GONE);
            checkWithdrawalVerification();
        }else{
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * close this screen when the user state notifies
     * @param arg0
     * @param arg1
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        // The notification argument is ignored; any update coming from UserState ends the
        // activity.
        if (arg0 instanceof UserState) {
            finish();
        }
    }

    /**
     * fetch the wallet data from the api
     */
    public void checkWithdrawalVerification(){
        try{
            // The progress dialog opened here is dismissed by both the success and the error
            // listener.
            DialogHelper.getInstance().showProgressDialog("Please Wait...", this);
            JSONObject verificationCheck = new JSONObject();
            verificationCheck.put("name","withdrawal_verification");
            verificationCheck.put("form_action","withdrawal_verification");
            verificationCheck.put("value","");
            ApiJsonRequest verifyData = new ApiJsonRequest(ApiUrls.profileFormsUrl, verificationCheck, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        Log.e("Withdraw respo","***********"+response.toString());
                        // With status 1 but an empty fields array, the dialog is dismissed but
                        // populateForm is never called, so neither the card nor the fragment
                        // changes.
                        if(response.getInt("status") == 1){
                            boolean isUserIdExist = true;
                            if(response.getJSONObject("form").getJSONArray("fields").length() > 0){
                                boolean hasVerifiedField = false;
                                try{
                                    int i = 0;
                                    // i is declared outside the loop so the check after it can
                                    // tell a full pass from a break.
                                    for(; i<response.getJSONObject("form").getJSONArray("fields").length(); i++){
                                        String fieldName = response.getJSONObject("form").getJSONArray("fields").getJSONObject(i).getString("list_view_values");
                                        // For a field other than "tin": isVerified 1 marks a
                                        // verified field; 0, 2 or a null entry stops the loop with
                                        // isUserIdExist false; any other value is skipped. A "tin"
                                        // entry that exists counts as verified whatever its
                                        // isVerified, which is only stored in verificationStatus.
                                        if(!fieldName.equals("tin")) {
                                            Log.e("field name","*****************"+response.getJSONObject("user_values").getString("uid"));
                                            if (!(response.getJSONObject("user_values").isNull(fieldName))) {
                                                int verified = response.getJSONObject("user_values").getJSONObject(fieldName).getInt("isVerified");
                                                if (verified == 1) {
                                                    hasVerifiedField = true;
                                                } else if (verified == 0 || verified == 2){
                                                    isUserIdExist = false;
                                                    break;
                                                }
                                            } else {
                                                isUserIdExist = false;
                                                break;
                                            }
                                        }else{
                                            if(!(response.getJSONObject("user_values").isNull(fieldName))){
                                                int verified = response.getJSONObject("user_values").getJSONObject(fieldName).getInt("isVerified");
                                                verificationStatus = verified;
                                                hasVerifiedField = true;
                                            }else{
                                                // a missing PAN entry ends the check
                                                break;
                                            }
                                        }
                                    }
                                    // every field was checked: at least one of them has to be verified
                                    if(i >= response.getJSONObject("form").getJSONArray("fields").length()){
                                        // Example: fields [a, tin] where a has isVerified 3 and a
                                        // tin entry exists gives true, because the tin entry alone
                                        // sets hasVerifiedField. The same fields with a at
                                        // isVerified 3 and no tin entry at all would give false.
                                        isUserIdExist = hasVerifiedField;
                                    }
                                    // After a break, isUserIdExist is not overwritten: a missing
                                    // "tin" entry leaves it true, while a failing non-"tin" field
                                    // leaves it false.
                                    populateForm(isUserIdExist,response);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            // Any status other than 1 shows the server's message text in an error
                            // dialog.
                            DialogHelper.getInstance().showMessageDialog(response.getString("mesage"),activity,getResources().getString(R.string.POPUP_ERROR),2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    Log.v("Error",String.valueOf(volleyError.getMessage()));
                    // Volley errors only show a generic message; the no-network layout is shown
                    // solely by the connectivity checks.
                    DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.",activity,getResources().getString(R.string.POPUP_ERROR),2);
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(verifyData);

        }catch (Exception e) {
        }
    }

    /**
     * populate data in the xml view elements
     * @param value
     * @param response
     */
    private void populateForm(boolean value, JSONObject response) {
        try{
            if(!value){
                // Both branches take the title from the form label. replace swaps out whatever
                // fragment is in fragmentContainer, so repeated resumes do not stack copies.
                toolbarTitle.setText(response.getJSONObject("form").getString("label"));
                cardWithdraw.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new VerificationRequiredFragment(response,"cashWinning")).commit();
            }else{
                toolbarTitle.setText(response.getJSONObject("form").getString("label"));
                cardWithdraw.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);
                // The field is prefilled with the full usable balance formatted to two decimals,
                // while usableBalance keeps the server's raw string for the comparison on
                // continue.
                amountInput.setText(RentanoUtils.formatTwoDecimals(response.getJSONObject("userWalletData").getDouble("usable_bal")));
                usableBalance = response.getJSONObject("userWalletData").getString("usable_bal");
                // withdrawData must be assigned before showLockedAmount, which reads locked_bal
                // and user_values from it.
                withdrawData = response;
                showLockedAmount();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    * redirect to PhotoIdForm activity
    * */
    public void openPhotoIdForm(String value, String response) {
        try {
            // Requests the profile form named by value. On success it opens PhotoIdForm with that
            // form as "response" and the given string as "userValues".
            DialogHelper.getInstance().showProgressDialog("Please Wait...", activity);
            JSONObject verificationCheck = new JSONObject();
            verificationCheck.put("name", value);
            verificationCheck.put("form_action", value);
            verificationCheck.put("value", "");
            ApiJsonRequest verifyData = new ApiJsonRequest(ApiUrls.profileFormsUrl, verificationCheck, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject dsRsp) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("get pan", "**********************" + dsRsp.toString());
                        // Statuses 1 and 99 both open the form; any other status only dismisses
                        // the dialog.
                        if (dsRsp.getInt("status") == 1 || dsRsp.getInt("status") == 99) {
                            Intent redirect = new Intent(activity, PhotoIdForm.class);
                            redirect.putExtra("response", dsRsp.toString());
                            redirect.putExtra("userValues", response.toString());
                            startActivity(redirect);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    Log.v("Error",String.valueOf(volleyError.getMessage()));
                    DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.",activity,getResources().getString(R.string.POPUP_ERROR),2);
                }
            });

            VolleySingleton.getInstance(activity).addToRequestQueue(verifyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * locale attach for language
    * */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity uses it, so resource
        // lookups here go through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void goToWithdrawMethod(){
        try{
            // Falls back to the full usable balance when the field is empty; for example, an empty
            // field with usableBalance "150.00" sends AMOUNT 150.0. From the continue button the
            // field is already known to be non-empty.
            Double amountForWithdraw = 0.00;
            if(!amountInput.getText().toString().equals("")) {
                amountForWithdraw = Double.valueOf(amountInput.getText().toString());
            }else{
                amountForWithdraw = Double.valueOf(usableBalance);
            }
            // Disabled before WithdrawMethod starts so a second tap cannot start it twice;
            // onResume re-enables it.
            continueButton.setClickable(false);
            Intent redirect = new Intent(activity, WithdrawMethod.class);
            redirect.putExtra("RESPONSE", withdrawData.toString());
            // AMOUNT is put as a Double extra.
            redirect.putExtra("AMOUNT", amountForWithdraw);
            startActivity(redirect);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initToolbar(){

        // Looks up the title view used by populateForm and routes the back row to onBackPressed,
        // so it shares the keyboard hiding and exit animation.
        Toolbar toolbar = (Toolbar) findViewById(R.id.withdrawAmountHeader);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        LinearLayout backNavigation = (LinearLayout)toolbar.findViewById(R.id.Left_Side_Layout);
        backNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashWinningWithdrawAmount.this.onBackPressed();
            }
        });
    }

    public void showLockedAmount(){
        try{
            double lockedAmount = withdrawData.getJSONObject("userWalletData").getDouble("locked_bal");
            Log.e("locked amount","*********************"+lockedAmount);
            // The banner shows only for a positive locked_bal; zero or a negative value hides it.
            if(lockedAmount > 0.0){
                // verificationStatus 0 or 2 turns the banner red with white text; other values
                // keep the layout's colors.
                if(verificationStatus == 0){
                    lockedAmountView.setBackgroundColor(Color.parseColor("#ff5d5d"));
                    lockedAmountText.setTextColor(Color.parseColor("#ffffff"));
                }else if(verificationStatus == 2){
                    lockedAmountView.setBackgroundColor(Color.parseColor("#ff5d5d"));
                    lockedAmountText.setTextColor(Color.parseColor("#ffffff"));
                }
                lockedAmountView.setVisibility(View.VISIBLE);
                String lockedAmountWording = activity.getResources().getString(R.string.WALLET_LOCKED_AMOUNT_MESSAGE);
                String amountSplit[] =lockedAmountWording.split("Rs");
                // The message uses currency_symbol from the stored customer profile. If that
                // lookup throws, the catch leaves the banner already made visible, with its layout
                // text.
                lockedAmountText.setText("Winnings over "+
                        AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("currency_symbol")
                +"10000 require your Pan details as per Income Tax Act. Winnings shall reflect in the Vault only after verification.");
                lockedAmountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the banner requests the "tin/" form, passing the existing
                            // tin entry as a JSON string, or an empty string when there is none.
                            if(withdrawData.getJSONObject("user_values").isNull("tin")){
                                openPhotoIdForm("tin/","");
                            }else{
                                openPhotoIdForm("tin/",String.valueOf(withdrawData.getJSONObject("user_values").getJSONObject("tin")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                lockedAmountView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
