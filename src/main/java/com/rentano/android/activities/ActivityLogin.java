/*
 * Runs the login screen, where the user enters an email or a mobile number and a password and the
 * app exchanges them for session tokens. onCreate binds the views through initViews, reads the
 * ServerMode meta-data and calls loadCountryList, which fills the region picker and sets the
 * mobile length limit. loginUser posts the credentials. Its response either stores the tokens and
 * fetches the profile, opens a chooser when several numbers match, opens an OTP dialog, or shows
 * an error. Shared fields such as loginType, countryDialCode, otpRequestBody and verHash carry
 * state between these steps. loginUser, fetchUserProfile and loadCountryList store a no-argument
 * method name in EventState, so the retry button can call the last request again through
 * reflection. The activity also observes EventState to show the no-network overlay and
 * AppObservable to fill in and verify an OTP.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.EventState;
import com.rentano.android.events.UserState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.settings.SelectServerActivity;
import com.rentano.android.utils.AesCipher;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppObservable;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityLogin extends Activity implements Observer {

    LinearLayout loginButtonLayout;
    RelativeLayout phoneErrorLayout;
    ImageView closeErrorButton;
    TextView errorText;
    LinearLayout phoneUnderline;
    LinearLayout passwordUnderline;
    LinearLayout regionLayout;
    EditText emailPhoneInput;
    EditText passwordInput;
    LinearLayout showPasswordLayout;
    private ImageView passwordIcon;
    LinearLayout countryCodeLayout;
    TextView countryCodeText;
    TextView resetPasswordText;
    /**
     * The whole country list response from loadCountryList. It stays null until that request
     * succeeds, and it is handed to ForgotPassword as a string only when it is present.
     */
    JSONObject countryData;
    TextView retryButton;
    LinearLayout noNetworkLayout;
    /**
     * Holds the "from" intent extra. An empty value means a normal launch, and only then does a
     * successful profile fetch go on to HamburgerActivity.
     */
    String fromSource = "";
    boolean passwordVisible = false;
    /**
     * Number of digits a mobile number must have for the selected country. It is used both as the
     * input length filter and as the exact length the login button checks.
     */
    int mobileLength;
    /**
     * Country id sent with OTP requests. initViews sets it to "1", the account chooser resets it
     * to "1", and picking a region overwrites it with that region's mhcountry_id.
     */
    String countryId;
    String countryIsoCode;
    String countryDialCode = "";
    /**
     * Verification hash from the last successful send-OTP response. verifyOtp sends it back so the
     * server can match the code to that send.
     */
    String verHash;
    /**
     * Value of the ServerMode application meta-data, read in onCreate and checked by the login
     * button before it opens the server selection screen.
     */
    String serverMode;
    /**
     * Current OTP resend countdown. It is kept so showAlreadyLoggedInPopup can cancel a running
     * countdown before it builds a new dialog.
     */
    CountDownTimer resendTimer;
    RelativeLayout otpTimerLayout;
    EditText otpInput;
    TextView resendOtpText;
    TextView otpTimerText;
    Dialog otpDialog;
    /**
     * Username the last OTP was sent to. The resend link and the AppObservable autofill path both
     * reuse it.
     */
    String otpUsername;
    /**
     * "1" when the identifier field holds only digits and "2" otherwise. It is set by the text
     * watcher and by the account chooser, and passed as the OTP request type.
     */
    String loginType;
    /**
     * Request body built by requestOtp. verifyOtp adds "otp" and "ver_hash" to this same object,
     * so requestOtp must have run before verifyOtp.
     */
    JSONObject otpRequestBody;
    /**
     * Arguments of the latest loginUser call, saved so the no-argument loginRequest can replay it
     * when the retry button is tapped.
     */
    String lastLoginUsername;
    int lastLoginMethod;

    /**
     * Starts a 30 second countdown that ticks once a second. It shows the remaining time in
     * otpTimerText and keeps the resend link disabled until the countdown ends. It needs the views
     * that showAlreadyLoggedInPopup assigns, so it must run after that popup is built.
     */
    private void startOtpTimer() {
        resendTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                otpTimerText.setVisibility(View.VISIBLE);
                // Pads single-digit seconds with a zero. For example 12400 ms gives 12 and
                // "00:12", while 7000 ms gives 7 and "00:07".
                if (millisUntilFinished / 1000 > 9) {
                    otpTimerText.setText("00:" + millisUntilFinished / 1000);
                } else {
                    otpTimerText.setText("00:0" + millisUntilFinished / 1000);
                }
                // Reapplied on every tick, so the resend link stays greyed and unclickable for the
                // whole countdown.
                resendOtpText.setTextColor(Color.parseColor("#96a9b3"));
                resendOtpText.setClickable(false);

            }

            // When the countdown ends, the timer text is hidden and the resend link becomes
            // clickable again in the active colour.
            public void onFinish() {
                otpTimerText.setVisibility(View.GONE);
                resendOtpText.setTextColor(Color.parseColor("#FF903AFF"));
                resendOtpText.setClickable(true);
            }

        }.start();
    }


    /**
     * Binds every view field, sets the default dial code and installs all screen listeners. It
     * must run after setContentView and before loadCountryList, because the list handlers use the
     * fields it assigns.
     */
    public void initViews() {
        try {
            loginButtonLayout = findViewById(R.id.loginButtonLayout);
            phoneErrorLayout = findViewById(R.id.phoneErrorLayout);
            closeErrorButton = findViewById(R.id.closePhoneErrorPopup);
            errorText = findViewById(R.id.errorText);
            phoneUnderline = findViewById(R.id.phoneLayoutUnderline);
            regionLayout = findViewById(R.id.selectRegionLayout);
            passwordUnderline = findViewById(R.id.passwordLayoutUnderline);
            emailPhoneInput = findViewById(R.id.email_phoneText);
            passwordInput = findViewById(R.id.passwordText);
            showPasswordLayout = findViewById(R.id.layout_showPass);
            passwordIcon = findViewById(R.id.img_passIcon);
            countryCodeLayout = findViewById(R.id.countryCodeView);
            countryCodeText = findViewById(R.id.countryCode);
            resetPasswordText = findViewById(R.id.resetPassword);
            noNetworkLayout = findViewById(R.id.noNetworkLayoutLogin);
            retryButton = findViewById(R.id.retryNetworkCall);
            // The default dial code "+91", country id "1" and dial code "91" apply until the user
            // picks a region. loadCountryList looks up the mobile length for the entry whose dial
            // code is 91, so it matches this default.
            countryCodeText.setText("+91");
            countryId = "1";
            countryDialCode = "91";
            // Called only after the input, underline, error and button fields are bound, because
            // the watchers it installs reference all of them.
            setupTextWatchers();
            Toolbar toolbar = findViewById(R.id.loginActionBar);
            TextView rightText = findViewById(R.id.right_side_text);
            rightText.setVisibility(View.GONE);
            TextView headerTitle = findViewById(R.id.PageHeaderTitle);
            ImageView leftSideImage = findViewById(R.id.left_side_img);
            headerTitle.setText("Login");
            leftSideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Hides the no-network overlay and calls again the request whose method name was last
            // stored in EventState.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        noNetworkLayout.setVisibility(View.GONE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(ActivityLogin.this));
                        // Re-invokes the last request by the method name recorded for it
                        Method method = ActivityLogin.this.getClass().getDeclaredMethod(EventState.getInstance().getData());
                        // getDeclaredMethod finds only no-argument methods declared on this class,
                        // and setAccessible lets it call private ones such as loginRequest. If no
                        // name was stored or the lookup fails, the exception is swallowed and the
                        // tap does nothing.
                        method.setAccessible(true);
                        method.invoke(ActivityLogin.this);
                    } catch (Exception e) {

                    }
                }
            });
            try {
                // When the screen is opened with from set to "unaurthorize", the "response" extra
                // is parsed as JSON and its message is shown in a logged-out dialog. A missing or
                // malformed extra is caught here, so the rest of initViews still runs.
                if (getIntent().hasExtra("from")) {
                    fromSource = getIntent().getStringExtra("from");
                    if (fromSource.equals("unaurthorize")) {
                        JSONObject response = new JSONObject(getIntent().getStringExtra("response"));
                        DialogHelper.getInstance().showImageDialog(response.getString("message"), ActivityLogin.this, "You are logged out.", R.drawable.loggedout, "Close");
                    }
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the country code slides the region picker in from the top. The picker's close
        // button and rows are wired later in loadCountryList.
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Animation animation = AnimationUtils.loadAnimation(ActivityLogin.this, R.anim.trans_top_in);
                    regionLayout.setAnimation(animation);
                    regionLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        showPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // passwordVisible is true while the text is shown in clear. Each tap flips between
                // a masking transformation and no transformation and swaps the eye icon to match.
                if (passwordVisible == true) {
                    passwordIcon.setImageResource(R.drawable.eye);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    passwordVisible = false;
                } else {
                    passwordIcon.setImageResource(R.drawable.eye_hidden);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setTransformationMethod(null);
                    // The asset font is set again after the input type changes, so the shown
                    // password keeps the screen's typeface.
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
                    passwordInput.setTypeface(typeface);
                    passwordVisible = true;
                }
            }
        });

        // Opens ForgotPassword and passes the loaded country list when one is available. It also
        // hides any login error so the error is gone when the user comes back.
        resetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityLogin.this, ForgotPassword.class);
                intent.putExtra("from", "forgotPass");
                if (countryData != null) {
                    intent.putExtra("countryData", countryData.toString());
                }
                startActivity(intent);
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the login request and routes the outcome through the user_found code. The progress
     * dialog opened here is closed in each branch, except the single-account branch, where
     * fetchUserProfile closes it later.
     */
    public void loginUser(final String username, int login_method) {
        // Saved before anything else, so a retry replays these same arguments even if building the
        // request fails.
        lastLoginUsername = username;
        lastLoginMethod = login_method;
        try {
            AesCipher cipher = new AesCipher();
            DialogHelper.getInstance().showProgressDialog("Please Wait Authentating User.", ActivityLogin.this);
            JSONObject requestBody = new JSONObject();
            requestBody.put("username", username);
            // The password is never sent as plain text. It is encrypted with the device id and
            // ApiUrls.ivForEncryption as cipher inputs.
            requestBody.put("password", cipher.encrypt(passwordInput.getText().toString(), RentanoUtils.getDeviceId(ActivityLogin.this), ApiUrls.ivForEncryption));
            // The login method goes in as a string. It is 1 from the login button and the account
            // chooser, and 2 after an OTP has been verified.
            requestBody.put("type", String.valueOf(login_method));
            requestBody.put("app_key", RentanoUtils.getAppSignatureHash(this));
            ApiJsonRequest request = new ApiJsonRequest(ApiUrls.loginUrl, requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // status 1 means the request was handled. user_found 1 means the
                                // user may log in, 2 means an OTP is needed, 3 means the account
                                // is blocked, and any other value shows the server message in the
                                // inline error.
                                if (response.getInt("status") == 1) {
                                    if (response.getInt("user_found") == 1) {
                                        // More than one mobile_numbers entry opens the chooser so
                                        // the user can pick a number. With exactly one entry, its
                                        // tokens and locale are stored straight away.
                                        if (response.getJSONArray("mobile_numbers").length() > 1) {
                                            DialogHelper.getInstance().dismissProgressDialog();
                                            showAccountChooser(response.getJSONArray("mobile_numbers"));
                                        } else {
                                            // Stores the login flag, the customer and session
                                            // tokens and the language from the first entry before
                                            // the profile is requested, so that request can use
                                            // the new session.
                                            AppPreferences.getInstance().setLoginStatus(true);
                                            AppPreferences.getInstance().setCustomerToken(response.getJSONArray("mobile_numbers").getJSONObject(0).getString("customer_token"));
                                            AppPreferences.getInstance().setSessionToken(response.getJSONArray("mobile_numbers").getJSONObject(0).getString("session_token"));
                                            AppPreferences.getInstance().setLanguage(response.getJSONArray("mobile_numbers").getJSONObject(0).getString("locale_lang"));
                                            // Fetches the profile one second later on a Timer
                                            // thread. The task cancels its own timer, so it runs
                                            // only once, and the progress dialog stays up until
                                            // the profile response arrives.
                                            final Timer profileTimer = new Timer();
                                            profileTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    profileTimer.cancel();
                                                    fetchUserProfile();
                                                }
                                            }, 1000);
                                        }
                                    } else if (response.getInt("user_found") == 2) {
                                        DialogHelper.getInstance().dismissProgressDialog();
                                        // The OTP is requested without its own loader, using the
                                        // loginType last set by the text watcher or the chooser.
                                        // The popup is built before startOtpTimer, because the
                                        // timer writes to the popup's timer and resend views.
                                        requestOtp(loginType, username, false);
                                        showAlreadyLoggedInPopup(response.getString("message"), ActivityLogin.this, "Login Error", 2, username);
                                        startOtpTimer();
                                    } else if (response.getInt("user_found") == 3) {
                                        DialogHelper.getInstance().dismissProgressDialog();
                                        DialogHelper.getInstance().showImageDialog(response.getString("message"), ActivityLogin.this, "Account Blocked", R.drawable.blocked, "Close");
                                    } else {
                                        DialogHelper.getInstance().dismissProgressDialog();
                                        phoneErrorLayout.setVisibility(View.VISIBLE);
                                        errorText.setText(response.getString("message"));
                                    }
                                } else {
                                    DialogHelper.getInstance().dismissProgressDialog();
                                    phoneErrorLayout.setVisibility(View.VISIBLE);
                                    errorText.setText(response.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            // Uses the application context for the shared request queue, so the queue does not
            // keep a reference to this activity.
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
            // Stores the name of the no-argument wrapper rather than "loginUser", because the
            // reflective retry can only call methods without parameters.
            EventState.getInstance().setData("loginRequest");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the reflective retry replay the last login. The password is read again from the input
     * field at the time of the retry.
     */
    private void loginRequest() {
        loginUser(lastLoginUsername, lastLoginMethod);
    }

    /**
     * Builds the OTP entry dialog and assigns the shared otpDialog, otpInput, timer and resend
     * fields that startOtpTimer, verifyOtp and update rely on. A type of 1 colours the title green
     * and any other value colours it red.
     */
    public void showAlreadyLoggedInPopup(String message, final Activity context, String popup_title, int type, final String username) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.already_login_popup, null);
        // Stops any countdown from an earlier dialog before the new dialog's views replace the
        // fields that the countdown updates.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        otpDialog = new Dialog(context);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(view);
        otpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView messageText = otpDialog.findViewById(R.id.popupMessageText);
        messageText.setText(message);
        TextView tittle = otpDialog.findViewById(R.id.popupTittle);
        tittle.setText(popup_title);
        TextView cancelButton = view.findViewById(R.id.popupCancel);
        otpInput = view.findViewById(R.id.otp);
        otpTimerLayout = view.findViewById(R.id.layout_timer);
        resendOtpText = view.findViewById(R.id.tv_resend_otp);
        otpTimerText = view.findViewById(R.id.otp_timer);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });
        if (type == 1) {
            tittle.setTextColor(Color.parseColor("#16d358"));
        } else {
            tittle.setTextColor(Color.parseColor("#ff8585"));
        }
        TextView okButton = otpDialog.findViewById(R.id.popupOk);
        okButton.setText("Continue");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty OTP is reported in the inline error on the login screen behind the
                // dialog, and no request is sent.
                if (!otpInput.getText().toString().equals("")) {
                    verifyOtp(username, otpDialog);
                    phoneErrorLayout.setVisibility(View.GONE);
                } else {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please enter OTP.");
                }
            }
        });
        // Resending sends the OTP to otpUsername with a loader, disables the link at once and
        // starts a fresh 30 second countdown.
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestOtp(loginType, otpUsername, true);
                otpTimerText.setVisibility(View.VISIBLE);
                resendOtpText.setTextColor(Color.parseColor("#96a9b3"));
                resendOtpText.setClickable(false);
                startOtpTimer();
            }
        });
        otpDialog.setCancelable(true);
        otpDialog.setCanceledOnTouchOutside(true);
        otpDialog.show();
    }

    /**
     * Adds the typed code and the stored verHash to otpRequestBody and posts it to the verify
     * endpoint. On success it logs in again with method 2 and closes the given dialog.
     */
    public void verifyOtp(final String username, final Dialog dialog) {
        try {
            otpRequestBody.put("otp", otpInput.getText().toString());
            otpRequestBody.put("ver_hash", verHash);
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), this);
            ApiJsonRequest request = new ApiJsonRequest(ApiUrls.resetVerifyOtpUrl, otpRequestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Closed before the response is parsed, so the loader goes away even
                            // when parsing throws.
                            DialogHelper.getInstance().dismissProgressDialog();
                            try {
                                // Only status 1 together with verified 1 counts as success. Status
                                // 3, status 6 and every other result show the server message in
                                // the same error dialog.
                                if (response.getInt("status") == 1 && response.getInt("verified") == 1) {
                                    loginUser(username, 2);
                                    dialog.dismiss();
                                } else if (response.getInt("status") == 3) {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), ActivityLogin.this, "Error", 2);
                                } else if (response.getInt("status") == 6) {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), ActivityLogin.this, "Error", 2);
                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), ActivityLogin.this, "Error", 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces otpRequestBody with a new body for this number and posts it to the send endpoint. A
     * successful reply stores its ver_hash, so a later verify always uses the hash from the newest
     * send.
     */
    public void requestOtp(String type, String mobile_number, final boolean showLoader) {
        try {
            // showLoader decides both whether the loader is shown and whether it is dismissed. A
            // call without the loader therefore leaves any other progress dialog alone.
            if (showLoader) {
                DialogHelper.getInstance().showProgressDialog("", ActivityLogin.this);
            }
            otpUsername = mobile_number;
            otpRequestBody = new JSONObject();
            otpRequestBody.put("username", mobile_number);
            otpRequestBody.put("country_code", countryDialCode);
            otpRequestBody.put("country_id", countryId);
            otpRequestBody.put("type", type);
            ApiJsonRequest request = new ApiJsonRequest(ApiUrls.resetSendOtpUrl, otpRequestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (showLoader) {
                                    DialogHelper.getInstance().dismissProgressDialog();
                                }
                                Log.e("OTP", "*************" + response.toString());
                                if (response.getInt("status") == 1) {
                                    // Overwrites the previous hash, so after a resend the code
                                    // from the earlier send is checked against the new hash.
                                    verHash = response.getString("ver_hash");
                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), ActivityLogin.this, "Otp Error", 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (showLoader) {
                        DialogHelper.getInstance().dismissProgressDialog();
                    }
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one tappable row per returned number, with separators between rows. Tapping a row logs
     * in again with that number and method 1.
     */
    public void showAccountChooser(JSONArray mobile_data) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.multiple_account_popup, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout containerView = dialog.findViewById(R.id.numberContainer);
        for (int i = 0; i < mobile_data.length(); i++) {
            try {
                View _view = getLayoutInflater().inflate(R.layout.row_mobile_number, null, false);
                final TextView numberView = _view.findViewById(R.id.mobileNumber);
                // The row text is "+dial number", for example "+91 9876543210", and the tag keeps
                // the bare dial code for use when the row is tapped.
                numberView.setText("+" + mobile_data.getJSONObject(i).getString("country_dial_code") + " " + mobile_data.getJSONObject(i).getString("mobile_number"));
                numberView.setTag(mobile_data.getJSONObject(i).getString("country_dial_code"));
                final TextView line = new TextView(this);
                final ImageView countryFlag = _view.findViewById(R.id.countryFlag);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                // The flag drawable name comes from the lower-cased ISO code, so "IN" becomes
                // "flag_in". getIdentifier returns 0 when no such drawable exists, and then the
                // row keeps its default image.
                String countryCode = "flag_" + mobile_data.getJSONObject(i).getString("country_iso_code").toLowerCase();
                countryFlag.setTag("");
                try {
                    int drawableResourceId = getResources().getIdentifier(countryCode, "drawable", getPackageName());
                    if (drawableResourceId != 0) {
                        Drawable drawable = getResources().getDrawable(drawableResourceId);
                        countryFlag.setImageDrawable(drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                line.setBackgroundColor(getResources().getColor(R.color.SEPERATOR_COLOR));
                _view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Splitting "+91 9876543210" on spaces gives ["+91", "9876543210"], so
                        // data[1] is the number alone. This holds only while the number itself has
                        // no spaces.
                        String[] data = numberView.getText().toString().split(" ");
                        // loginType, countryDialCode and countryId are set after loginUser is
                        // called, but they are read only when the response arrives later on the
                        // main thread. By then these values are already in place.
                        loginUser(data[1], 1);
                        loginType = "1";
                        countryDialCode = numberView.getTag().toString();
                        countryId = "1";
                        dialog.dismiss();
                    }
                });
                containerView.addView(_view);
                // No separator is added after the last row.
                if (i != mobile_data.length() - 1) {
                    containerView.addView(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Wraps the base context through LocaleHelper before the activity uses it, so its resources
     * follow the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Installs focus, text and click listeners on the two inputs, the login button and the error
     * close button. They switch the active underline, the input mode and the button style.
     */
    public void setupTextWatchers() {
        try {
            emailPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    passwordUnderline.setVisibility(View.GONE);
                    phoneUnderline.setVisibility(View.VISIBLE);
                }
            });
            emailPhoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    passwordUnderline.setVisibility(View.GONE);
                    phoneUnderline.setVisibility(View.VISIBLE);
                    // Any error left from an earlier attempt is hidden as soon as the field is
                    // edited while it already holds text.
                    if (s.length() > 0) {
                        phoneErrorLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().equals("")) {
                        try {
                            Long.valueOf(Long.parseLong(s.toString()));
                            countryCodeLayout.setVisibility(View.VISIBLE);
                            emailPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});
                            loginType = "1";
                        } catch (Exception e) {
                            countryCodeLayout.setVisibility(View.GONE);
                            emailPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                            loginType = "2";
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button turns yellow when the password is not empty and turns disabled
                    // only when both fields are empty. With an identifier but no password, the
                    // current style is kept.
                    if (!passwordInput.getText().toString().equals("")) {
                        loginButtonLayout.setBackground(getResources().getDrawable(R.drawable.yellow_button));
                    } else if (emailPhoneInput.getText().toString().equals("")) {
                        loginButtonLayout.setBackground(getResources().getDrawable(R.drawable.disable_button));
                    }
                }
            });

            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    passwordUnderline.setVisibility(View.VISIBLE);
                    phoneUnderline.setVisibility(View.GONE);
                }
            });
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    passwordUnderline.setVisibility(View.VISIBLE);
                    phoneUnderline.setVisibility(View.GONE);
                    if (charSequence.length() > 0) {
                        phoneErrorLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Mirrors the identifier watcher: yellow when the identifier is not empty,
                    // disabled only when both fields are empty, and otherwise unchanged.
                    if (!emailPhoneInput.getText().toString().equals("")) {
                        loginButtonLayout.setBackground(getResources().getDrawable(R.drawable.yellow_button));
                    } else if (passwordInput.getText().toString().equals("")) {
                        loginButtonLayout.setBackground(getResources().getDrawable(R.drawable.disable_button));
                    }
                }
            });
            loginButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneErrorLayout.setVisibility(View.GONE);
                    // Hidden credentials open the server selection screen outside production mode
                    if (emailPhoneInput.getText().toString().equals("SERVER_SELECT_USER_PLACEHOLDER") && passwordInput.getText().toString().equals("SERVER_SELECT_PASSWORD_PLACEHOLDER") && !serverMode.equals("P")) {
                        Intent intent = new Intent(ActivityLogin.this, SelectServerActivity.class);
                        startActivity(intent);
                    } else {
                        // number becomes true only when the identifier parses as an int. It
                        // decides whether the exact-length check runs before logging in.
                        boolean number = false;
                        try {
                            Integer.parseInt(emailPhoneInput.getText().toString());
                            number = true;
                        } catch (Exception e) {

                        }
                        // Nothing is sent unless both fields have text. Either way the login
                        // method is 1, and the server tells email and phone apart by the username
                        // value.
                        if (!emailPhoneInput.getText().toString().equals("") && !passwordInput.getText().toString().equals("")) {
                            if (number) {
                                // A numeric identifier must have exactly mobileLength digits. With
                                // mobileLength 10, a 9-digit entry shows MOBILE_ERROR and sends no
                                // request.
                                if (emailPhoneInput.getText().toString().length() != mobileLength) {
                                    phoneErrorLayout.setVisibility(View.VISIBLE);
                                    errorText.setText(getString(R.string.MOBILE_ERROR));
                                } else {
                                    loginUser(emailPhoneInput.getText().toString(), 1);
                                }
                            } else {
                                loginUser(emailPhoneInput.getText().toString(), 1);
                            }
                        }
                    }
                }
            });
            closeErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the profile with no request body. status 1 stores the customer data and finishes
     * into the main screen, and status 2 opens the signup flow with the "onlyBuild" fragment.
     */
    public void fetchUserProfile() {
        try {
            ApiJsonRequest request = new ApiJsonRequest(ApiUrls.getProfileUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Closes the progress dialog that loginUser left open on the
                                // single-account path.
                                DialogHelper.getInstance().dismissProgressDialog();
                                if (response.getInt("status") == 1) {
                                    AppPreferences.getInstance().setCustomerData(response.toString());
                                    // The profile is saved in either case, but the activity moves
                                    // on to HamburgerActivity only on a normal launch. When
                                    // fromSource is set, it stays on this screen.
                                    if (fromSource.equals("")) {
                                        Intent intent = new Intent(ActivityLogin.this, HamburgerActivity.class);
                                        startActivity(intent);
                                        finish();
                                        // After starting the main screen, notifies UserState
                                        // observers, clears the first-run flag, logs a
                                        // manual-login event to both analytics loggers and sets
                                        // the profile's account_hash as the attribution identity.
                                        UserState.getInstance().notifyMessageChanged();
                                        AppPreferences.getInstance().setUserFirstFlow(false);
                                        AppEventsLogger.newLogger(ActivityLogin.this).logEvent("Login_Manual");
                                        FirebaseAnalytics.getInstance(ActivityLogin.this).logEvent("Login_Manual", null);
                                        io.branch.referral.Branch.getInstance().setIdentity(response.getJSONObject("user_profile").getString("account_hash"));
                                    }
                                } else if (response.getInt("status") == 2) {
                                    Intent intent = new Intent(ActivityLogin.this, UserSignupFlow.class);
                                    intent.putExtra("defaultFragment", "onlyBuild");
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(request);
            // Stored so the retry button can call fetchUserProfile again if the no-network overlay
            // appears.
            EventState.getInstance().setData("fetchUserProfile");
        } catch (Exception e) {
            DialogHelper.getInstance().showMessageDialog(e.getMessage(), this, getResources().getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Loads the country list, sets the mobile length for dial code 91 and fills the region picker.
     * Available countries go in the top section and can be tapped. The rest are shown greyed in a
     * second section with no tap handler.
     */
    public void loadCountryList() {
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait", this);
            ApiJsonRequest request = new ApiJsonRequest(ApiUrls.countryListUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        // Kept for the forgot password screen, which receives it as a string.
                        countryData = response;
                        // Scans every entry for dial code 91 to match the default set in
                        // initViews. If several entries match, the last one's mobile_length wins.
                        for (int i = 0; i < response.getJSONArray("country_list").length(); i++) {
                            if (response.getJSONArray("country_list").getJSONObject(i).getInt("country_dial_code") == 91) {
                                mobileLength = response.getJSONArray("country_list").getJSONObject(i).getInt("mobile_length");
                            }
                        }
                        emailPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});
                        final LinearLayout topCounties = findViewById(R.id.topRegions);
                        LinearLayout closeWindowButton = findViewById(R.id.closeRegionWindow);
                        final LinearLayout allCountryBarLayout = findViewById(R.id.allregionBar);
                        final LinearLayout allCountryLayout = findViewById(R.id.allRegions);
                        closeWindowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Animation animation = AnimationUtils.loadAnimation(ActivityLogin.this, R.anim.trans_bottom_out);
                                regionLayout.setAnimation(animation);
                                regionLayout.setVisibility(View.GONE);
                            }
                        });
                        // Adds one row per country. is_available 1 puts the row in the top list
                        // and makes it selectable. Any other value reveals the all-regions bar and
                        // adds a greyed row there.
                        for (int i = 0; i < response.getJSONArray("country_list").length(); i++) {
                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            final View view = layoutInflater.inflate(R.layout.row_region_layout, null, false);
                            final JSONObject country = response.getJSONArray("country_list").getJSONObject(i);
                            TextView name = view.findViewById(R.id.regionName);
                            final TextView code = view.findViewById(R.id.regionCode);
                            name.setText(country.getString("country_name"));
                            code.setText("+" + country.getString("country_dial_code"));
                            if (country.getInt("is_available") == 1) {
                                topCounties.addView(view);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Choosing a region updates the shown code, the
                                            // country id, the dial code, the ISO code and the
                                            // mobile length. It also sets the language to "en_"
                                            // plus the ISO code, so ISO "US" gives "en_US".
                                            countryCodeText.setText(code.getText().toString());
                                            countryId = country.getString("mhcountry_id");
                                            countryDialCode = country.getString("country_dial_code");
                                            AppPreferences.getInstance().setLanguage("en_" + country.getString("country_iso_code"));
                                            countryIsoCode = country.getString("country_iso_code");
                                            Animation animation = AnimationUtils.loadAnimation(ActivityLogin.this, R.anim.trans_bottom_out);
                                            regionLayout.setAnimation(animation);
                                            mobileLength = country.getInt("mobile_length");
                                            // Both fields are cleared before the new length filter
                                            // is applied, so text typed for the old country's
                                            // length does not remain.
                                            emailPhoneInput.setText("");
                                            passwordInput.setText("");
                                            emailPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});
                                            regionLayout.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                allCountryBarLayout.setVisibility(View.VISIBLE);
                                allCountryLayout.addView(view);
                                name.setTextColor(getResources().getColor(R.color.light_gray));
                                code.setTextColor(getResources().getColor(R.color.light_gray));
                                allCountryLayout.setBackgroundColor(getResources().getColor(R.color.FRAGMENT_BG));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR", "Some ERROR");
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            // Waits up to 20 seconds with no retries and a backoff multiplier of 1.0, so a failed
            // load reaches the error listener after a single attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
            // Records this load as the request the retry button should repeat.
            EventState.getInstance().setData("loadCountryList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this activity from both shared observables, so their notifications stop reaching it
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventState.getInstance().deleteObserver(this);
        AppObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Plays the slide-right transition after the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Builds the screen in order: content view, initViews, status bar colours, observer
     * registration, the ServerMode meta-data and then the country list load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        initViews();
        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        EventState.getInstance().addObserver(this);
        AppObservable.getInstance().addObserver(this);
        // The ServerMode value is read from the application's manifest meta-data, through the
        // PackageManager of the application controller.
        ApplicationInfo ai = null;
        try {
            ai = ApplicationController.getInstance().getPackageManager().getApplicationInfo(ApplicationController.getInstance().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        serverMode = ai.metaData.getString("ServerMode");
        loadCountryList();
    }

    /**
     * Handles the two observed singletons. EventState signals a network problem, and AppObservable
     * delivers an OTP that fills the dialog and is verified at once with otpUsername and
     * otpDialog.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof EventState) {
            // The ready flag is cleared before the overlay is shown, so each signal shows the
            // overlay once. The view change is posted to the UI thread because the notification
            // may come from another thread.
            if (EventState.getInstance().isReady()) {
                EventState.getInstance().setReady(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(ActivityLogin.this));
                    }
                });
            }
        }
        if (observable instanceof AppObservable) {
            // The notified object's string is used as the OTP and verified immediately, so the
            // user does not have to tap Continue.
            otpInput.setText(o.toString());
            verifyOtp(otpUsername, otpDialog);

        }
    }
}
