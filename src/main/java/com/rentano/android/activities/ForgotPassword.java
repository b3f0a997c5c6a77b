/*
 * Runs a three-step password reset in which the user enters an email or mobile number, requests an
 * OTP, verifies it, and then sends a new password. The submit button's text serves as the step
 * marker, and the shared click listener picks its action by comparing that text. One requestParams
 * object gathers keys across all three requests, so each later request also carries the fields set
 * by the earlier ones. verificationHash first holds the hash returned by the OTP request and is
 * then replaced by the token returned on verification. The activity also observes AppObservable,
 * so a value pushed there fills the OTP field and starts verification.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.AesCipher;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppObservable;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with AppObservable in onCreate and removed in onDestroy, so update() only runs while
 * the activity is alive.
 */
public class ForgotPassword extends Activity implements Observer {
    EditText emailOrPhone, otpInput, passwordInput;
    LinearLayout regionSelector, countryCodeLayout, otpLayout, passwordLayout, resendOtpLayout, showPasswordToggle;
    TextView countryCodeText, submitButton, errorText, errorMessage, typeOtpAgain, changeNumber, resendOtp, otpTimer;
    /**
     * otpType is 1 when the identifier parses as a number (mobile) and 2 otherwise (email).
     * mobileLength comes from the matched country's mobile_length and stays 0 until a country
     * entry matches.
     */
    int otpType, mobileLength;
    /**
     * countryDialCode and countryId are set from a country entry and cleared to empty when the
     * input turns non-numeric. verificationHash holds ver_hash after the OTP request and otp_token
     * after verification.
     */
    String countryDialCode = "", countryId = "", verificationHash = "";
    /**
     * Parsed from the "countryData" intent extra and read through its "country_list" array. It
     * stays null when that extra is absent.
     */
    JSONObject countryData;
    /**
     * Created once in onCreate and reused by requestOtp, verifyOtp and createPassword. put()
     * replaces an existing key, so repeated steps overwrite values instead of adding duplicates.
     */
    JSONObject requestParams;
    RelativeLayout errorLayout, timerLayout;
    FrameLayout otpErrorPopup;
    ImageView closeErrorPopup, passwordIcon;
    boolean passwordVisible = false;
    /**
     * Assigned by startResendTimer and cancelled by the changeNumber handler.
     */
    CountDownTimer resendTimer;

