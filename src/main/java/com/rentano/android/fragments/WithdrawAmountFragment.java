/*
 * Drives the withdrawal-amount step. onCreate restores userValues from a saved JSON string after
 * recreation. onCreateView binds the views, shows the raw usable balance and wires the continue
 * button. onResume fills the locked-balance panel and retitles the toolbar. Continue validates the
 * typed amount, hides the keyboard and calls submitWithdraw, which pushes WithdrawModeFragment
 * with the same userValues and a whole-number amount. Tapping the locked-balance panel instead
 * sends the tin data from userValues to the profile endpoint and, on an accepted status, opens
 * PhotoIdForm.
 */
package com.rentano.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.PhotoIdForm;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user enters a withdrawal amount, checks it against the wallet's usable balance
 * and then opens WithdrawModeFragment. userValues must hold "userWalletData" with "usable_bal", a
 * decimal (e.g. "120.5"). The no-arg constructor leaves it null.
 */
public class WithdrawAmountFragment extends Fragment {

    TextView walletBalanceView;
    EditText amountInput;
    TextView continueButton;
    TextView lockedAmountText;
    TextView errorText;
    LinearLayout lockedAmountView;
    RelativeLayout enterAmountLayout;
    RelativeLayout phoneErrorLayout;
    ImageView closePopupButton;
    /**
     * Read for userWalletData.usable_bal and locked_bal and for user_values.tin.
     * onSaveInstanceState and onCreate carry it across recreation as a JSON string.
     */
    JSONObject userValues;

    /**
     * Android recreates fragments through this constructor. userValues then starts null and is
     * reloaded from the saved bundle in onCreate.
     */
    public WithdrawAmountFragment(){}

    public WithdrawAmountFragment(JSONObject userValues){
        this.userValues = userValues;
    }

