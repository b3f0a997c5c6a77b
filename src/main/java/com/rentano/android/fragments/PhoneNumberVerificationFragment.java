/*
 * Runs the phone-number sign-in screen. The user picks a country from a server-supplied list,
 * enters a number, requests a one-time password, verifies it, and then moves on to profile
 * creation; Truecaller profile sharing is an alternate route. Network calls go through the Volley
 * singleton, and most of them store their own method name in the EventState singleton so the retry
 * button can call the same method again by reflection after a network failure. The proceed
 * button's tag, "generateotp" or "verifyotp", decides which step a click runs; requestOtp and the
 * change-number handler switch it. Fields such as countryId, mobileLength and verificationHash are
 * shared state that later requests read, and AppObservable notifications fill the OTP field and
 * start verification.
 */
package com.rentano.android.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppObservable;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueButton;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Implements ITrueCallback to receive Truecaller profile results, and Observer to receive
 * EventState network signals and AppObservable values. Both observers are registered in onCreate
 * and removed in onDestroy.
 */
public class PhoneNumberVerificationFragment extends Fragment implements ITrueCallback, Observer {
    /**
     * Widgets
     */
    EditText mobileNumberField, otpField;
    TextView proceedButton, countryCodeView, errorMessage, errorText, resendOtpButton, otpTimerText, retryNetworkButton,
            typeOtpAgainButton, changeNumberButton;
    LinearLayout selectRegionLayout, backNumberLayout, noNetworkLayout, otpLayout, resendOtpLayout;
    RelativeLayout phoneErrorLayout, resendTimerLayout;
    ImageView closePopupButton;
    FrameLayout otpErrorPopup;
    /**
     * Root view of the fragment
     */
    View rootView;
    /**
     * To fetch device basic information
     */
    TelephonyManager telephonyManager;
    /**
     * For true caller authentication
     */
    TrueClient trueClient;

    /**
     * Country list received from server
     */
    JSONObject countryData;
    /**
     * Selected country and mobile number details
     */
    int countryId = 1, mobileLength;
    /**
     * Upper-case ISO code of the chosen country. showLanguageDialog appends it after "_" to a
     * language code when it stores the language preference, and it changes only when the user taps
     * an available country row.
     */
    String countryIso = "IN";
    String sourceScreen;
    /**
     * Holds the ver_hash returned by requestOtp, which verifyOtp sends back. A successful
     * verification then overwrites it with the otp_token, and that token is what
     * CreateProfileFragment receives. It stays empty until the first successful OTP request.
     */
    private String verificationHash = "";
    /**
     * Assigned by startResendTimer. The change-number handler calls cancel on it, so that handler
     * needs a timer started by an earlier successful OTP request.
     */
    CountDownTimer otpCountDownTimer;
    /**
     * Last profile passed to onSuccesProfileShared. It is kept so the retry button can repeat that
     * call, which takes an argument and so cannot be replayed through the no-argument reflection
     * path.
     */
    private TrueProfile lastTrueProfile;

    public PhoneNumberVerificationFragment(){

    }


    public PhoneNumberVerificationFragment(String sourceScreen){
        this.sourceScreen = sourceScreen;
    }


