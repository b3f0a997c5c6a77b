/*
 * Lets the user choose an amount of Blings to buy, either from three preset tiles or by typing a
 * value, and then starts the purchase. onCreateView binds the views and listeners.
 * setupAmountButtons makes each preset write its value into manualAmountInput, so the Continue
 * button and the keyboard Done action both read the final amount from that one field. A value from
 * 50 to 5000 inclusive is stored in selectedAmount. When the network is up, startBlingsPurchase
 * requests the payment gateways and opens AddBlingsPaymentMethod with the amount and the gateway
 * data; otherwise an inline error or the no-network layout is shown.
 */
package com.rentano.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.activities.AddBlingsPaymentMethod;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import org.json.JSONObject;

public class SelectAmountFragment extends Fragment {

    FrameLayout manualAmountLayout;
    TextView amount100View, amount200View, amount500View;
    EditText manualAmountInput;
    RelativeLayout errorLayout,selectAmountLayout;
    TextView errorText,retryButton;
    ImageView closeErrorButton;
    LinearLayout noNetworkLayout;
    /**
     * Starts at 100 but is overwritten from the text field on every Continue or Done before a
     * request is made; the success callback reads it again when it builds the intent.
     */
    int selectedAmount = 100;

    /**
     * Must run after onCreateView has bound every view field. Each preset hides the keyboard,
     * clears any error, writes its value into the text field and restyles the tiles: the chosen
     * tile gets the highlighted background and text color, and the other tiles and the
     * manual-entry frame get the grey style. Tapping the manual frame or the field instead
     * highlights the frame and greys all three tiles.
     */
    public void setupAmountButtons(){
        try {
            amount100View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    manualAmountInput.setCursorVisible(false);
                    errorLayout.setVisibility(View.GONE);
                    // The preset counts because its value is written into the field, not into
                    // selectedAmount; Continue parses the field.
                    manualAmountInput.setText("100");
                    amount100View.setTextColor(Color.parseColor("#903aff"));
                    amount200View.setTextColor(Color.parseColor("#1b272f"));
                    amount500View.setTextColor(Color.parseColor("#1b272f"));
                    amount100View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_blue_for_rs));
                    amount200View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount500View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    manualAmountLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                }
            });
            amount200View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    manualAmountInput.setCursorVisible(false);
                    errorLayout.setVisibility(View.GONE);
                    manualAmountInput.setText("200");
                    amount100View.setTextColor(Color.parseColor("#1b272f"));
                    amount200View.setTextColor(Color.parseColor("#903aff"));
                    amount500View.setTextColor(Color.parseColor("#1b272f"));
                    amount100View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount200View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_blue_for_rs));
                    amount500View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    manualAmountLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                }
            });
            amount500View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    manualAmountInput.setCursorVisible(false);
                    errorLayout.setVisibility(View.GONE);
                    manualAmountInput.setText("500");
                    amount100View.setTextColor(Color.parseColor("#1b272f"));
                    amount200View.setTextColor(Color.parseColor("#1b272f"));
                    amount500View.setTextColor(Color.parseColor("#903aff"));
                    amount100View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount200View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount500View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_blue_for_rs));
                    manualAmountLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                }
            });

            manualAmountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state, so a second tap on the frame while
                    // the keyboard is open closes it.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY);

                    manualAmountInput.setCursorVisible(true);
                    manualAmountLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_blue_for_rs));
                    amount100View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount200View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount500View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount100View.setTextColor(Color.parseColor("#1b272f"));
                    amount200View.setTextColor(Color.parseColor("#1b272f"));
                    amount500View.setTextColor(Color.parseColor("#1b272f"));
                }
            });
            // A tap directly on the field restyles the tiles the same way as a tap on the frame,
            // but leaves the keyboard to the EditText's own focus handling.
            manualAmountInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    manualAmountInput.setCursorVisible(true);
                    manualAmountLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_blue_for_rs));
                    amount100View.setTextColor(Color.parseColor("#1b272f"));
                    amount200View.setTextColor(Color.parseColor("#1b272f"));
                    amount500View.setTextColor(Color.parseColor("#1b272f"));
                    amount100View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount200View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    amount500View.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_grey_for_rs));
                    manualAmountInput.setCursorVisible(true);
                }
            });

        }catch (Exception x){
            x.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, queues the request on the shared Volley queue, and dismisses the
     * dialog in both the success and error callbacks.
     */
    public void startBlingsPurchase(){
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", getActivity());
            final JSONObject postData = new JSONObject();
            postData.put("amount",String.valueOf(selectedAmount));
            // The chosen amount reaches the next screen through intent extras that are built in
            // the success callback.
            ApiJsonRequest jsObjPost = new ApiJsonRequest(ApiUrls.gatewaysUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                Log.e("Response","***************"+response.toString());
                                // Only status 1 moves on; any other status just closes the dialog
                                // and shows the user no message.
                                if (response.getInt("status") == 1) {
                                    Intent addBalanceIntent = new Intent(getActivity(), AddBlingsPaymentMethod.class);
                                    addBalanceIntent.putExtra("amount",String.valueOf(selectedAmount));
                                    // The data object is forwarded as a JSON string under the key
                                    // getways, spelled exactly as it is here.
                                    addBalanceIntent.putExtra("getways",response.getJSONObject("data").toString());
                                    startActivity(addBalanceIntent);

                                    // After the payment screen is started, the same event name is
                                    // logged to four analytics services.
                                    com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getActivity()).event.push("Blings_Purchased_Initiated");

                                    com.facebook.appevents.AppEventsLogger.newLogger(getActivity()).logEvent("Blings_Purchased_Initiated");
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                    mFirebaseAnalytics.logEvent("Blings_Purchased_Initiated", null);

                                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getActivity(), ApiUrls.organicLabel);
                                    analyticsTracker.trackEvent("Blings_Purchased_Initiated",ApiUrls.hostEventsUrl);
                                }
                            } catch (Exception e) {
                               e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors only close the dialog; nothing is shown to the user
                    // and no retry is scheduled.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjPost);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_wallet_amount, container, false);
        // The left-in transition is requested while the view is created; the back arrow set up in
        // onResume requests the right-in pair.
        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        FrameLayout continueButton = (FrameLayout)view.findViewById(R.id.continuePay);
        errorText = (TextView) view.findViewById(R.id.errorText);
        closeErrorButton = (ImageView) view.findViewById(R.id.closePhoneErrorPopup);
        errorLayout = (RelativeLayout) view.findViewById(R.id.phoneErrorLayout);
        noNetworkLayout = (LinearLayout)view.findViewById(R.id.nonetworkLayoutMain);
        selectAmountLayout = (RelativeLayout)view.findViewById(R.id.layout_select_amount);
        retryButton = (TextView)view.findViewById(R.id.retryNetworkCall);
        manualAmountLayout = (FrameLayout) view.findViewById(R.id.manualAmoutentryLayout);
        amount100View = (TextView) view.findViewById(R.id.rs100);
        amount200View = (TextView) view.findViewById(R.id.rs200);
        amount500View = (TextView) view.findViewById(R.id.rs500);

        // Each label is the currency symbol followed by a string resource; the tiles' click
        // handlers write plain digits into the field, independent of these labels.
        amount100View.setText(RentanoUtils.getCurrencySymbol()+getString(R.string.BLINGS_100));
        amount200View.setText(RentanoUtils.getCurrencySymbol()+getString(R.string.BLINGS_200));
        amount500View.setText(RentanoUtils.getCurrencySymbol()+getString(R.string.BLINGS_500));


        manualAmountInput = (EditText) view.findViewById(R.id.manualAmount);
        // Listeners are attached only after every view above, including manualAmountInput, is
        // bound.
        setupAmountButtons();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in this order: empty field, then parse, then the range 50 to 5000
                    // inclusive, then connectivity. For example, 49 and 5001 show the range error
                    // while 50 and 5000 pass. Text that is not an integer throws
                    // NumberFormatException, which is only logged, and no error is shown.
                    if(!manualAmountInput.getText().toString().equals("")){
                        // Assigned before the range check, so a rejected value stays in
                        // selectedAmount until the next attempt overwrites it.
                        selectedAmount = Integer.valueOf(manualAmountInput.getText().toString());
                        if(selectedAmount>=50 && selectedAmount<=5000){
                            errorLayout.setVisibility(View.GONE);
                            ((InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            // With no network, the amount screen is swapped for the no-network
                            // layout and no request is queued.
                            if(ConnectivityChecker.isNetworkAvailable(getActivity())){
                                selectAmountLayout.setVisibility(View.VISIBLE);
                                noNetworkLayout.setVisibility(View.GONE);
                                startBlingsPurchase();
                            }
                            else{
                                selectAmountLayout.setVisibility(View.GONE);
                                noNetworkLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            errorLayout.setVisibility(View.VISIBLE);
                            // The message repeats the same 50 and 5000 limits the check uses, so
                            // changing the limits means changing both places.
                            errorText.setText("Please enter an amount between "+ RentanoUtils.getCurrencySymbol()+"50 and "+ RentanoUtils.getCurrencySymbol()+"5000");
                        }
                    }
                    else{
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please enter an amount");
                    }
                }catch (Exception e){
                    Log.e("FragmentContainer: ", e.getMessage());
                }
            }
        });

        // Pressing Done on the keyboard runs the same validation and purchase path as Continue.
        manualAmountInput.setOnEditorActionListener(new TextView.
                OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                if(actionId == EditorInfo.IME_ACTION_DONE){
                    try {
                        if (!manualAmountInput.getText().toString().equals("")) {
                            selectedAmount = Integer.valueOf(manualAmountInput.getText().toString());
                            if (selectedAmount >= 50 && selectedAmount <= 5000) {
                                errorLayout.setVisibility(View.GONE);
                                ((InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                if (ConnectivityChecker.isNetworkAvailable(getActivity())) {
                                    selectAmountLayout.setVisibility(View.VISIBLE);
                                    noNetworkLayout.setVisibility(View.GONE);
                                    startBlingsPurchase();
                                } else {
                                    selectAmountLayout.setVisibility(View.GONE);
                                    noNetworkLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText("Please enter an amount between "+ RentanoUtils.getCurrencySymbol()+"50 and "+ RentanoUtils.getCurrencySymbol()+"5000");
                            }
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Please enter an amount");
                        }
                    } catch (Exception e) {
                        Log.e("FragmentContainer: ", e.getMessage());
                    }
                }
                // Returning true for every action id consumes them all, so the editor's default
                // handling, such as moving focus on Next, never runs.
                return true;
            }
        });
        manualAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so the error hides only once the field already
                // held text. After the empty-field error, the first typed digit leaves the error
                // visible and the second one hides it.
                if(s.length()>0){
                    errorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        closeErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rechecks connectivity and swaps the layouts; the user must press Continue
                // again to start the purchase.
                if(ConnectivityChecker.isNetworkAvailable(getActivity())){
                   selectAmountLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                }
                else{
                    selectAmountLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is looked up in the host activity, so the host layout must contain
        // addAmounttoolbar; if it is missing, this line throws outside any try block.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.addAmounttoolbar);
        TextView headerTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        headerTitle.setText(getActivity().getResources().getString(R.string.BUY_BLINGS));

        ImageView backNavigation = (ImageView)toolbar.findViewById(R.id.left_side_img);
        backNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the right-in transition before handing the back press to the activity.
                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                getActivity().onBackPressed();
            }
        });

    }
}