    /**
     * An empty input means withdraw the usable balance's whole part (e.g. 150 of "150.50"), as
     * amounts here are whole numbers.
     */
    public void submitWithdraw(){
        try {
            int enteredAmount = 0;
            // Non-digit or out-of-int-range text, such as "3000000000", makes Integer.valueOf
            // throw; the catch below swallows it and nothing happens. With usable_bal "0.75", an
            // empty field yields 0 and shows the same error as a typed 0.
            if(amountInput.getText().toString().equals(""))
                enteredAmount = Double.valueOf(userValues.getJSONObject("userWalletData").getString("usable_bal")).intValue();
            else
                enteredAmount = Integer.valueOf(amountInput.getText().toString());
            if(enteredAmount == 0){
                phoneErrorLayout.setVisibility(View.VISIBLE);
                errorText.setText("Enter a valid amount");
                return;
            }

            // Replaces the content of R.id.fragmentContainer and adds the transaction to the back
            // stack, so Back returns to this screen. The four animations are for enter, exit,
            // pop-enter and pop-exit.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            WithdrawModeFragment withdrawModeFragment = new WithdrawModeFragment(userValues,enteredAmount);
            fragmentTransaction.setCustomAnimations(R.anim.right_to_left, R.anim.exit, R.anim.trans_left_in, R.anim.trans_right_out);
            fragmentTransaction.replace(R.id.fragmentContainer, withdrawModeFragment).addToBackStack("DocFragment").commit();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Shows a progress dialog and queues a request to profileUrl plus urlSuffix, with a null
     * params object. Status 1 or 99 opens PhotoIdForm, passing the raw response and the given
     * values as strings. Any other status, or a network error, only dismisses the dialog.
     */
    public void sendRequest(String urlSuffix,final JSONObject values){
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            final ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.profileUrl + urlSuffix, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // A response without an int "status" throws into the catch after the
                        // dialog is already dismissed, so the screen stays as it is.
                        if (response.getInt("status") == 1 || response.getInt("status") == 99) {
                            Intent intent = new Intent(getActivity(), PhotoIdForm.class);
                            intent.putExtra("response", response.toString());
                            intent.putExtra("userValues", values.toString());
                            startActivity(intent);
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Shows the panel only when locked_bal is greater than 0; otherwise it is hidden. onResume
     * calls this each time, so the panel follows the current userValues rather than fresh server
     * data.
     */
    public void showLockedAmount(){
        try {
            double lockedAmount = userValues.getJSONObject("userWalletData").getDouble("locked_bal");
            if(lockedAmount > 0){
                lockedAmountView.setVisibility(View.VISIBLE);
                String msgString = getActivity().getResources().getString(R.string.WALLET_LOCKED_AMOUNT_MESSAGE);
                // Splits the message resource around "Rs" and rebuilds it with the profile's
                // currency symbol plus the formatted amount. For example, "A Rs B" gives "A " + "
                // " + symbol + amount + " " + " B". A message without "Rs" has no second part, so
                // the catch stops here and the panel stays visible with its old text.
                String[] splitString = msgString.split("Rs");
                lockedAmountText.setText(splitString[0] + " " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("currency_symbol") + RentanoUtils.formatTwoDecimals(lockedAmount) + " " + splitString[1]);
                lockedAmountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A userValues without user_values.tin throws JSONException; it is
                            // logged and no request is sent.
                            sendRequest("tinform/",userValues.getJSONObject("user_values").getJSONObject("tin"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else
                lockedAmountView.setVisibility(View.GONE);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no constructor supplied userValues and a saved copy exists, so values
        // passed in are never overwritten by stale saved state.
        if(userValues == null && savedInstanceState != null && savedInstanceState.getString("userValues") != null){
            try {
                userValues = new JSONObject(savedInstanceState.getString("userValues"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // JSONObject cannot go into a Bundle directly, so it is saved as its string form and
        // parsed back in onCreate.
        if(userValues != null)
            outState.putString("userValues", userValues.toString());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_withdraw_amount, container, false);
        try{
            walletBalanceView = (TextView) v.findViewById(R.id.walletBalance);

            // Shows usable_bal exactly as the server sent it, with a fixed "Rs. " prefix, unlike
            // the locked-amount text, which uses the profile's currency symbol.
            walletBalanceView.setText("Rs. " + userValues.getJSONObject("userWalletData").getString("usable_bal"));

            lockedAmountText = (TextView) v.findViewById(R.id.lockedAmountText);
            amountInput = (EditText) v.findViewById(R.id.userEnterAmount);
            continueButton = (TextView) v.findViewById(R.id.continueWithdraw);
            lockedAmountView = (LinearLayout) v.findViewById(R.id.lockedAmountView);
            enterAmountLayout = (RelativeLayout) v.findViewById(R.id.layout_enter_amount);
            phoneErrorLayout = (RelativeLayout) v.findViewById(R.id.phoneErrorLayout);
            errorText = (TextView) v.findViewById(R.id.errorText);
            closePopupButton = (ImageView) v.findViewById(R.id.closePhoneErrorPopup);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Empty input withdraws the balance's whole part. 0 shows an error. More than
                        // usable_bal shows the mismatch error. Otherwise the error popup is hidden
                        // and the flow continues. The whole-number amount is compared with the
                        // decimal usable_bal.
                        if(!amountInput.getText().toString().equals("")){
                            if(Integer.valueOf(amountInput.getText().toString()) == 0){
                                phoneErrorLayout.setVisibility(View.VISIBLE);
                                errorText.setText("Enter a valid amount");
                            }else{
                                // The int is widened to double for the comparison. With usable_bal
                                // "120.5", typing 121 shows the mismatch error and 120 passes.
                                if(Integer.valueOf(amountInput.getText().toString()) > Double.valueOf(userValues.getJSONObject("userWalletData").getString("usable_bal"))){
                                    phoneErrorLayout.setVisibility(View.VISIBLE);
                                    errorText.setText(R.string.WALLET_WITHDRAW_AMOUNT_MISSMATCH);
                                }else{
                                    // The keyboard is hidden before navigating so it does not stay
                                    // open over the next screen.
                                    phoneErrorLayout.setVisibility(View.GONE);
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    submitWithdraw();
                                }
                            }
                        }else{
                            // An empty field skips the checks here; submitWithdraw substitutes the
                            // balance's whole part and runs the zero check itself.
                            phoneErrorLayout.setVisibility(View.GONE);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            submitWithdraw();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){}

        Animation fadeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        v.setAnimation(fadeAnim);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit. Typing the first character into an empty field
                // leaves the error visible; any later edit hides it. Example: the field is empty
                // with an error shown; typing "5" keeps the error, then typing "0" hides it.
                if(s.length() > 0)
                    phoneErrorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping anywhere in the amount row focuses the input and forces the soft keyboard open.
        enterAmountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        closePopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is shared with WithdrawModeFragment, which sets its own title, so this
        // screen resets the title whenever it resumes, including after Back.
        showLockedAmount();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.withdrawAmountHeader);
        TextView headerTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);

        headerTitle.setText(getResources().getString(R.string.WITHDRAW_AMOUNT));
    }
}
