/*
 * Runs the last step of signup: the user picks an avatar, enters a name and email (or takes them
 * from a Google account), may add a referral code and must accept the terms, and then the profile
 * is posted to the create-account endpoint. The phone, country, verification hash and OTP come
 * from the constructor and go unchanged into that request unless an OTP resend or the
 * account-exists password popup replaces them. The server's account_created code picks the next
 * step: log in and open the main screen, show an inline error, or request an OTP and ask for the
 * existing account's password, which resubmits with type 2. The terms must load first, because
 * their id is part of the request. Failed calls are retried through EventState, which stores the
 * name of the method to run again and tells this observer when to show the no-network layout.
 */
package com.rentano.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.rentano.android.R;
import com.rentano.android.activities.ActivityLogin;
import com.rentano.android.activities.ActivityTnC;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.UserSignupFlow;
import com.rentano.android.events.EventState;
import com.rentano.android.events.UserState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.RoundedImage;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the signup form state across asynchronous callbacks. The view fields are bound once in
 * onCreateView, and the flags and strings below are read when a request is built. Server replies
 * write back into verHash, otp and the error views. The lint suppression covers the constructor
 * that takes arguments.
 */
@SuppressLint("ValidFragment")
public class CreateProfileFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener, Observer {

    ImageView referralCheckbox;
    EditText promoEditText;
    EditText emailEditText;
    LinearLayout createProfileLayout;
    String fullName;
    TextView saveProfileText;
    RelativeLayout phoneErrorLayout;
    ImageView closePhoneErrorPopup;
    TextView errorText;
    RelativeLayout phoneErrorLayoutTnc;
    TextView errorTextTnc;
    /**
     * Sent as ver_hash. The constructor sets it, and each successful OTP request replaces it with
     * the ver_hash from the reply.
     */
    String verHash;
    TextView termsText;
    TextView tncErrorText;
    TextView resendOtpText;
    RelativeLayout timerLayout;
    /**
     * startOtpCountdown creates a new timer after each successful OTP request. Its ticks drive
     * otpTimerText and resendOtpText.
     */
    CountDownTimer otpTimer;
    TextView otpTimerText;
    LinearLayout noNetworkLayoutTnc;
    TextView retryNetworkText;
    RelativeLayout termsPageLayout;
    ImageView termsCheckbox;
    TextView privacyPolicyText;
    EditText nameEditText;
    ImageView passIcon;


    /**
     * Phone, country id, country code and OTP come only from the five-argument constructor. Email
     * is filled from the form or the Google account just before submitting.
     */
    String phone;
    String email;
    int countryId;
    String countryCode;
    /**
     * Sent as otp. The account-exists popup overwrites it with the typed password before a type 2
     * submit.
     */
    String otp;

    /**
     * Holds the whole terms response; submitProfile reads its mhtncmas_id and sends it as tnc_id.
     */
    JSONObject tncJson = null;

    LinearLayout googleSignupLayout;

    /**
     * Static, so it outlives the view. onDestroyView sets it back to null so the destroyed overlay
     * is not held.
     */
    public static FrameLayout avatarLayout;
    RoundedImage userProfileImage;
    TextView accountHeader;

    ImageView male1Image;
    ImageView male2Image;
    ImageView male3Image;
    ImageView male4Image;

    ImageView female1Image;
    ImageView female2Image;
    ImageView female3Image;
    ImageView female4Image;
    ImageView female5Image;

    /**
     * Mirrors the referral checkbox. While it is true, a referral code is required before saving,
     * and a second analytics event is sent after login.
     */
    boolean referralEnabled = false;
    boolean hasError = false;
    /**
     * Only the terms checkbox sets this. Both the Save path and the Google path refuse to continue
     * while it is false.
     */
    boolean termsAccepted = false;
    boolean otpVerified = false;

    String termsHtml = "<font color=#1b272f>I agree to ExampleApp</font> <font color=#903aff>Terms and Conditions</font>";

    /**
     * Cleared after the first non-empty deep link is handled, so a later onStart does not apply
     * the referral again.
     */
    boolean deepLinkPending = true;

    /**
     * Sent as avatar. It is empty only until onCreateView assigns a random default, so the
     * empty-avatar checks in onClick depend on that call having run.
     */
    String avatarName = "";

    private FirebaseAuth firebaseAuth;

    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    final int signInRequestCode = 200;

    private GoogleApiClient googleApiClient;
    private GoogleSignInOptions signInOptions;
    boolean avatarSelected = false;

    /**
     * Request code passed to the Play services error dialog in onConnectionFailed.
     */
    final int errorDialogRequestCode = 100;
    /**
     * Set to true when the user picks Edit in the name popup. After that, Save submits without
     * asking again.
     */
    boolean nameConfirmed = false;
    /**
     * Type of the last submit: 1 for a normal signup, 2 after entering the existing account's
     * password. saveProfileRequest reuses it when the retry button resends.
     */
    int pendingProfileStatus = 1;


    /**
     * Stores the values gathered on earlier signup steps. They are sent as they are in the
     * create-account and OTP requests.
     */
    public CreateProfileFragment(String phone, String countryCode, String verHash, int countryId, String otp) {
        this.phone = phone;
        this.countryCode = countryCode;
        this.verHash = verHash;
        this.countryId = countryId;
        this.otp = otp;
    }