    /**
     * Matching is done on the lowercased button text, so case in the displayed label does not
     * matter. Text other than the three expected labels makes a click do nothing.
     */
    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (submitButton.getText().toString().toLowerCase().equals("request otp")) {
                if (!emailOrPhone.getText().toString().equals("")) {
                    requestOtp("GenerateOTP");
                } else {
                    showError("Please enter email/mobile number.");
                }
            } else if (submitButton.getText().toString().toLowerCase().equals("verify otp")) {
                if (!otpInput.getText().toString().equals("")) {
                    verifyOtp();
                } else {
                    showError("Please enter OTP");
                }
            } else if (submitButton.getText().toString().toLowerCase().equals("create password")) {
                // The validity check runs first, so the empty-text check below is reached only
                // after isValidPassword has accepted the text.
                if (!RentanoUtils.isValidPassword(passwordInput.getText().toString())) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.PASSWORD_ERROR);
                } else {
                    if (passwordInput.getText().toString().equals("")) {
                        showError("Please enter password");
                    } else {
                        createPassword();
                    }
                }
            }
        }
    };

    /**
     * Counts down 30 seconds in one-second ticks. During the count the resend link is grey and not
     * clickable; when the count finishes it turns purple and clickable again.
     */
    private void startResendTimer() {
        resendTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onFinish() {
                otpTimer.setVisibility(View.GONE);

                resendOtp.setTextColor(Color.parseColor("#FF903AFF"));
                resendOtp.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {

                otpTimer.setVisibility(View.VISIBLE);
                // Integer division drops the milliseconds, and single-digit seconds get a padding
                // zero. For example, 27400 ms left gives 27 and "00:27", while 8300 ms gives 8 and
                // "00:08".
                if ((millisUntilFinished / 1000) > 9) {
                    otpTimer.setText("00:" + millisUntilFinished / 1000);
                } else {
                    otpTimer.setText("00:0" + millisUntilFinished / 1000);
                }

                resendOtp.setTextColor(Color.parseColor("#96a9b3"));
                resendOtp.setClickable(false);
            }
        }.start();
    }


    /**
     * Any missing toolbar view throws inside the try, so a layout problem here is only logged and
     * does not stop onCreate.
     */
    public void setupToolbar() {
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.forgotPassToolBar);
            ImageView backBtn = (ImageView) toolbar.findViewById(R.id.left_side_img);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes through the overridden onBackPressed, so the back arrow uses the same
                    // slide-out transition as the system back key.
                    onBackPressed();
                }
            });
            TextView headerTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
            headerTitle.setText("Create Password");
            TextView rightText = (TextView) toolbar.findViewById(R.id.right_side_text);
            rightText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the shared error banner. The banner is hidden again by its close icon or by edits in
     * the input fields.
     */
    public void showError(String error) {
        try {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity resolves any resources, so LocaleHelper's
        // locale applies to everything this screen loads.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Finds the country whose numeric dial code equals the number shown in countryCodeText without
     * its plus sign; for example, "+91" is compared as 91. The loop does not break, so the last
     * matching entry wins. With no match, the fields keep their earlier values. A null countryData
     * or a non-numeric code throws, and the catch leaves the fields as they were.
     */
    public void updateCountryFromDialCode() {
        try {
            for (int i = 0; i < countryData.getJSONArray("country_list").length(); i++) {
                if (countryData.getJSONArray("country_list").getJSONObject(i).getInt("country_dial_code") == Integer.valueOf(countryCodeText.getText().toString().replace("+", ""))) {
                    mobileLength = countryData.getJSONArray("country_list").getJSONObject(i).getInt("mobile_length");
                    countryDialCode = countryData.getJSONArray("country_list").getJSONObject(i).getString("country_dial_code");
                    countryId = countryData.getJSONArray("country_list").getJSONObject(i).getString("mhcountry_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog opens before the request is built. Both the success and error listeners
     * dismiss it.
     */
    public void requestOtp(final String action) {
        try {
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), ForgotPassword.this);

            // username, country_code, country_id and type stay in requestParams for the later
            // verify and reset requests.
            requestParams.put("username", emailOrPhone.getText().toString());
            requestParams.put("country_code", countryDialCode);
            requestParams.put("country_id", countryId);
            requestParams.put("type", otpType);

            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.resetSendOtpUrl, requestParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("OTP", "*************" + response.toString());
                                DialogHelper.getInstance().dismissProgressDialog();

                                // Only a status of 1 moves the screen forward; any other status
                                // shows the server's message. Callers here pass only
                                // "GenerateOTP", and with any other action a success just
                                // dismisses the dialog.
                                if (response.getInt("status") == 1) {
                                    if (action.equals("GenerateOTP")) {
                                        // Verification sends this value as ver_hash, and a resend
                                        // replaces it with a new one.
                                        verificationHash = response.getString("ver_hash");
                                        otpLayout.setVisibility(View.VISIBLE);
                                        timerLayout.setVisibility(View.VISIBLE);
                                        resendOtpLayout.setVisibility(View.VISIBLE);
                                        submitButton.setText("Verify OTP");
                                        // Locks the identifier and the country picker while an OTP
                                        // is pending. The changeNumber handler unlocks them again.
                                        emailOrPhone.setEnabled(false);
                                        countryCodeText.setEnabled(false);
                                        countryCodeLayout.setEnabled(false);
                                        startResendTimer();

                                    }
                                } else {
                                    showError(response.getString("message"));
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
                            showError("Something went wrong. Please try again.");
                        }
                    });

            // Volley runs the request asynchronously and delivers both callbacks on the main
            // thread, so they can touch views directly.
            VolleySingleton.getInstance(ForgotPassword.this).addToRequestQueue(apiJsonRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds one row per country. Rows with is_available equal to 1 go into topRegions and get a
     * click handler. All other rows go into allRegions under the now-visible bar, with no click
     * handler, so they cannot be chosen.
     */
    public void setupRegionList() {

        try {

            // Applies the limit from the country matched by updateCountryFromDialCode, which
            // onCreate calls just before this.
            emailOrPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});

            LinearLayout topRegions = (LinearLayout) findViewById(R.id.topRegions);
            LinearLayout closeRegionWindow = (LinearLayout) findViewById(R.id.closeRegionWindow);
            LinearLayout allRegionBar = (LinearLayout) findViewById(R.id.allregionBar);
            final LinearLayout allRegions = (LinearLayout) findViewById(R.id.allRegions);
            closeRegionWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(ForgotPassword.this, R.anim.trans_bottom_out);
                    regionSelector.setAnimation(animation);
                    regionSelector.setVisibility(View.GONE);
                }
            });

            for (int i = 0; i < countryData.getJSONArray("country_list").length(); i++) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.row_region_layout, null, false);

                final JSONObject regionJson = countryData.getJSONArray("country_list").getJSONObject(i);

                TextView regionName = (TextView) rowView.findViewById(R.id.regionName);
                final TextView regionCode = (TextView) rowView.findViewById(R.id.regionCode);
                regionName.setText(regionJson.getString("country_name"));
                regionCode.setText(regionJson.getString("country_dial_code"));

                if (regionJson.getInt("is_available") == 1) {
                    topRegions.addView(rowView);

                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Choosing a row updates the displayed code, dial code, country id
                                // and length limit. It also stores "en_" plus the row's iso code
                                // as the language; for example, an iso code of IN gives "en_IN".
                                countryCodeText.setText("+" + regionCode.getText().toString());
                                countryDialCode = regionJson.getString("country_dial_code");
                                AppPreferences.getInstance().setLanguage("en_" + regionJson.getString("country_iso_code"));
                                countryId = regionJson.getString("mhcountry_id");
                                Animation animation = AnimationUtils.loadAnimation(ForgotPassword.this, R.anim.trans_bottom_out);
                                regionSelector.setAnimation(animation);
                                mobileLength = regionJson.getInt("mobile_length");
                                // An InputFilter only acts on later edits, so the old number is
                                // cleared here rather than left longer than the new country
                                // allows.
                                emailOrPhone.setText("");
                                emailOrPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});
                                regionSelector.setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    allRegionBar.setVisibility(View.VISIBLE);
                    allRegions.addView(rowView);
                    allRegions.setBackgroundColor(getResources().getColor(R.color.FRAGMENT_BG));
                }
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Adds the typed OTP and the current verificationHash to requestParams, which still holds the
     * identifier fields. If update() runs before any successful OTP request, ver_hash is sent
     * empty.
     */
    public void verifyOtp() {

        try {

            requestParams.put("otp", otpInput.getText().toString());
            requestParams.put("ver_hash", verificationHash);

            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), ForgotPassword.this);
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.resetVerifyOtpUrl, requestParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogHelper.getInstance().dismissProgressDialog();

                            try {
                                // Success needs both status 1 and verified 1. The OTP field is
                                // then locked, the hash is replaced by otp_token, and the button
                                // moves on to the password step.
                                if (response.getInt("status") == 1 && response.getInt("verified") == 1) {
                                    otpInput.setEnabled(false);
                                    verificationHash = response.getString("otp_token");
                                    passwordLayout.setVisibility(View.VISIBLE);
                                    submitButton.setText("Create Password");
                                    passwordLayout.setVisibility(View.VISIBLE);
                                    timerLayout.setVisibility(View.GONE);
                                    resendOtpLayout.setVisibility(View.GONE);
                                } else {
                                    // On status 3 the popup's "type again" action is greyed out
                                    // and disabled. Status 6 and other failures leave it enabled,
                                    // except that on the "createPass" path other failures show a
                                    // message dialog instead.
                                    if (response.getInt("status") == 3) {
                                        otpErrorPopup.setVisibility(View.VISIBLE);
                                        errorMessage.setText(response.getString("message"));
                                        typeOtpAgain.setEnabled(false);
                                        typeOtpAgain.setTextColor(getResources().getColor(R.color.light_gray));
                                    } else if (response.getInt("status") == 6) {
                                        otpErrorPopup.setVisibility(View.VISIBLE);
                                        errorMessage.setText(response.getString("message"));
                                        typeOtpAgain.setEnabled(true);
                                        typeOtpAgain.setTextColor(getResources().getColor(R.color.purplish_blue));
                                    } else if (getIntent().getStringExtra("from").equals("createPass")) {
                                        DialogHelper.getInstance().showMessageDialog(response.getString("message"), ForgotPassword.this, "Error", 2);
                                    } else {
                                        otpErrorPopup.setVisibility(View.VISIBLE);
                                        errorMessage.setText(response.getString("message"));
                                        typeOtpAgain.setEnabled(true);
                                        typeOtpAgain.setTextColor(getResources().getColor(R.color.purplish_blue));
                                    }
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
                            showError("Something went wrong. Please try again.");
                        }
                    });
            VolleySingleton.getInstance(ForgotPassword.this).addToRequestQueue(apiJsonRequest);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The password is encrypted with AesCipher, keyed from the device id and ApiUrls.ivForEncryption,
     * before it is put in the request. It goes out together with the keys added by the earlier
     * steps.
     */
    public void createPassword() {
        try {
            AesCipher aesCipher = new AesCipher();
            // By now verificationHash holds the otp_token from verifyOtp, which replaces the hash
            // sent earlier under the same key.
            requestParams.put("ver_hash", verificationHash);
            requestParams.put("password", aesCipher.encrypt(passwordInput.getText().toString(), RentanoUtils.getDeviceId(ForgotPassword.this), ApiUrls.ivForEncryption));

            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), ForgotPassword.this);

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.resetPasswordUrl, requestParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();

                    try {
                        // On success, the "createPass" path shows the logout dialog and every
                        // other path shows a message dialog that finishes the activity. A failure
                        // status shows the server message in the banner.
                        if (response.getInt("status") == 1) {
                            if (getIntent().getStringExtra("from").equals("createPass")) {
                                DialogHelper.getInstance().showLogoutDialog(response.getString("message"), ForgotPassword.this, "Password Created", 1);
                            } else {
                                DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), ForgotPassword.this, "Success", 1);
                            }
                        } else {
                            showError(response.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    showError("Something went wrong. Please try again.");
                }
            });

            VolleySingleton.getInstance(ForgotPassword.this).addToRequestQueue(jsonRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-right animation replaces the default finish transition.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        // AppObservable keeps a reference to each observer, so removing this one stops update()
        // from reaching a destroyed activity.
        AppObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Views are bound before any helper runs, because setupRegionList, updateCountryFromDialCode
     * and the listeners all read these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        RentanoUtils.setStatusBarColor(ForgotPassword.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(ForgotPassword.this, true);

        AppObservable.getInstance().addObserver(this);

        try {
            emailOrPhone = (EditText) findViewById(R.id.email_phoneFP);
            countryCodeLayout = (LinearLayout) findViewById(R.id.countryCodeFP);
            regionSelector = (LinearLayout) findViewById(R.id.selectRegionFP);
            countryCodeText = (TextView) findViewById(R.id.countryCode);
            otpLayout = (LinearLayout) findViewById(R.id.otpLayout);
            passwordLayout = (LinearLayout) findViewById(R.id.passwordLayout);
            errorMessage = (TextView) findViewById(R.id.errorMessage);
            otpInput = (EditText) findViewById(R.id.otpText);
            passwordInput = (EditText) findViewById(R.id.password);
            resendOtpLayout = (LinearLayout) findViewById(R.id.layout_resend_otp);
            submitButton = (TextView) findViewById(R.id.submitButton);
            errorText = (TextView) findViewById(R.id.errorTextFP);
            errorLayout = (RelativeLayout) findViewById(R.id.errorLayoutFP);
            closeErrorPopup = (ImageView) findViewById(R.id.closeErrorPopupFP);
            showPasswordToggle = (LinearLayout) findViewById(R.id.showPass);
            passwordIcon = (ImageView) findViewById(R.id.passIcon);
            otpErrorPopup = (FrameLayout) findViewById(R.id.otpErrorPopup);
            typeOtpAgain = (TextView) findViewById(R.id.typeOtpAgain);
            changeNumber = (TextView) findViewById(R.id.changeNumber);
            timerLayout = (RelativeLayout) findViewById(R.id.layout_timer);
            resendOtp = (TextView) findViewById(R.id.tv_resend_otp);
            otpTimer = (TextView) findViewById(R.id.otp_timer);

            // Must be set before updateCountryFromDialCode, which parses this text to find the
            // default country.
            countryCodeText.setText("+91");

            setupToolbar();
            if (getIntent().hasExtra("countryData")) {
                countryData = new JSONObject(getIntent().getStringExtra("countryData"));
                updateCountryFromDialCode();
                setupRegionList();
            }

            // Created before the "createPass" branch below, which sends a request straight away.
            requestParams = new JSONObject();

            typeOtpAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the OTP error popup and clears the field so a new code can be
                    // typed.
                    otpErrorPopup.setVisibility(View.GONE);
                    otpInput.setText("");
                }
            });

            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit to the password hides the error banner.
                    errorLayout.setVisibility(View.GONE);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            changeNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns the screen to the first step, and the reset button text sends the
                    // next submit back to requestOtp. requestParams is not cleared, so the old otp
                    // and ver_hash keys remain until the next steps overwrite them.
                    resendTimer.cancel();
                    passwordLayout.setVisibility(View.GONE);
                    otpLayout.setVisibility(View.GONE);
                    otpErrorPopup.setVisibility(View.GONE);
                    emailOrPhone.setEnabled(true);
                    countryCodeText.setEnabled(true);
                    countryCodeLayout.setEnabled(true);
                    submitButton.setText("Request OTP");
                    timerLayout.setVisibility(View.GONE);
                    resendOtpLayout.setVisibility(View.GONE);
                    otpInput.setText("");
                }
            });

            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    // beforeTextChanged sees the text before the edit, so typing the first
                    // character into an empty field leaves the banner showing.
                    if (s.length() > 0) {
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

            this.emailOrPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    if (s.length() > 0) {
                        errorLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Digit-only text, optionally with a sign, parses as a Long and is treated as
                    // a mobile number. It shows the country picker, applies the country's length
                    // limit and refreshes the country. Text that fails to parse, such as anything
                    // containing "@" or a run of digits beyond the Long range, counts as email,
                    // with a 50-character limit and the country cleared. Empty text changes
                    // nothing, so the previous otpType stays.
                    if (!s.toString().equals("")) {

                        // numeric input is treated as a mobile number, anything else as an email
                        try {
                            Long test = Long.parseLong(s.toString());
                            countryCodeLayout.setVisibility(View.VISIBLE);
                            emailOrPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});
                            otpType = 1;
                            updateCountryFromDialCode();

                        } catch (Exception e) {
                            countryCodeLayout.setVisibility(View.GONE);
                            emailOrPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                            countryDialCode = "";
                            countryId = "";
                            otpType = 2;
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            resendOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A successful resend replaces verificationHash and starts a fresh 30-second
                    // countdown.
                    requestOtp("GenerateOTP");
                }
            });

            showPasswordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the password is shown, tapping masks it again with
                    // PasswordTransformationMethod. When it is masked, tapping removes the
                    // transformation to show plain text and applies the asset font after
                    // setInputType, so that font stays on the field.
                    if (passwordVisible) {
                        passwordIcon.setImageResource(R.drawable.eye);
                        passwordVisible = false;
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    } else {

                        passwordIcon.setImageResource(R.drawable.eye_hidden);
                        passwordVisible = true;
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        Typeface tf = Typeface.createFromAsset(ForgotPassword.this.getAssets(), "FaktPro-Normal.otf");
                        passwordInput.setTypeface(tf);
                        passwordInput.setTransformationMethod(null);
                    }
                }
            });

            closeErrorPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.GONE);
                }
            });

            countryCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Slides the region list in; both the close control and a row choice slide
                        // it out again.
                        Animation animation = AnimationUtils.loadAnimation(ForgotPassword.this, R.anim.trans_top_in);
                        regionSelector.setAnimation(animation);
                        regionSelector.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // On the "createPass" path the stored profile pre-fills the country and mobile number,
            // and an OTP is requested at once. The code text is set first because setText on
            // emailOrPhone fires the text watcher, which runs updateCountryFromDialCode. The
            // explicit assignments that follow then set the profile's own values.
            if (getIntent().getStringExtra("from").equals("createPass")) {

                countryCodeText.setText("+" + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("country_code"));
                emailOrPhone.setText(AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
                countryId = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("country_id");
                countryDialCode = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("country_code");
                otpType = 1;
                requestOtp("GenerateOTP");

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Set outside the try, so the submit button still works when parsing the intent or profile
        // JSON throws.
        submitButton.setOnClickListener(submitClickListener);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any AppObservable notification is taken as an OTP: its argument's text fills the field
        // and verification starts. A null argument would throw here.
        if (o instanceof AppObservable) {
            otpInput.setText(arg.toString());
            verifyOtp();
        }
    }
}