    /**
     * For opening select region layout
     */
    View.OnClickListener openRegionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The slide-in animation is attached before the region panel is made visible so the
            // panel animates in. Its country rows and close handler are added later, by
            // loadCountryList's response.
            try {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_top_in);
                selectRegionLayout.setAnimation(anim);
                selectRegionLayout.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };



    /**
     * Counts down 30 seconds in one-second ticks. The resend button stays unclickable while the
     * countdown text shows and becomes clickable again in onFinish.
     */
    private void startResendTimer(){

        otpCountDownTimer = new CountDownTimer(30000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                otpTimerText.setVisibility(View.VISIBLE);
                // Pads single-digit seconds with a leading zero: 12,400 ms left gives 12 and
                // "00:12", while 8,900 ms gives 8 and "00:08". The fixed "00:" prefix relies on
                // the 30-second total never reaching a minute.
                if (millisUntilFinished/1000 > 9){
                    otpTimerText.setText("00:"+millisUntilFinished/1000);
                }else{
                    otpTimerText.setText("00:0"+millisUntilFinished/1000);
                }
                resendOtpButton.setTextColor(Color.parseColor("#96a9b3"));
                resendOtpButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                otpTimerText.setVisibility(View.GONE);
                resendOtpButton.setTextColor(Color.parseColor("#FF903AFF"));
                resendOtpButton.setClickable(true);
            }
        }.start();
    }

    /**
     * Fetches the country list and builds one row per entry in the region panel. It preselects the
     * country whose id matches countryId, then prefills the number from the device when the field
     * is empty. The progress dialog shown here is dismissed by whichever callback runs.
     */
    public void loadCountryList(){
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            ApiJsonRequest jsObjRequest = new ApiJsonRequest(ApiUrls.countryListUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        countryData = response;
                        // Rows go into one of two containers. topRegions holds selectable
                        // countries; allRegions holds the rest, under a header that appears only
                        // once an unavailable country is met.
                        LinearLayout topRegions = ((LinearLayout)rootView.findViewById(R.id.topRegions));
                        final LinearLayout closeDialog = ((LinearLayout)rootView.findViewById(R.id.closeRegionWindow));
                        final LinearLayout alllayout = (LinearLayout)rootView.findViewById(R.id.allregionBar);
                        final LinearLayout registeredRegions = (LinearLayout)rootView.findViewById(R.id.allRegions);
                        closeDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.trans_bottom_out);
                                selectRegionLayout.setAnimation(anim);
                                selectRegionLayout.setVisibility(View.GONE);
                            }
                        });

                        // country_list is read by key on every pass. A missing key or a malformed
                        // entry throws into the outer catch, which stops adding rows but still
                        // lets the prefill step after the try run.
                        for (int i=0; i<response.getJSONArray("country_list").length();i++){


                            // Each row is inflated fresh, because one view can be added to only
                            // one parent.
                            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final View myView = inflater.inflate(R.layout.row_region_layout, null, false);
                            final JSONObject country = response.getJSONArray("country_list").getJSONObject(i);
                            final TextView regionName = myView.findViewById(R.id.regionName);
                            final TextView regionCode = myView.findViewById(R.id.regionCode);

                            regionName.setText(country.getString("country_name"));
                            regionCode.setText("+"+ country.getString("country_dial_code"));


                            // Only entries with is_available equal to 1 get a click listener.
                            // Other countries are listed in grey and cannot be chosen.
                            if( country.getInt("is_available") == 1 ){
                                topRegions.addView(myView);

                                myView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        try {
                                            countryCodeView.setText(regionCode.getText().toString());
                                            // Selecting a country updates countryId, countryIso
                                            // and mobileLength together. It also stores "en_" plus
                                            // the ISO code as the language, which
                                            // fetchLanguageList later appends to its URL.
                                            countryId = country.getInt("mhcountry_id");
                                            AppPreferences.getInstance().setLanguage("en_"+country.getString("country_iso_code"));
                                            countryIso = country.getString("country_iso_code");
                                            Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.trans_bottom_out);
                                            selectRegionLayout.setAnimation(anim);
                                            mobileLength = country.getInt("mobile_length");
                                            // The field is cleared before the new length filter is
                                            // set, so a number typed for the previous country
                                            // never carries over to the new one.
                                            mobileNumberField.setText("");
                                            // LengthFilter caps typing at mobileLength characters,
                                            // so the proceed button's exact-length check can only
                                            // fail by the number being too short.
                                            mobileNumberField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mobileLength)});
                                            selectRegionLayout.setVisibility(View.GONE);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });



                            }else{
                                alllayout.setVisibility(View.VISIBLE);
                                registeredRegions.addView(myView);
                                regionName.setTextColor(getResources().getColor(R.color.light_gray));
                                regionCode.setTextColor(getResources().getColor(R.color.light_gray));
                                registeredRegions.setBackgroundColor(getResources().getColor(R.color.FRAGMENT_BG));
                            }


                            // Preselects the country matching the current countryId (1 until the
                            // user chooses one), whether or not that country is available. It sets
                            // the displayed code, the language and the length limit without
                            // clearing the number field.
                            if (countryId == country.getInt("mhcountry_id")){
                                countryCodeView.setText(regionCode.getText().toString());
                                AppPreferences.getInstance().setLanguage("en_"+country.getString("country_iso_code"));
                                mobileLength = country.getInt("mobile_length");
                                mobileNumberField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mobileLength)});
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    // Runs after the try block, so the device number is offered even when parsing
                    // failed. setSelection then moves the cursor to the end of the inserted text.
                    if(mobileNumberField.getText().toString().equals("")){
                        mobileNumberField.setText(getDeviceMobileNumber());
                        mobileNumberField.setSelection(mobileNumberField.getText().toString().length());

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR","Some ERROR");
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            // 20-second timeout and zero retries, so one slow or failed attempt goes straight to
            // the error listener.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // After the request is queued, the method stores its own name in EventState. The retry
            // handler looks that name up with getDeclaredMethod, so the string must match the
            // method name exactly and the method must take no arguments.
            VolleySingleton.getInstance(getActivity().getApplicationContext()).
                    addToRequestQueue(jsObjRequest);
            /*** Change Callback Method*/
            EventState.getInstance().setData("loadCountryList");

        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Sends the same event name to CleverTap, the Facebook app-events logger, Firebase Analytics
     * and AnalyticsTracker, in that order. All four share one try block, so an exception from an
     * earlier sink skips the later ones. Firebase receives a null parameter bundle.
     */
    public void logEvent2(String infoText){
        try {
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getActivity()).event.push(infoText);
            com.facebook.appevents.AppEventsLogger.newLogger(getActivity()).logEvent(infoText);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = null;
            mFirebaseAnalytics.logEvent(infoText, bundle);
            /*** starts Analytics*/
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(getActivity(), ApiUrls.organicLabel);
            tracker.trackEvent(
                    infoText,
                    ApiUrls.playerEventsUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
    };



    /**
     * Asks whether to adopt the device language found by fetchLanguageList. Both buttons close the
     * dialog and replace this screen with CreateProfileFragment, but only OK changes the stored
     * language.
     */
    public void showLanguageDialog(final String languageName, final String languageCode){
        View alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_message_layout,null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(alertLayout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView messageText = (TextView)dialog.findViewById(R.id.popupMessageText);
        messageText.setText("Do you want to set your defalult language to "+ languageName+"?");
        TextView okButton = (TextView) dialog.findViewById(R.id.popupOk);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.popupCancel);
        cancelButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The stored value is the language code, "_" and countryIso; for example, "fr"
                // with countryIso "FR" gives "fr_FR". prefetchResources is then given the bare
                // language code.
                AppPreferences.getInstance().setLanguage(languageCode+"_"+countryIso);
                RentanoUtils.prefetchResources( languageCode,getActivity());
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // CreateProfileFragment receives the number, the dial code without "+", the
                // otp_token now held in verificationHash, countryId and the typed OTP. Unlike the
                // direct path in fetchLanguageList, this replace is not added to the back stack
                // and uses no custom animations.
                CreateProfileFragment home = new CreateProfileFragment(mobileNumberField.getText().toString(),
                        countryCodeView.getText().toString().replace("+",""),verificationHash,countryId,
                        otpField.getText().toString()); // instance of the fragment to load.
                transaction.replace(R.id.fragmentContainer, home).commit();
            }
        });
        // Back or a touch outside dismisses the dialog without running either listener, which
        // leaves the user on this screen with the OTP already verified.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Cancel keeps the "en_" language stored during country selection and opens the same
        // profile screen with the same five values.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                CreateProfileFragment mFrag = new CreateProfileFragment(mobileNumberField.getText().toString(),
                        countryCodeView.getText().toString().replace("+",""),verificationHash,countryId,
                        otpField.getText().toString()); // instance of the fragment to load.
                transaction.replace(R.id.fragmentContainer, mFrag).commit();
            }
        });
    }



    /**
     * Reads the SIM line number and trims it to the selected country's length by keeping its
     * trailing characters. For example, a 12-character value with mobileLength 10 drops the first
     * 2. A null value throws inside the try and is returned as null; a value no longer than
     * mobileLength is returned unchanged.
     */
    public String getDeviceMobileNumber(){

        String mobileNumber = telephonyManager.getLine1Number();
        try {
            if (mobileNumber.length() > mobileLength) {
                // keep only the last mobileLength digits
                int charToRemove = mobileNumber.length() - mobileLength;
                mobileNumber = telephonyManager.getLine1Number().substring(charToRemove);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mobileNumber;
    }





    /**
     * Posts the number, countryId, the fixed op_code "login" and the dial code without "+" to the
     * OTP endpoint. On status 1 it stores ver_hash and switches the screen into OTP-entry mode.
     * Any other status shows the server's message in the phone error popup.
     */
    public void requestOtp() {
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            JSONObject requestObject = new JSONObject();
            requestObject.put("mobile_number",mobileNumberField.getText().toString());
            requestObject.put("country_id",countryId);
            requestObject.put("op_code","login");
            requestObject.put("country_code",
                    countryCodeView.getText().toString().replace("+",""));
            ApiJsonRequest jsObjRequest = new ApiJsonRequest(ApiUrls.genOtpUrl, requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Logged for every parsed response before the status check, so failed
                        // submissions are counted as well.
                        logEvent2("Signup_Number_Submitted");
                        if (response.getInt("status") == 1){
                            verificationHash = response.getString("ver_hash");
                            otpLayout.setVisibility(View.VISIBLE);
                            resendTimerLayout.setVisibility(View.VISIBLE);
                            resendOtpLayout.setVisibility(View.VISIBLE);
                            proceedButton.setText("Verify OTP");
                            // This tag change is what makes the next proceed click run verifyOtp.
                            // The number and country code are locked so the OTP stays tied to the
                            // number it was sent to, until the change-number handler unlocks them.
                            proceedButton.setTag("verifyotp");
                            otpField.setText("");
                            mobileNumberField.setEnabled(false);
                            countryCodeView.setEnabled(false);
                            countryCodeView.setTextColor(getResources().getColor(R.color.light_gray));
                            mobileNumberField.setTextColor(getResources().getColor(R.color.light_gray));
                            // Resends also reach this point, and each one starts a fresh 30-second
                            // countdown.
                            startResendTimer();
                        }else{
                            phoneErrorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(response.getString("message"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR","Some ERROR");
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            // Same 20-second, no-retry policy as the country list request.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getApplicationContext()).
                    addToRequestQueue(jsObjRequest);
            /*** Change Callback Method*/
            EventState.getInstance().setData("requestOtp");

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Asks for READ_SMS if it is not granted, using request code 1 so onRequestPermissionsResult
     * recognises the answer. When the permission is already granted it calls requestOtp directly.
     * Either way the OTP request is sent, from here or from the permission callback, and
     * exceptions are swallowed without logging.
     */
    public void requestSmsPermission(){
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_SMS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_SMS},
                        1);
            } else {
                // Permission has already been granted
                requestOtp();
            }
        }catch (Exception e){

        }

    }



    /**
     * Sends the number, dial code, countryId, typed OTP and the ver_hash from requestOtp. Unlike
     * the other network methods, it keeps Volley's default retry policy and records nothing in
     * EventState, so the retry button repeats whichever call was recorded last.
     */
    public void verifyOtp(){
        try {

            JSONObject verifyRequest = new JSONObject();
            verifyRequest.put("mobile_number",mobileNumberField.getText().toString());
            verifyRequest.put("country_code",countryCodeView.getText().toString().replace("+",""));
            verifyRequest.put("country_id",countryId);
            verifyRequest.put("otp",otpField.getText().toString());
            verifyRequest.put("ver_hash",verificationHash);
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), getActivity());
            ApiJsonRequest verifyOtpRequest = new ApiJsonRequest(ApiUrls.verifyOtpUrl, verifyRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success needs both status 1 and verified 1. On success the progress
                        // dialog is not dismissed here; fetchLanguageList, which runs next,
                        // dismisses it in its response or error listener.
                        if (response.getInt("status") == 1 && response.getInt("verified") == 1) {
                            verificationHash = response.getString("otp_token");
                            resendTimerLayout.setVisibility(View.GONE);
                            resendOtpLayout.setVisibility(View.GONE);
                            fetchLanguageList();
                        }else if(response.getInt("status") == 3){
                            otpErrorPopup.setVisibility(View.VISIBLE);
                            errorMessage.setText(response.getString("message"));
                            typeOtpAgainButton.setEnabled(false);
                            typeOtpAgainButton.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                            DialogHelper.getInstance().dismissProgressDialog();
                        }else if(response.getInt("status") == 6){
                            otpErrorPopup.setVisibility(View.VISIBLE);
                            errorMessage.setText(response.getString("message"));
                            DialogHelper.getInstance().dismissProgressDialog();
                            typeOtpAgainButton.setEnabled(true);
                            typeOtpAgainButton.setTextColor(getActivity().getResources().getColor(R.color.purplish_blue));
                        }else{
                            otpErrorPopup.setVisibility(View.VISIBLE);
                            errorText.setText(response.getString("message"));
                            errorMessage.setText(response.getString("message"));
                            DialogHelper.getInstance().dismissProgressDialog();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        DialogHelper.getInstance().dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(verifyOtpRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Requests the language list for the stored language value, for example languageUrl followed
     * by the "en_" and ISO code set during country selection. It then either offers the device
     * language or goes straight to profile creation. A status other than 1 does nothing further
     * beyond dismissing the progress dialog.
     */
    public void fetchLanguageList(){
        try {
            ApiJsonRequest languageRequest = new ApiJsonRequest(ApiUrls.languageUrl + AppPreferences.getInstance().getLanguage(),
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1){
                            boolean isSystemLanguage = false;
                            String languageName = "", languageCode = "";
                            // Picks the first entry whose langcode equals the device locale's
                            // language, skipping English. A device set to "fr" with an "fr" entry
                            // gets the dialog, while an "en" device or one with no match continues
                            // directly. A malformed entry is skipped by the inner catch.
                            for(int i=0;i<response.getJSONArray("lang_list").length();i++){
                                try{
                                    JSONObject language = response.getJSONArray("lang_list").getJSONObject(i);
                                    if(language.getString("langcode").equals(Locale.getDefault().getLanguage()) && !Locale.getDefault().getLanguage().equals("en")){
                                        isSystemLanguage = true;
                                        languageName = language.getString("langname");
                                        languageCode = language.getString("langcode");
                                        break;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            if(isSystemLanguage){
                                showLanguageDialog(languageName,languageCode);
                            }else {
                                // This path adds the replace to the back stack under
                                // "PhoneNumberVerification" with slide animations, so Back returns
                                // to this screen. It is also the only path that logs
                                // Signup_Number_Verified.
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("PhoneNumberVerification");
                                transaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out,
                                        R.anim.trans_right_in, R.anim.trans_right_out);
                                CreateProfileFragment home = new CreateProfileFragment(mobileNumberField.getText().toString(),
                                        countryCodeView.getText().toString().replace("+", ""), verificationHash,countryId,
                                        otpField.getText().toString()); // instance of the fragment to load.
                                transaction.replace(R.id.fragmentContainer, home).commit();
                                logEvent2("Signup_Number_Verified");
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(languageRequest);
            /*** Change Callback Method*/
            EventState.getInstance().setData("fetchLanguageList");
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Forwards activity results to TrueClient. TrueClient reports a shared profile or a failure
     * through onSuccesProfileShared or onFailureProfileShared, and this call dereferences
     * trueClient, which onCreateView assigns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (trueClient.onActivityResult(requestCode, resultCode, data)) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with removal in onDestroy, so the singletons stop calling
        // update on a destroyed fragment.
        EventState.getInstance().addObserver(this);
        AppObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        EventState.getInstance().deleteObserver(this);
        AppObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Binds the views, wires every listener and finally starts loadCountryList. An exception while
     * wiring is caught, which leaves later listeners unset, but the view is still returned and the
     * status bar is still coloured.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_phone_number_verification, container, false);
        try {
            mobileNumberField = ((EditText) rootView.findViewById(R.id.mobileNumber));
            proceedButton = (TextView) rootView.findViewById(R.id.proceedButton);
            countryCodeView = (TextView) rootView.findViewById(R.id.countryCode);
            selectRegionLayout = ((LinearLayout) rootView.findViewById(R.id.selectRegionLayout));
            phoneErrorLayout = ((RelativeLayout)rootView.findViewById(R.id.phoneErrorLayout));
            errorText = (TextView)rootView.findViewById(R.id.errorText);
            errorMessage = (TextView)rootView.findViewById(R.id.errorMessage);
            closePopupButton = (ImageView)rootView.findViewById(R.id.closePhoneErrorPopup);
            backNumberLayout = ((LinearLayout)rootView.findViewById(R.id.backNumberVerification));
            noNetworkLayout = (LinearLayout)rootView.findViewById(R.id.noNetworkUpdateMob);
            retryNetworkButton = (TextView)rootView.findViewById(R.id.retryNetworkCall);
            otpLayout = (LinearLayout)rootView.findViewById(R.id.otpLayout);
            otpField = (EditText) rootView.findViewById(R.id.otpText);
            resendTimerLayout = (RelativeLayout)rootView.findViewById(R.id.layout_timer);
            resendOtpButton = (TextView) rootView.findViewById(R.id.tv_resend_otp);
            resendOtpLayout = (LinearLayout)rootView.findViewById(R.id.layout_resend_otp);
            otpTimerText = (TextView) rootView.findViewById(R.id.otp_timer);
            otpErrorPopup = (FrameLayout) rootView.findViewById(R.id.otpErrorPopup);
            typeOtpAgainButton = (TextView) rootView.findViewById(R.id.typeOtpAgain);
            changeNumberButton = (TextView) rootView.findViewById(R.id.changeNumber);
            // Needed by getDeviceMobileNumber, which runs in loadCountryList's response; it must
            // be assigned before loadCountryList is called at the end of this block.
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            /*** This function is used to close the error popup*/
            closePopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            });


            LinearLayout truecallerLayout = (LinearLayout)rootView.findViewById(R.id.truecallerLayout);
            /**
             * Code for truecaller verification
             */
            trueClient = new TrueClient(getActivity(), this);
            FrameLayout truecallerButton = (FrameLayout)rootView.findViewById(R.id.truecaller_button);
            // SRC_ATOP draws the colour only where the background drawable is already opaque, so
            // the button keeps its shape and takes the new colour.
            truecallerButton.getBackground().setColorFilter(Color.parseColor("#5ea9ff"), PorterDuff.Mode.SRC_ATOP);
            TrueButton trueButton = (TrueButton) rootView.findViewById(R.id.com_truecaller_android_sdk_truebutton);
            trueButton.setTrueClient(trueClient);
            // Hides the whole Truecaller section when the SDK reports the button unusable, which
            // leaves OTP as the only route.
            if (!trueButton.isUsable()) {
                truecallerLayout.setVisibility(View.GONE);
            }


            truecallerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the Truecaller profile request; its outcome comes back through
                    // onActivityResult to the ITrueCallback methods.
                    trueClient.getTruecallerUserProfile(getActivity());
                }
            });

            /**
             * Call when user want to change the region
             */
            countryCodeView.setOnClickListener(openRegionListener);

            /*** Add text change listener to mobile number field to hide error popup
             * Once user start typing
             * */
            mobileNumberField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // beforeTextChanged sees the text before the edit. The error popup therefore
                    // hides on any edit to a non-empty field, but not on the first character typed
                    // into an empty one.
                    if (charSequence.length() > 0){
                        phoneErrorLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The enabled look appears only at exactly mobileLength. With 10, the button
                    // turns yellow at the tenth digit and goes back to disabled when one is
                    // deleted. This only changes appearance; the click handler repeats the length
                    // check.
                    if (charSequence.length() == mobileLength) {
                        proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.yellow_button));
                    }else{
                        proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.disable_button));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


            otpField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any change to the OTP field hides the phone error layout, including the
                    // "Please enter OTP." message.
                    phoneErrorLayout.setVisibility(View.GONE);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    phoneErrorLayout.setVisibility(View.GONE);

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            resendOtpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resending uses the same permission-then-requestOtp path as the first
                    // request. It resends to the locked number and, on success, restarts the
                    // countdown.
                    requestSmsPermission();
                }
            });



            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The two tag checks are independent, and each lower-cases the tag first. A
                    // click that requests an OTP does not also verify in the same click, because
                    // requestOtp changes the tag only in its later response.
                    if (proceedButton.getTag().toString().toLowerCase().equals("generateotp")) {
                        // The length must equal mobileLength exactly; while the country list has
                        // not loaded, mobileLength is 0.
                        if (mobileNumberField.getText().toString().length() == mobileLength) {
                            /**
                             * This condition is called when mobile number is valid
                             */
                            requestSmsPermission();
                            phoneErrorLayout.setVisibility(View.GONE);
                        } else {
                            /**
                             * Show pop up when mobile number is invalid
                             */
                            phoneErrorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(getActivity().getResources().getString(R.string.MOBILE_ERROR));
                        }
                    }
                    /*** This function is called when user wants to verify the OTP*/
                    if (proceedButton.getTag().toString().toLowerCase().equals("verifyotp")) {
                        if (otpField.getText().toString().equals("")) {
                            /**
                             * Show pop up when OTP is empty
                             */
                            phoneErrorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Please enter OTP.");
                        }else{
                            verifyOtp();
                        }
                    }
                }
            });

            backNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });


            retryNetworkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Hides the no-network panel and repeats the last recorded call. With the
                        // saved profile it repeats the Truecaller check; otherwise it runs the
                        // no-argument method whose name EventState holds. If the lookup or the
                        // call throws, the panel is shown again.
                        noNetworkLayout.setVisibility(View.GONE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));
                        /*** Redirect to former function call*/
                        if ("onSuccesProfileShared".equals(EventState.getInstance().getData()) && lastTrueProfile != null) {
                            onSuccesProfileShared(lastTrueProfile);
                        } else {
                            // getDeclaredMethod on the runtime class finds only methods declared
                            // by that class itself, not inherited ones.
                            Class<?> c = PhoneNumberVerificationFragment.this.getClass();
                            Method method = c.getDeclaredMethod(EventState.getInstance().getData());
                            method.invoke(PhoneNumberVerificationFragment.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        noNetworkLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            /*** Called when cliked on popup */
            typeOtpAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the OTP error popup and clears the field, so the user can type the
                    // code again with the same ver_hash.
                    otpErrorPopup.setVisibility(View.GONE);
                    otpField.setText("");
                }
            });




            changeNumberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undoes requestOtp's success state. It stops the countdown, hides the OTP
                    // views and popup, unlocks and recolours the number and code, and resets the
                    // tag to "generateotp". verificationHash is left as it is until the next
                    // successful request replaces it.
                    otpCountDownTimer.cancel();
                    otpLayout.setVisibility(View.GONE);
                    otpErrorPopup.setVisibility(View.GONE);
                    mobileNumberField.setEnabled(true);
                    countryCodeView.setEnabled(true);
                    otpField.setText("");
                    mobileNumberField.setTextColor(getResources().getColor(R.color.darker_gray));
                    countryCodeView.setTextColor(getResources().getColor(R.color.darker_gray));
                    proceedButton.setText("Request OTP");
                    proceedButton.setTag("generateotp");
                    resendTimerLayout.setVisibility(View.GONE);
                    resendOtpLayout.setVisibility(View.GONE);
                }
            });

            /*** Call country selection layout and send the request to get list*/
            loadCountryList();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied after the try, so the status bar colour is set even when wiring failed.
        RentanoUtils.setStatusBarColor(getActivity(), R.color.white);
        return rootView;
    }

    @Override
    public void onFailureProfileShared(TrueError trueError) {
        // Shows the error's string form; the OTP route stays available on this screen.
        Toast.makeText(getActivity(), "Failed to verify with True caller" + trueError.toString(), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only request code 1, from requestSmsPermission, is handled. Both branches call
            // requestOtp, so the OTP is requested whether READ_SMS is granted or denied.
            switch (requestCode) {
                case 1: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestOtp();
                    } else {
                        requestOtp();
                    }
                    return;
                }
            }
        }catch (Exception e){

        }

    }

    @Override
    public void onSuccesProfileShared(final TrueProfile trueProfile) {
        // The transaction is begun before the request and committed later inside the response
        // listener, so the same transaction object is carried across the network call.
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction(); // instance of the fragment to load.
        lastTrueProfile = trueProfile;
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            final JSONObject requestObject = new JSONObject();
            // Removes the literal "+91" wherever it appears in the profile number, and sends
            // countryCode as the profile gives it; a number with any other prefix keeps that
            // prefix.
            requestObject.put("mobile_number",trueProfile.phoneNumber.replace("+91",""));
            requestObject.put("country_code",trueProfile.countryCode);
            ApiJsonRequest jsObjRequest = new ApiJsonRequest(ApiUrls.verifyMobileUrl,
                    requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // On status 1 this screen is replaced by CreateProfileFragment2, built
                        // from the profile and the returned ver_hash. Other statuses show the
                        // server message in the phone error popup.
                        if (response.getInt("status") == 1){
                            CreateProfileFragment2 createProfileFragment = new CreateProfileFragment2(trueProfile,response.getString("ver_hash"));
                            transaction.replace(R.id.fragmentContainer, createProfileFragment).commit();

                        }else{
                            phoneErrorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(response.getString("message"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR","Some ERROR");
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // After the request is queued, the method records its own name so the retry handler
            // takes its lastTrueProfile branch.
            VolleySingleton.getInstance(getActivity().getApplicationContext()).
                    addToRequestQueue(jsObjRequest);
            /*** Change Callback Method*/
            EventState.getInstance().setData("onSuccesProfileShared");

        }catch (Exception e){

        }

    }

    @Override
    public void update(Observable observable, Object o) {
        // Acts only while EventState reports ready, and clears that flag first, so one ready
        // signal shows the no-network panel once until the flag is set again.
        if(observable instanceof  EventState && EventState.getInstance().isReady()) {
            /*** Set the callback to false for if user done some operation on network*/
            EventState.getInstance().setReady(false);
            if (getActivity() != null) {
                // The view change is posted to the main thread whichever thread sends the
                // notification. It is skipped while no activity is attached, since runOnUiThread
                // needs one.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));
                    }
                });
            }
        }
        // Any AppObservable notification is treated as an OTP. The text of its argument replaces
        // the OTP field and verifyOtp runs at once, without the empty check the proceed button
        // makes.
        if (observable instanceof AppObservable){
            otpField.setText(o.toString());
            verifyOtp();
        }
    }
}