    /**
     * Leaves phone, country code, hash and OTP null and country id zero, so requests built
     * afterwards carry no values for them.
     */
    public CreateProfileFragment() {


    }

    /**
     * Builds the sign-in intent from googleApiClient, so buildGoogleClient must have run first.
     * The result comes back to onActivityResult under signInRequestCode.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * Counts down 30 s in 1 s steps. While it runs, the resend link is greyed out and not
     * clickable; onFinish hides the timer text and makes the link clickable again. It writes to
     * otpTimerText and resendOtpText, which showAccountExistsPopup binds to the popup's own views.
     */
    private void startOtpCountdown() {
        otpTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

                otpTimerText.setVisibility(View.VISIBLE);
                // Pads single digits using integer division. For example, 25400 ms left gives 25
                // and "00:25", while 7400 ms gives 7 and "00:07".
                if ((millisUntilFinished / 1000) > 9) {
                    otpTimerText.setText("00:" + millisUntilFinished / 1000);
                } else {
                    otpTimerText.setText("00:0" + millisUntilFinished / 1000);
                }
                resendOtpText.setTextColor(Color.parseColor("#96a9b3"));
                resendOtpText.setClickable(false);
            }

            public void onFinish() {
                otpTimerText.setVisibility(View.GONE);
                resendOtpText.setTextColor(Color.parseColor("#FF903AFF"));
                resendOtpText.setClickable(true);
            }

        }.start();
    }

    /**
     * Requests an ID token for the client id held in resources, plus the email and extra scopes.
     * enableAutoManage ties the client to the host activity's lifecycle, with this fragment as the
     * failure listener. The client must exist before onStart, which calls connect on it without a
     * check.
     */
    public void buildGoogleClient() {

        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.clientID)).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"), new Scope("https://www.googleapis.com/auth/contacts.readonly"), new Scope("https://www.googleapis.com/auth/user.phonenumbers.read")).build();
        googleApiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity(), this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, signInOptions).build();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Logs the error and shows Play services' own resolution dialog. getErrorDialog returns null
     * for codes it cannot resolve, and then nothing is shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d("connection", "msg: " + connectionResult.getErrorMessage());
        Dialog errorDialog = com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), errorDialogRequestCode);
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    /**
     * Message dialog whose OK button finishes the given activity and opens ActivityLogin.
     * submitProfile uses it for account_created 6.
     */
    public void showMessagePopup(String message, Activity context, String title, int statusType) {
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.popup_message_layout, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        final Activity activity = context;

        TextView messageText = (TextView) dialog.findViewById(R.id.popupMessageText);
        messageText.setText(message);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.popupTittle);
        tvTitle.setText(title);

        // A statusType of 1 picks the success title colour; any other value picks the error
        // colour.
        if (statusType == 1) {
            tvTitle.setTextColor(Color.parseColor("#16d358"));
        } else {
            tvTitle.setTextColor(Color.parseColor("#ff8585"));
        }
        TextView popupOk = (TextView) dialog.findViewById(R.id.popupOk);
        popupOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() does not tear the activity down at once, so getActivity() still returns
                // it for building the login intent.
                activity.finish();
                Intent signupIntent = new Intent(getActivity(), ActivityLogin.class);
                getActivity().startActivity(signupIntent);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Asks whether to request GET_ACCOUNTS. Yes requests it with code 1, which
     * onRequestPermissionsResult handles; No only closes the dialog.
     */
    public void showPermissionPopup(String message, Context context, String title) {
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.popup_message_layout, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        TextView messageText = (TextView) dialog.findViewById(R.id.popupMessageText);
        messageText.setText(message);
        messageText.setTextColor(context.getResources().getColor(R.color.black));
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.popupTittle);
        tvTitle.setText(title);

        tvTitle.setTextColor(Color.parseColor("#ff8585"));

        TextView popupOk = (TextView) dialog.findViewById(R.id.popupOk);
        popupOk.setText("Yes");
        popupOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
            }
        });

        TextView popupCancel = (TextView) dialog.findViewById(R.id.popupCancel);
        popupCancel.setVisibility(View.VISIBLE);
        popupCancel.setText("No");
        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Consuming the release of the back key keeps back from dismissing the dialog. A touch
        // outside still cancels it.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false;
                }
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Welcome dialog for a referral deep link, built from the link's custom metadata keys
     * userImage, userName and referalCode. While it is open, the host window ignores touches.
     */
    public void showReferralPopup(Activity context, String title, String btnText, BranchUniversalObject universalObject) {
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.layout_refral_popup, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        final Activity activity = context;

        // Blocks touches to the screen behind. Only the dialog button below clears this flag.
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        TextView messageText = (TextView) dialog.findViewById(R.id.dlgMessage);

        String userImage = universalObject.getContentMetadata().getCustomMetadata().get("userImage");

        messageText.setText("You were referred by " + universalObject.getContentMetadata().getCustomMetadata().get("userName") + ". Please use " + universalObject.getContentMetadata().getCustomMetadata().get("referalCode") + " to unlock awesome rewards.");

        TextView titleView = (TextView) dialogView.findViewById(R.id.dlgTitle);
        titleView.setText(title);

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.dlgIcon);

        // A value containing "http" is treated as a remote image URL, and anything else as the
        // name of a drawable. getIdentifier returns 0 for an unknown name, and then the icon keeps
        // the image from its layout.
        if (userImage.contains("http"))
            RentanoUtils.loadBlurredImage(imageView, userImage, getActivity());
        else {
            int imgId = context.getResources()
                    .getIdentifier(userImage, "drawable", context.getPackageName());

            if (imgId != 0)
                imageView.setImageDrawable(context.getResources().getDrawable(imgId));
        }

        TextView btnTextView = (TextView) dialogView.findViewById(R.id.dlgButtonText);
        btnTextView.setText(btnText);
        LinearLayout button = (LinearLayout) dialogView.findViewById(R.id.dlgButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.dismiss();
                AppPreferences.getInstance().setFirstTimeWinner(false);
            }
        });

        // Back releases are consumed here and outside touches do not cancel, so the button is the
        // way out. Pressing it also restores touches to the host window.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false;
                }
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Asks the user to check their full name before submitting. Proceed submits type 1 right away.
     * Edit closes the dialog and sets nameConfirmed, so the next Save skips this popup and submits
     * directly.
     */
    public void showNameConfirmPopup(String message, String proceedLabel, String editLabel) {
        Log.e("showLogoutPopup", "********************");
        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogView = li.inflate(R.layout.popup_message_layout_one, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);


        TextView messageText = (TextView) dialog.findViewById(R.id.popupMessageText);
        TextView popupTittle = (TextView) dialog.findViewById(R.id.popupTittle);
        popupTittle.setText("Confirm your name");
        messageText.setText(message);
        TextView popupOk = (TextView) dialog.findViewById(R.id.popupOk);
        popupOk.setText(proceedLabel);
        TextView popupCancel = (TextView) dialog.findViewById(R.id.popupCancel);
        popupCancel.setText(editLabel);
        popupCancel.setVisibility(View.VISIBLE);



        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                nameConfirmed = true;
            }
        });

        popupOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                submitProfile(1);
            }
        });

        // Back is blocked here too, and touches outside do not cancel, so the user must choose one
        // of the two buttons.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    return true;
                } else {
                    Log.e("dialog false", "************************");
                    return false;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown when the server reports an existing account: account_created 3 triggers requestOtp,
     * and its success opens this popup. The typed password becomes otp, and the profile is
     * resubmitted as type 2. An empty field is ignored, and OK leaves the dialog open either way.
     */
    public void showAccountExistsPopup(String message) {

        try {
            LayoutInflater li = LayoutInflater.from(getActivity());
            View dialogView = li.inflate(R.layout.popup_account_exists, null);
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);


            TextView accountMessage = (TextView) dialog.findViewById(R.id.accountExistMessage);
            accountMessage.setText(message);
            final EditText passwordField = (EditText) dialog.findViewById(R.id.passwordForProfile);

            passwordField.setHint(getActivity().getResources().getString(R.string.PASSWORD_HINT_POPUP));


            TextView accountOk = (TextView) dialog.findViewById(R.id.accountExistOk);

            accountOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!passwordField.getText().toString().equals("")) {
                        otp = passwordField.getText().toString();
                        submitProfile(2);
                    }
                }
            });

            TextView accountCancel = (TextView) dialog.findViewById(R.id.accountExistCancel);

            // Rebinds the timer fields to this popup's views, so the countdown started by
            // requestOtp shows inside the dialog.
            timerLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_timer);
            otpTimerText = (TextView) dialogView.findViewById(R.id.otp_timer);
            resendOtpText = (TextView) dialogView.findViewById(R.id.tv_resend_otp);
            resendOtpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty message fetches a new OTP and restarts the countdown without
                    // opening another popup.
                    requestOtp("");
                }
            });

            accountCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after a type 1 account is created and its tokens are stored. It fetches the profile,
     * caches it, empties four saved section values, opens HamburgerActivity, finishes the host and
     * sends analytics. A reply whose status is not 1 does nothing.
     */
    public void loginAfterSignup() {
        try {

            ApiJsonRequest profileRequest = new ApiJsonRequest(ApiUrls.getProfileUrl, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject dates) {

                    try {
                        if (dates.getInt("status") == 1) {
                            AppPreferences.getInstance().setCustomerData(dates.toString());

                            AppPreferences.getInstance().saveSectionValue("Vault", "");
                            AppPreferences.getInstance().saveSectionValue("Profile", "");
                            AppPreferences.getInstance().saveSectionValue("PurchaseTickets", "");
                            AppPreferences.getInstance().saveSectionValue("Lobby", "");

                            Intent hamburgerActivityIntent = new Intent(getActivity(), HamburgerActivity.class);
                            startActivity(hamburgerActivityIntent);
                            getActivity().finish();
                            // UserState observers are notified after the switch to the main
                            // activity has been started.
                            UserState.getInstance().notifyMessageChanged();

                            RentanoUtils.sendPushRegistration(getActivity());
                            trackEvent("Account_Created_Successfully");

                            // Sent in addition to the success event, and only when the referral
                            // checkbox was on.
                            if (referralEnabled) {
                                trackEvent("Signup_Using_Referral");
                            }
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                // Network errors show an error message. The session tokens are already saved.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getActivity() != null) {
                        DialogHelper.getInstance().showMessageDialog("Unable to load your profile. Please try again.", getActivity(), getString(R.string.POPUP_ERROR), 2);
                    }
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(profileRequest);
        } catch (Exception ex) {
            // Only errors thrown while building or queueing the request reach here, and the dialog
            // shows the exception's own message.
            DialogHelper.getInstance().showMessageDialog(ex.getMessage(), getActivity(), getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Posts the profile to the create-account endpoint. profileStatus is sent as type: 1 from
     * Save, the name popup and Google sign-in, and 2 from the account-exists popup once otp holds
     * the password. A progress dialog opens first and is dismissed on each reply path.
     */
    public void submitProfile(int profileStatus) {
        try {
            Log.e("AvatarName", "*******************" + avatarName);
            // Stored so that saveProfileRequest, reached through the retry button, resends with
            // the same type.
            pendingProfileStatus = profileStatus;
            DialogHelper.getInstance().showProgressDialog("Please Wait...", getActivity());
            JSONObject data = new JSONObject();
            data.put("email", email);
            data.put("mobile_number", phone);
            data.put("country_id", countryId);
            data.put("country_code", countryCode);
            // The code field's text is sent whether or not the referral box is checked. Unchecking
            // the box clears the field, so an unchecked box sends an empty string.
            data.put("referral_code", promoEditText.getText().toString());
            // tncJson is set only by a successful terms load. While it is null this line throws,
            // the request is never queued, and the catch closes the progress dialog.
            data.put("tnc_id", tncJson.getString("mhtncmas_id"));
            data.put("age_confirmation_flag", "1");
            data.put("ver_hash", verHash);
            data.put("type", profileStatus);
            data.put("full_name", fullName);
            data.put("otp", otp);
            data.put("avatar", avatarName);
            // Takes the first system locale. getDisplayLanguage names it in the default locale,
            // for example "English".
            Locale currentLocale = android.support.v4.os.ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            data.put("user_phone_language", currentLocale.getDisplayLanguage());
            // Email and phone joined by a comma, the same username format that requestOtp sends.
            data.put("username", email + "," + phone);
            data.put("app_key", RentanoUtils.getAppSignatureHash(getActivity()));
            data.put("source", ApiUrls.organicLabel);
            data.put("signup", "manual");

            com.android.volley.toolbox.JsonObjectRequest profileRequest = new ApiJsonRequest(ApiUrls.createAccountModifiedUrl, data, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject dates) {

                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Status 1 means the call was handled, and account_created with
                        // account_type then choose the next step. Any other status shows the
                        // server's message in an error dialog.
                        if (dates.getInt("status") == 1) {

                            // Cleared for every status 1 reply, including the error outcomes
                            // below.
                            AppPreferences.getInstance().setUserFirstFlow(false);

                            // For a type 1 account, the tokens are stored and then
                            // loginAfterSignup fetches the profile before the main screen opens.
                            if (dates.getInt("account_created") == 1 && dates.getInt("account_type") == 1) {

                                AppPreferences.getInstance().setSessionToken(dates.getString("session_token"));
                                AppPreferences.getInstance().setCustomerToken(dates.getString("customer_token"));
                                AppPreferences.getInstance().setLoginStatus(true);
                                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
                                loginAfterSignup();
                            }


                            // A type 2 account opens the main screen straight away, without
                            // fetching the profile. A type 1 reply also reaches this if and its
                            // else-if chain, where nothing matches, because account_created is 1
                            // and account_type is not 2.
                            if (dates.getInt("account_created") == 1 && dates.getInt("account_type") == 2) {

                                AppPreferences.getInstance().setSessionToken(dates.getString("session_token"));
                                AppPreferences.getInstance().setCustomerToken(dates.getString("customer_token"));
                                AppPreferences.getInstance().setLoginStatus(true);
                                Intent hamburgerActivityIntent = new Intent(getActivity(), HamburgerActivity.class);
                                startActivity(hamburgerActivityIntent);
                                getActivity().finish();
                                UserState.getInstance().notifyMessageChanged();
                            } else if (dates.getInt("account_created") == 2) {
                                phoneErrorLayout.setVisibility(View.VISIBLE);
                                errorText.setText(dates.getString("message"));
                            } else if (dates.getInt("account_created") == 3) {
                                // Sends a fresh OTP. On success, this message opens the
                                // account-exists popup, whose password resubmits with type 2.
                                requestOtp(dates.getString("message"));
                            } else if (dates.getInt("account_created") == 4) {
                                phoneErrorLayout.setVisibility(View.VISIBLE);
                                errorText.setText(dates.getString("message"));
                            } else if (dates.getInt("account_created") == 5) {
                                DialogHelper.getInstance().showMessageDialog(dates.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
                            } else if (dates.getInt("account_created") == 6) {
                                showMessagePopup(dates.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
                            }
                        } else {
                            DialogHelper.getInstance().showMessageDialog(dates.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network failure, this listener only logs and closes the progress
                    // dialog.
                    Log.d("ERROR", String.valueOf(volleyError.getMessage()));
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            // Sets a 20 s timeout, zero retries and a backoff multiplier of 1, so Volley does not
            // resend a slow create-account call.
            profileRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, 0, 1));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(profileRequest);
            // Records this method's name. The retry button looks it up by reflection with one View
            // parameter, and saveProfileRequest provides that shape.
            EventState.getInstance().setData("saveProfileRequest");
        } catch (Exception ex) {
            ex.printStackTrace();
            DialogHelper.getInstance().dismissProgressDialog();
            DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", getActivity(), getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Entry point for the retry button. Its name and single View parameter match the reflective
     * lookup, and it resubmits with the last type.
     */
    private void saveProfileRequest(View view) {
        submitProfile(pendingProfileStatus);
    }

    /**
     * Loads the terms for the stored language. Until a status 1 reply arrives, this method has set
     * no click handler on the terms and privacy links.
     */
    public void loadTermsAndConditions(View rootView) {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", getActivity());
            ApiJsonRequest createAccountRequest = new ApiJsonRequest(ApiUrls.tncUrl + AppPreferences.getInstance().getLanguage(), null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject dates) {
                    Log.e("Response tnc", "****************************" + dates.toString());
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        if (dates.getInt("status") == 1) {
                            // Kept for submitProfile, which sends its mhtncmas_id.
                            tncJson = dates;
                            termsText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        Intent intent = new Intent(getActivity(), ActivityTnC.class);
                                        // Both links open ActivityTnC with the same id and
                                        // isButtonVisible 0. Only the URL key differs: tncurl_link
                                        // or ppurl_link.
                                        intent.putExtra("loadUrl", dates.getString("tncurl_link"));
                                        intent.putExtra("mhtncmas_id", dates.getInt("mhtncmas_id"));
                                        intent.putExtra("isButtonVisible", 0);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent intent = new Intent(getActivity(), ActivityTnC.class);
                                        intent.putExtra("loadUrl", dates.getString("ppurl_link"));
                                        intent.putExtra("mhtncmas_id", dates.getInt("mhtncmas_id"));
                                        intent.putExtra("isButtonVisible", 0);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // A status other than 1 shows the server message and leaves tncJson
                            // unset.
                            DialogHelper.getInstance().showMessageDialog(dates.getString("message"), getActivity(), getActivity().getResources().getString(R.string.ERROR), 2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network failure, only the progress dialog is closed and no link
                    // handlers are set.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(createAccountRequest);
            // Makes the retry button reload the terms until a submit replaces this name.
            EventState.getInstance().setData("loadTermsAndConditions");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the nine avatar images and routes their taps to onClick, where each id maps to one
     * avatar name.
     */
    public void bindAvatarViews(View rootView) {
        try {
            male1Image = (ImageView) rootView.findViewById(R.id.male1);
            male2Image = (ImageView) rootView.findViewById(R.id.male2);
            male3Image = (ImageView) rootView.findViewById(R.id.male3);
            female1Image = (ImageView) rootView.findViewById(R.id.female1);
            female2Image = (ImageView) rootView.findViewById(R.id.female2);
            female3Image = (ImageView) rootView.findViewById(R.id.female3);
            male4Image = (ImageView) rootView.findViewById(R.id.male4);
            female5Image = (ImageView) rootView.findViewById(R.id.female5);
            female4Image = (ImageView) rootView.findViewById(R.id.female4);

            male1Image.setOnClickListener(this);
            male2Image.setOnClickListener(this);
            male3Image.setOnClickListener(this);
            male4Image.setOnClickListener(this);
            female2Image.setOnClickListener(this);
            female1Image.setOnClickListener(this);
            female3Image.setOnClickListener(this);
            female4Image.setOnClickListener(this);
            female5Image.setOnClickListener(this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server to send a new OTP for this email and phone, with type 3. A status 1 reply
     * replaces verHash, starts the resend countdown and, when popupMessage is not empty, opens the
     * account-exists popup with it. Network errors only close the progress dialog.
     */
    public void requestOtp(final String popupMessage) {
        try {
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), getActivity());
            JSONObject data = new JSONObject();
            data.put("username", email + "," + phone);
            data.put("country_code", countryCode);
            data.put("country_id", countryId);
            data.put("email", email);
            data.put("type", 3);

            ApiJsonRequest requestOtp = new ApiJsonRequest(ApiUrls.resetSendOtpUrl, data, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject dates) {
                    try {
                        Log.e("OTP", "*************" + dates.toString());
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (dates.getInt("status") == 1) {
                            // The next type 2 submit sends this new hash together with the
                            // password the user enters.
                            verHash = dates.getString("ver_hash");
                            // showAccountExistsPopup, called next in this callback when a message
                            // is given, binds the countdown's views. CountDownTimer posts its
                            // first tick to the main thread, so that tick runs after the binding.
                            startOtpCountdown();
                            if (!popupMessage.equals("")) {
                                showAccountExistsPopup(popupMessage);
                            }
                        } else {
                            DialogHelper.getInstance().showMessageDialog(dates.getString("message"),
                                    getActivity(), "Error", 2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(requestOtp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the nine avatar images, Save and the Google signup button. An avatar tap sets the
     * profile image, hides the overlay, resets UserSignupFlow.overlayShown to 0, stores the avatar
     * name, hides any error and sends an analytics event.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.male1:
                userProfileImage.setImageResource(R.drawable.m1);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "m1";
                phoneErrorLayout.setVisibility(View.GONE);
                trackEvent("Avatar_Selected");
                break;
            case R.id.female1:
                userProfileImage.setImageResource(R.drawable.f1);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "f1";
                trackEvent("Avatar_Selected");
                phoneErrorLayout.setVisibility(View.GONE);
                break;
            case R.id.male2:
                userProfileImage.setImageResource(R.drawable.m2);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "m2";
                phoneErrorLayout.setVisibility(View.GONE);
                trackEvent("Avatar_Selected");
                break;
            case R.id.female2:
                userProfileImage.setImageResource(R.drawable.f2);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                trackEvent("Avatar_Selected");
                avatarName = "f2";
                phoneErrorLayout.setVisibility(View.GONE);
                break;
            case R.id.female3:
                userProfileImage.setImageResource(R.drawable.f3);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "f3";
                phoneErrorLayout.setVisibility(View.GONE);
                trackEvent("Avatar_Selected");
                break;
            case R.id.male3:
                userProfileImage.setImageResource(R.drawable.m3);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                phoneErrorLayout.setVisibility(View.GONE);
                trackEvent("Avatar_Selected");
                avatarName = "m3";
                break;
            case R.id.male4:
                userProfileImage.setImageResource(R.drawable.m4);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "m4";
                phoneErrorLayout.setVisibility(View.GONE);
                trackEvent("Avatar_Selected");
                break;
            case R.id.female4:
                userProfileImage.setImageResource(R.drawable.f4);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "f4";
                phoneErrorLayout.setVisibility(View.GONE);
                trackEvent("Avatar_Selected");
                break;
            case R.id.female5:
                userProfileImage.setImageResource(R.drawable.f5);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "f5";
                phoneErrorLayout.setVisibility(View.GONE);
                trackEvent("Avatar_Selected");
                break;


            // The checks run in order and stop at the first failure: empty name, email not
            // matching Patterns.EMAIL_ADDRESS after trimming, no code while referral is on, terms
            // not accepted, no avatar. For example, a valid name and email with the terms
            // unchecked shows NO_TERMS_CONDITION.
            case R.id.saveProfile:
                if (nameEditText.getText().toString().equals("")) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.ERROR_FIRST_NAME);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches()) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.ERROR_MAIL);
                } else if (referralEnabled && promoEditText.getText().toString().equals("")) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_REFERAL_CODE);
                } else if (!termsAccepted) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_TERMS_CONDITION);
                } else if (avatarName.equals("")) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please select your avatar.");
                    trackEvent("Avtar_Not_Selected");
                } else {
                    phoneErrorLayout.setVisibility(View.GONE);

                    // Copied now because submitProfile reads these fields, not the text boxes.
                    email = emailEditText.getText().toString();
                    fullName = nameEditText.getText().toString();
                    // The first valid Save asks for name confirmation. Proceed in that popup
                    // submits; Edit sets nameConfirmed, so the next valid Save submits here.
                    if (!nameConfirmed) {
                        showNameConfirmPopup("Please ensure your FULL NAME matches your valid Govt. ID that would be required to claim your winnings.", "Confirm", "Edit");
                    } else {
                        submitProfile(1);
                    }
                }
                break;
            // Google signup skips the name and email checks, since onActivityResult takes those
            // from the account, and it checks the avatar first.
            case R.id.googleSignup:
                if (avatarName.equals("")) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please select your avatar.");
                    trackEvent("Avtar_Not_Selected");
                } else if (referralEnabled && promoEditText.getText().toString().equals("")) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_REFERAL_CODE);
                } else if (!termsAccepted) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_TERMS_CONDITION);
                } else {

                    phoneErrorLayout.setVisibility(View.GONE);
                    // Leads to Google sign-in once GET_ACCOUNTS is granted.
                    checkAccountPermission();

                }
                break;
        }
    }

    /**
     * Binds the views, wires the listeners, registers with EventState and picks a random default
     * avatar. It then builds the Google client and starts loading the terms. The client must be
     * built here because onStart connects it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_profile,
                container, false);

        saveProfileText = (TextView) rootView.findViewById(R.id.saveProfile);
        referralCheckbox = (ImageView) rootView.findViewById(R.id.havePromo);
        promoEditText = (EditText) rootView.findViewById(R.id.promoEditText);
        emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        phoneErrorLayoutTnc = (RelativeLayout) rootView.findViewById(R.id.phoneErrorLayout_tnc);
        createProfileLayout = (LinearLayout) rootView.findViewById(R.id.createProfileLayout);
        errorTextTnc = (TextView) rootView.findViewById(R.id.errorText_tnc);
        tncErrorText = (TextView) rootView.findViewById(R.id.tncerrorText);
        termsText = (TextView) rootView.findViewById(R.id.tv_terms_conditions);
        nameEditText = (EditText) rootView.findViewById(R.id.nameEditText);
        passIcon = (ImageView) rootView.findViewById(R.id.passIcon);
        phoneErrorLayout = (RelativeLayout) rootView.findViewById(R.id.phoneErrorLayout);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        closePhoneErrorPopup = (ImageView) rootView.findViewById(R.id.closePhoneErrorPopup);
        noNetworkLayoutTnc = (LinearLayout) rootView.findViewById(R.id.noNetworkLayoutTNC);
        termsCheckbox = (ImageView) rootView.findViewById(R.id.img_terms_condition);
        retryNetworkText = (TextView) rootView.findViewById(R.id.retryNetworkCall);
        termsPageLayout = (RelativeLayout)rootView.findViewById(R.id.layout_terms_condition_page);
        avatarLayout = (FrameLayout) rootView.findViewById(R.id.avatarLayout);
        userProfileImage = (RoundedImage) rootView.findViewById(R.id.userProfileImage);
        accountHeader = (TextView) rootView.findViewById(R.id.accountHeader);
        privacyPolicyText = (TextView) rootView.findViewById(R.id.tv_privacy_policy);
        googleSignupLayout = (LinearLayout) rootView.findViewById(R.id.googleSignup);

        firebaseAuth = FirebaseAuth.getInstance();

        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overlayShown is a static flag on UserSignupFlow: 1 while the avatar overlay is
                // open, and back to 0 when an avatar is picked.
                avatarLayout.setVisibility(View.VISIBLE);
                UserSignupFlow.overlayShown = 1;
            }
        });

        accountHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarLayout.setVisibility(View.VISIBLE);
                UserSignupFlow.overlayShown = 1;
            }
        });
        // Setting any click listener, even null, makes the overlay clickable. Taps on it are then
        // consumed instead of reaching the form beneath.
        avatarLayout.setOnClickListener(null);

        // Registered for the view's lifetime; onDestroyView removes it.
        EventState.getInstance().addObserver(this);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        retryNetworkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    noNetworkLayoutTnc.setVisibility(View.GONE);
                    noNetworkLayoutTnc.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));
                    // Retries the last request by invoking the activity method named in EventState
                    Method method = CreateProfileFragment.this.getClass().getDeclaredMethod(EventState.getInstance().getData(), View.class);
                    // setAccessible is needed because saveProfileRequest is private. An unknown or
                    // null name only prints the exception.
                    method.setAccessible(true);
                    // Both possible targets receive the fragment's current root view, and neither
                    // uses it.
                    method.invoke(CreateProfileFragment.this, getView());
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        });

        termsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles termsAccepted and the checkbox image. Accepting also hides the inline
                // error.
                if (!termsAccepted) {
                    termsCheckbox.setImageResource(R.drawable.checkbox_square_selected);
                    termsAccepted = true;
                    phoneErrorLayout.setVisibility(View.GONE);
                } else {
                    termsCheckbox.setImageResource(R.drawable.checkbox_square);
                    termsAccepted = false;
                }
            }
        });

        // beforeTextChanged sees the text before the edit, so the error hides only if the field
        // already had text. Typing the first character into an empty field leaves the error shown;
        // the second character hides it.
        promoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (s.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule as the code field: the error hides on edits to a name that already had text.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (s.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (s.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Turning the referral option off also empties the code field, since submitProfile always
        // sends its text.
        referralCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!referralEnabled) {
                    referralCheckbox.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                    referralEnabled = true;
                    promoEditText.setVisibility(View.VISIBLE);
                    phoneErrorLayout.setVisibility(View.GONE);
                } else {
                    phoneErrorLayout.setVisibility(View.GONE);
                    referralCheckbox.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_unchecked));
                    referralEnabled = false;
                    promoEditText.setVisibility(View.GONE);
                    promoEditText.setText("");
                }
            }
        });

        // Both buttons go to onClick, which tells them apart by view id.
        saveProfileText.setOnClickListener(this);
        googleSignupLayout.setOnClickListener(this);
        closePhoneErrorPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });

        // randomInt(6) returns 0 to 5. For example, 3 gives a3, and 0 falls through to the last
        // branch and gives a6. From here on avatarName is always a1 to a6 or a picked avatar, so
        // the empty-avatar checks do not fail.
        int rand = randomInt(6);

        if (rand == 1) {
            userProfileImage.setImageResource(R.drawable.a1);
            avatarName = "a1";

        } else if (rand == 2) {
            userProfileImage.setImageResource(R.drawable.a2);
            avatarName = "a2";

        } else if (rand == 3) {
            userProfileImage.setImageResource(R.drawable.a3);
            avatarName = "a3";

        } else if (rand == 4) {
            userProfileImage.setImageResource(R.drawable.a4);
            avatarName = "a4";

        } else if (rand == 5) {
            userProfileImage.setImageResource(R.drawable.a5);
            avatarName = "a5";

        } else if (rand == 6) {
            userProfileImage.setImageResource(R.drawable.a6);
            avatarName = "a6";

        } else {
            userProfileImage.setImageResource(R.drawable.a6);
            avatarName = "a6";

        }

        // Order matters: the avatar views get their listeners, the Google client exists before
        // onStart connects it, and loading the terms sets the first retry target.
        bindAvatarViews(rootView);
        buildGoogleClient();
        loadTermsAndConditions(rootView);

        RentanoUtils.setStatusBarColor(getActivity(),android.R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(getActivity(),true);

        return rootView;
    }

    /**
     * Creates a new Random on each call and returns a value from 0 inclusive to max exclusive. It
     * throws for a max of 0 or less.
     */
    public int randomInt(int max) {
        Random rand = new Random();
        return rand.nextInt(max);
    }

    /**
     * If granted, this starts sign-in. If not, it shows the rationale popup when the system asks
     * for one, and otherwise requests GET_ACCOUNTS with code 1 directly.
     * Activity.checkSelfPermission needs API 23, and any exception is swallowed without a message.
     */
    public void checkAccountPermission() {
        try {
            int hasAccountsPermission = getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
            if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {

                if (getActivity().shouldShowRequestPermissionRationale(
                        Manifest.permission.GET_ACCOUNTS)) {
                    showPermissionPopup("This permission is to pre-populate your email id, otherwise you have to input manually.Do you want to give access? ", getActivity(), "Request Permission");

                } else {
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);

                }
            } else {
                startGoogleSignIn();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Sends one event name to four analytics sinks in turn. They share one try, so an exception in
     * one skips the sinks after it.
     */
    public void trackEvent(String evtName) {
        try {

            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getActivity()).event.push(evtName);
            com.facebook.appevents.AppEventsLogger.newLogger(getActivity()).logEvent(evtName);
            FirebaseAnalytics.getInstance(getActivity()).logEvent(evtName, null);
            AnalyticsTracker.getInstance(getActivity(), ApiUrls.organicLabel).logEvent(evtName, ApiUrls.playerEventsUrl);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {

            if (requestCode == 1) {
                // On a grant, sign-in starts. Otherwise the rationale popup is shown when due.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startGoogleSignIn();
                } else if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                    showPermissionPopup("This permission is to pre-populate your email id, otherwise you have to input manually.Do you want to give access? ", getActivity(), "Request Permission");
                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Handles only the sign-in result. Email and display name come from the account, and type 1 is
     * submitted at once, without the name confirmation popup. A failed or cancelled sign-in is
     * only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            com.google.android.gms.tasks.Task<GoogleSignInAccount> googleSignInAccountTask = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed.
                GoogleSignInAccount account = googleSignInAccountTask.getResult(ApiException.class);
                email = account.getEmail();
                fullName = account.getDisplayName();
                submitProfile(1);
            } catch (ApiException e) {
                Log.w("MainActivity", "Google sign in failed", e);
            }
        }
    }

    /**
     * Connects the Google client, then starts a Branch session with the launching intent's data to
     * look for a referral link.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
        io.branch.referral.Branch.getInstance().initSession(new io.branch.referral.Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject universalObject, LinkProperties linkProperties, io.branch.referral.BranchError branchError) {
                if (branchError == null) {
                    // A canonical identifier such as "referal/ABC123" splits into the type
                    // "referal" and the code "ABC123". The box is then checked, the code filled in
                    // and the welcome popup shown. "referal" alone has one part and is skipped,
                    // but deepLinkPending is still cleared.
                    if (universalObject != null && deepLinkPending && !universalObject.getCanonicalIdentifier().equals("")) {
                        String[] identifierParts = universalObject.getCanonicalIdentifier().split("/");
                        String linkType = identifierParts[0];
                        String referralCode = identifierParts.length > 1 ? identifierParts[1] : "";
                        if (linkType.equals("referal") && identifierParts.length > 1) {
                            referralCheckbox.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                            referralEnabled = true;
                            promoEditText.setVisibility(View.VISIBLE);
                            promoEditText.setText(referralCode);
                            showReferralPopup(getActivity(), "Welcome", "OK", universalObject);
                        }
                        deepLinkPending = false;
                    }
                } else {
                    Log.i("MyApp", branchError.getMessage());
                }
            }
        }, getActivity().getIntent().getData(), getActivity());
    }

    /**
     * Stops auto-management and disconnects only when connected; the next onStart connects again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.stopAutoManage(getActivity());
                googleApiClient.disconnect();
            }
        }
    }

    /**
     * Removes the observer so EventState stops calling into this view, and drops the static
     * overlay reference.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventState.getInstance().deleteObserver(this);
        avatarLayout = null;
    }

    /**
     * When EventState reports ready, the flag is reset at once, so one signal shows the layout
     * once. notifyObservers calls on the notifying thread, so the view change is posted to the UI
     * thread, and a detached fragment skips it.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (observable instanceof EventState) {

            if (EventState.getInstance().isReady()) {
                EventState.getInstance().setReady(false);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the no-network layout, whose retry text reruns the method
                            // named in EventState.
                            noNetworkLayoutTnc.setVisibility(View.VISIBLE);
                            noNetworkLayoutTnc.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                        }
                    });
                }
            }
        }
    }
}
