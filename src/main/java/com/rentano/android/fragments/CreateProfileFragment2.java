/*
 * Completes a signup from a verified TrueProfile. It prefills name and email from the profile,
 * lets the user pick an avatar, tick the terms and optionally enter a referral code, then posts
 * all of it to the Truecaller account-creation endpoint. onCreateView wires the views, picks a
 * random default avatar and starts loadTnC; that call's success stores tncJson, which
 * submitProfile needs. A valid save passes through a name-confirmation dialog to submitProfile,
 * whose reply either logs in directly, fetches the profile through completeSignupLogin, or shows
 * an error. Each request records its method name in the shared EventState, and when EventState
 * signals a network failure, update shows a retry overlay whose button calls that method again by
 * reflection.
 */
package com.rentano.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.transition.Slide;
import android.support.v4.app.Fragment;
import android.support.v4.os.ConfigurationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.truecaller.android.sdk.TrueProfile;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the avatar images and the save button, as the Google API
 * connection callbacks, and as an Observer of EventState, registered in onCreateView and removed
 * in onDestroyView.
 */
public class CreateProfileFragment2 extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, Observer{

    RoundedImage userProfileImage;
    ImageView passIcon,closePhoneErrorButton,havePromoIcon;
    LinearLayout createProfileLayout,googleSignupLayout;
    RelativeLayout tncPhoneErrorLayout, phoneErrorLayout, termsConditionLayout;
    TextView errorText,accountHeader,tncPhoneErrorText,retryNetworkButton;
    TextView tncErrorText,saveProfileButton,privacyPolicyText ;
    TextView termsConditionsText;
    ImageView termsConditionImage;
    EditText promoEditText,emailEditText;
    EditText nameEditText;
    LinearLayout noNetworkLayout;
    /**
     * Holds the whole successful terms response. It stays null until loadTnC succeeds, and its
     * mhtncmas_id is sent as tnc_id.
     */
    JSONObject tncJson = null;
    ImageView maleAvatar1,maleAvatar2,maleAvatar3,maleAvatar4;
    ImageView femaleAvatar2, femaleAvatar1, femaleAvatar3,femaleAvatar4,femaleAvatar5;
    /**
     * Static, so every instance of this class shares it. It points at the avatar overlay of the
     * current view and is cleared in onDestroyView.
     */
    public static FrameLayout avatarLayout;
    boolean promoChecked = false; boolean signupInProgress = false; boolean termsAccepted = false;
    boolean loginInProgress = false;boolean branchLinkPending = true;
    String termsHtml = "<font color=#1b272f>I agree to rentano</font> <font color=#903aff>Terms and Conditions</font>";
    boolean requestBusy = false;
    /**
     * Name of the chosen avatar drawable, sent as the avatar field. onCreateView always sets a
     * non-empty default, and avatar clicks replace it.
     */
    String avatarName = "";

    /**
     * Verified profile and its hash, passed to the two-argument constructor. onCreateView,
     * buildTrueProfileJson and submitProfile read them.
     */
    TrueProfile trueProfile;
    String verificationHash;
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    final int googleSignInRequestCode = 200;
    /**
     * Request code handed to the Play services error dialog in onConnectionFailed.
     */
    final int googleErrorRequestCode = 100;
    /**
     * Values sent as email and full_name. They are set from the text fields on a valid save, or
     * from the Google account in onActivityResult.
     */
    String fullName,email;
    /**
     * Once true, a valid save skips the name-confirmation dialog. Only the dialog's cancel-side
     * button sets it.
     */
    boolean nameConfirmed = false;

    public CreateProfileFragment2() {
        // Required empty public constructor
    }

    /**
     * Keeps the profile and hash only in fields, not in the fragment's arguments bundle.
     */
    @SuppressLint("ValidFragment")
    public CreateProfileFragment2(TrueProfile trueProfile, String verificationHash) {
        this.trueProfile = trueProfile;
        this.verificationHash = verificationHash;
    }

    /**
     * Copies every TrueProfile field into the object sent as true_profile. org.json removes a key
     * whose value is null, so absent profile fields are left out. If a put throws, the trace is
     * printed and the object built so far is returned.
     */
    public JSONObject buildTrueProfileJson()
    {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("avatarUrl",trueProfile.avatarUrl);  jsonObject.put("city ",trueProfile.city);
            jsonObject.put("companyName",trueProfile.companyName);jsonObject.put("countryCode",trueProfile.countryCode);
            jsonObject.put("email",trueProfile.email);             jsonObject.put("facebookId",trueProfile.facebookId);
            jsonObject.put("firstName",trueProfile.firstName);     jsonObject.put("gender",trueProfile.gender);
            jsonObject.put("isAmbassador",trueProfile.isAmbassador);jsonObject.put("isSimChanged",trueProfile.isSimChanged);
            jsonObject.put("isTrueName",trueProfile.isTrueName);    jsonObject.put("jobTitle",trueProfile.jobTitle);
            jsonObject.put("lastName",trueProfile.lastName);        jsonObject.put("payload",trueProfile.payload);
            jsonObject.put("phoneNumber",trueProfile.phoneNumber);  jsonObject.put("requestNonce",trueProfile.requestNonce);
            jsonObject.put("signature",trueProfile.signature);      jsonObject.put("signatureAlgorithm",trueProfile.signatureAlgorithm);
            jsonObject.put("street",trueProfile.street);            jsonObject.put("twitterId",trueProfile.twitterId);
            jsonObject.put("url",trueProfile.url);                  jsonObject.put("verificationMode",trueProfile.verificationMode);
            jsonObject.put("verificationTimestamp",trueProfile.verificationTimestamp);
            jsonObject.put("zipcode",trueProfile.zipcode);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onConnected(Bundle bundle)
    {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Shows the referral welcome dialog, built from the custom metadata of the Branch link. While
     * it is open the host activity window is not touchable. The OK button clears that flag,
     * dismisses the dialog and resets the first-time-winner preference.
     */
    public void showReferralPopup(final Activity activity, String title, String okText, BranchUniversalObject branchUniversal) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View viewPopup = layoutInflater.inflate(R.layout.layout_refral_popup, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewPopup);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Set before the dialog is shown so touches cannot reach the activity behind it. Only the
        // OK handler below removes this flag.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        TextView popupMessageText = dialog.findViewById(R.id.dlgMessage);
        // userName and referalCode are joined into the message as they come, so a missing key
        // shows as the word null in the text.
        String imgPath = (String) branchUniversal.getContentMetadata().getCustomMetadata().get("userImage");
        popupMessageText.setText("You were referred by "+branchUniversal.getContentMetadata().getCustomMetadata().get("userName")+"."+" Please use "+branchUniversal.getContentMetadata().getCustomMetadata().get("referalCode")+" to unlock awesome rewards.");

        TextView popupTittle = viewPopup.findViewById(R.id.dlgTitle);
        popupTittle.setText(title);

        ImageView imageView = viewPopup.findViewById(R.id.dlgIcon);



        // A value containing http is loaded as a remote, blurred image. Any other value is looked
        // up as a drawable name in this package.
        if (imgPath.contains("http"))

        {
            RentanoUtils.loadBlurredImage(imageView, imgPath, getActivity());
        }
        else
        {
            int resID = activity.getResources().getIdentifier(imgPath, "drawable",
                    activity.getPackageName());
            // getIdentifier returns 0 when no drawable has that name; the icon then keeps its
            // layout default.
            if (resID != 0)
            {
                Drawable drawable = activity.getResources().getDrawable(resID);
                imageView.setImageDrawable(drawable);
            }
        }

        TextView closePopup = viewPopup.findViewById(R.id.dlgButtonText);
        closePopup.setText(okText);

        LinearLayout layout =viewPopup.findViewById(R.id.dlgButton);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.dismiss();
                AppPreferences.getInstance().setFirstTimeWinner(false);
            }
        });
        // Returning true for the release of the back key stops the dialog from cancelling itself.
        // Back therefore leaves both the dialog and the window flag in place, while every other
        // key falls through to the default handling.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                boolean isKeyHandled;
                // Only the release of the back key is consumed
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    isKeyHandled = true;
                } else {
                    Log.e("dialog false", "************************");
                    isKeyHandled = false;
                }
                return isKeyHandled;
            }
        });

        dialog.setCancelable(true);
        // Outside touches are ignored too, so the OK button is the one shown way to close this
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Finds the nine avatar images in the overlay and routes their clicks to onClick. If an id is
     * missing from the layout, the lookup gives null, the listener call throws, and the images
     * after it in the list get no listener.
     */
    public void initAvatarViews(View view)
    {
        try
        {

            maleAvatar1 = view.findViewById(R.id.male1);
            maleAvatar2 = view.findViewById(R.id.male2);
            maleAvatar3 = view.findViewById(R.id.male3);
            femaleAvatar1 = view.findViewById(R.id.female1);
            femaleAvatar2 = view.findViewById(R.id.female2);
            femaleAvatar3 = view.findViewById(R.id.female3);
            maleAvatar4 = view.findViewById(R.id.male4);
            femaleAvatar5 = view.findViewById(R.id.female5);
            femaleAvatar4 = view.findViewById(R.id.female4);


            maleAvatar1.setOnClickListener(this);
            maleAvatar2.setOnClickListener(this);
            maleAvatar3.setOnClickListener(this);
            maleAvatar4.setOnClickListener(this);
            femaleAvatar2.setOnClickListener(this);
            femaleAvatar1.setOnClickListener(this);
            femaleAvatar3.setOnClickListener(this);
            femaleAvatar4.setOnClickListener(this);
            femaleAvatar5.setOnClickListener(this);

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the failure and shows the Play services resolution dialog for its error code.
     * getErrorDialog returns null when no dialog applies, and then nothing is shown.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("connection","msg: "+connectionResult.getErrorMessage());
        Dialog errorDialog = com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .getErrorDialog(getActivity(), connectionResult.getErrorCode(), googleErrorRequestCode);
        if (errorDialog != null) {
            errorDialog.show();
        }
    }

    /**
     * Sends one event name, without parameters, to four analytics services in turn. They share one
     * try block, so an exception in one skips the services after it and is only printed.
     */
    public void trackEvent(String s) {
        try {

            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getActivity()).event.push(s);
            com.facebook.appevents.AppEventsLogger.newLogger(getActivity()).logEvent(s);
            FirebaseAnalytics.getInstance(getActivity()).logEvent(s, null);

            AnalyticsTracker.getInstance(getActivity(), ApiUrls.organicLabel).trackEvent(s, ApiUrls.playerEventsUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message dialog whose title is green for status 1 and red for any other value. Its OK
     * button finishes the given activity and opens ActivityLogin. Closing it with back or an
     * outside touch just dismisses it, with no navigation.
     */
    public void showMessagePopup(String msgText, final Activity context, String title, final int status) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View viewPopup = layoutInflater.inflate(R.layout.popup_message_layout, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewPopup);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView popupMessageText = dialog.findViewById(R.id.popupMessageText);
        popupMessageText.setText(msgText);
        TextView popupTittle = viewPopup.findViewById(R.id.popupTittle);
        popupTittle.setText(title);
        if (status == 1)
            popupTittle.setTextColor(Color.parseColor("#16d358"));
        else
            popupTittle.setTextColor(Color.parseColor("#ff8585"));

        TextView closePopup = dialog.findViewById(R.id.popupOk);
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                Intent intent = new Intent(getActivity(), ActivityLogin.class);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Asks the user to confirm the full name before submitting. The OK button submits with type 1.
     * The cancel button only sets nameConfirmed, so the next valid save submits at once. The title
     * is fixed; only the message and button labels come from the arguments.
     */
    public void showConfirmPopup(String msgText, String okText, String cancelText) {
        Log.e("showLogoutPopup", "********************");
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View viewPopup = layoutInflater.inflate(R.layout.popup_message_layout_one, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewPopup);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView popupMessageText = dialog.findViewById(R.id.popupMessageText);
        TextView popupTittle = viewPopup.findViewById(R.id.popupTittle);
        popupTittle.setText("Confirm your name");
        popupMessageText.setText(msgText);
        TextView closePopup = dialog.findViewById(R.id.popupOk);
        closePopup.setText(okText);
        TextView cancelPopup = dialog.findViewById(R.id.popupCancel);
        cancelPopup.setText(cancelText);
        cancelPopup.setVisibility(View.VISIBLE);
        cancelPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                nameConfirmed = true;
            }
        });
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitProfile(1);
            }
        });
        // Same back-key handling as the referral dialog: the release is consumed so back does not
        // dismiss it. With outside touches ignored as well, one of the two buttons must close it.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                boolean isKeyHandled;
                // Only the release of the back key is consumed
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                    isKeyHandled = true;
                } else {
                    Log.e("dialog false", "************************");
                    isKeyHandled = false;
                }
                return isKeyHandled;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Fetches the profile after an account-type-1 signup. On status 1 it stores the customer data,
     * resets the cached Vault, Profile, PurchaseTickets and Lobby sections, opens
     * HamburgerActivity and records signup events. Other statuses change nothing on screen; a
     * network error shows an error message.
     */
    public void completeSignupLogin()
    {
        try
        {
            // Called right after submitProfile has stored the session token, customer token and
            // login status. It is sent with no request body.
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.getProfileUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                // Only status 1 changes anything. Other statuses return silently
                                // and leave the user on this screen; submitProfile has already
                                // closed the progress dialog.
                                if (response.getInt("status") == 1)

                                {
                                    // The full response is cached as customer data, and the four
                                    // section values are reset to empty strings, replacing
                                    // anything saved for them earlier.
                                    AppPreferences.getInstance().setCustomerData(response.toString());
                                    AppPreferences.getInstance().saveSectionValue("Vault", "");
                                    AppPreferences.getInstance().saveSectionValue("Profile", "");
                                    AppPreferences.getInstance().saveSectionValue("PurchaseTickets", "");
                                    AppPreferences.getInstance().saveSectionValue("Lobby", "");
                                    // The host activity is finished after HamburgerActivity is
                                    // started, so back does not lead to the signup screen.
                                    Intent intent = new Intent(getActivity(), HamburgerActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                    UserState.getInstance().notifyMessageChanged();
                                    RentanoUtils.sendPushRegistration(getActivity());
                                    trackEvent("Signup_Truecaller");
                                    trackEvent("Account_Created_Successfully");

                                    // The referral event follows the checkbox state, not whether
                                    // the server accepted a code.
                                    if(promoChecked)
                                        trackEvent("Signup_Using_Referral");
                                }
                            }
                            catch (Exception ex)
                            {
                                // A response without an int status, or any failure in the steps
                                // above, is only printed; the user sees no message.
                                ex.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The fragment may be detached by the time the error arrives, so the
                            // dialog is shown only while an activity is attached.
                            if (getActivity() != null)
                                DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", getActivity(), getString(R.string.POPUP_ERROR), 2);
                        }
                    });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
        }
        catch (Exception ex)
        {
            DialogHelper.getInstance().showMessageDialog(ex.getMessage(), getActivity(),getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Builds the signup body from the fields, the text inputs and the TrueProfile, and posts it to
     * the Truecaller account-creation URL. userType is sent as type, and every caller shown passes
     * 1. A progress dialog opens first and is closed on each path: the response, the error
     * listener and the catch below.
     */
    public void submitProfile(int userType)
    {
        try
        {
            Log.e("AvatarName","*******************"+avatarName);
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email",email);
            // Every occurrence of +91 is removed. For example, +919876543210 is sent as
            // 9876543210, and a number without +91 is sent unchanged.
            jsonObject.put("mobile_number",trueProfile.phoneNumber.replace("+91",""));
            jsonObject.put("country_code",trueProfile.countryCode);
            // Sent even when the referral box is unchecked. Unchecking the box empties the field,
            // so in that case an empty string goes out.
            jsonObject.put("referral_code", promoEditText.getText().toString());
            // tncJson is set only by a successful loadTnC response. Until then this line throws,
            // the outer catch closes the progress dialog and shows an error, and no request is sent.
            jsonObject.put("tnc_id", tncJson.getString("mhtncmas_id"));
            jsonObject.put("age_confirmation_flag","1");
            jsonObject.put("type",userType);
            jsonObject.put("full_name",fullName);
            jsonObject.put("avatar",avatarName);
            jsonObject.put("true_profile",buildTrueProfileJson());
            jsonObject.put("ver_hash",verificationHash);
            // Display name, in the default locale, of the first system locale, for example
            // English.
            jsonObject.put("user_phone_language",ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getDisplayLanguage());
            // The email field text, a comma, then the phone number with its prefix kept, unlike
            // mobile_number above.
            jsonObject.put("username",emailEditText.getText().toString()+","+trueProfile.phoneNumber);
            jsonObject.put("app_key", RentanoUtils.getAppSignatureHash(getActivity()));
            jsonObject.put("source", ApiUrls.organicLabel);
            jsonObject.put("signup", "manual");


            ApiJsonRequest request = new  ApiJsonRequest(ApiUrls.createAccountTruecallerUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject)
                        {

                            try {

                                // Closed before parsing, so it goes away even when a key below is
                                // missing and the catch only prints.
                                DialogHelper.getInstance().dismissProgressDialog();
                                if(jsonObject.getInt("status") == 1)
                                {
                                    // Any status-1 reply clears the first-flow preference,
                                    // including those whose account_created code reports an error.
                                    AppPreferences.getInstance().setUserFirstFlow(false);
                                    // Account type 1 needs the profile fetched before moving on,
                                    // so completeSignupLogin does the navigation. The next if
                                    // carries its own else chain, so this case also runs through
                                    // those checks, and none of them match 1.
                                    if(jsonObject.getInt("account_created") == 1 && jsonObject.getInt("account_type")==1)
                                    {
                                        AppPreferences.getInstance().setSessionToken(jsonObject.getString("session_token"));
                                        AppPreferences.getInstance().setCustomerToken(jsonObject.getString("customer_token"));
                                        AppPreferences.getInstance().setLoginStatus(true);
                                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_left_in,R.anim.trans_left_out,
                                                R.anim.trans_right_in,R.anim.trans_right_out);


                                        completeSignupLogin();
                                    }

                                    // Account type 2 skips the profile fetch and opens
                                    // HamburgerActivity straight away.
                                    if(jsonObject.getInt("account_created") == 1 && jsonObject.getInt("account_type")==2)
                                    {
                                        AppPreferences.getInstance().setSessionToken(jsonObject.getString("session_token"));
                                        AppPreferences.getInstance().setCustomerToken(jsonObject.getString("customer_token"));
                                        AppPreferences.getInstance().setLoginStatus(true);
                                        Intent intent = new Intent(getActivity(), HamburgerActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                        UserState.getInstance().notifyMessageChanged();
                                    }
                                    else
                                        if(jsonObject.getInt("account_created") == 2)
                                        {
                                            phoneErrorLayout.setVisibility(View.VISIBLE);
                                            errorText.setText(jsonObject.getString("message"));

                                        }
                                        else if(jsonObject.getInt("account_created") == 3)
                                        {

                                        }
                                        else if(jsonObject.getInt("account_created") == 4)
                                        {
                                            phoneErrorLayout.setVisibility(View.VISIBLE);
                                            errorText.setText(jsonObject.getString("message"));

                                        }
                                        else if(jsonObject.getInt("account_created") == 5)
                                        {
                                            DialogHelper.getInstance().showMessageDialog(jsonObject.getString("message"),
                                                    getActivity(),getResources().getString(R.string.POPUP_ERROR),2);
                                        }
                                        else if(jsonObject.getInt("account_created") == 6)
                                        {
                                            showMessagePopup(jsonObject.getString("message"),getActivity(),getResources().
                                                    getString(R.string.POPUP_ERROR), 2);
                                        }

                                }
                                else
                                {
                                    // A status other than 1 shows the server message, and no
                                    // account state is stored.
                                    DialogHelper.getInstance().showMessageDialog(jsonObject.getString("message"),
                                            getActivity(),getResources().getString(R.string.POPUP_ERROR),2);
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Closes the progress dialog and logs; the user sees no message here. The
                // no-network overlay appears only if EventState reports the failure through
                // update.
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    Log.d("ERROR",String.valueOf(error.getMessage()));
                }
            });
            // 20000 ms timeout and 0 retries, so the create request is sent once and a timeout
            // goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
            // Records the retry target after queueing, so the retry button calls
            // saveProfileRequest, which repeats submitProfile(1). An exception earlier in the try
            // leaves the previously recorded name in place.
            EventState.getInstance().setData("saveProfileRequest");

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            DialogHelper.getInstance().dismissProgressDialog();
            DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", getActivity(), getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Target of the reflective retry. Its name matches the string recorded in submitProfile, and
     * it takes one View as the lookup requires; the view itself is ignored.
     */
    private void saveProfileRequest(View view)
    {
        submitProfile(1);
    }

    /**
     * Fetches the terms for the saved language, with the language appended directly to the URL. On
     * status 1 it stores the response in tncJson and makes the terms and privacy texts open
     * ActivityTnC with their links; until then those texts get no click action here. Its name is
     * recorded for the retry button, and it takes a View so reflection can call it.
     */
    public void loadTnC(View view)
    {
        try
        {
            DialogHelper.getInstance().showProgressDialog("Please wait...",getActivity());
            ApiJsonRequest request = new ApiJsonRequest(ApiUrls.tncUrl + AppPreferences.getInstance().getLanguage(),
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    Log.e("Response tnc", "****************************" + response.toString());
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        if (response.getInt("status") == 1) {
                            tncJson = response;
                            // Both listeners capture this response, so later clicks read their
                            // links from the same reply that set tncJson.
                            termsConditionsText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        Intent intent = new Intent(getActivity(), ActivityTnC.class);
                                        intent.putExtra("loadUrl",response.getString("tncurl_link"));
                                        intent.putExtra("mhtncmas_id",response.getInt("mhtncmas_id"));
                                        intent.putExtra("isButtonVisible",0);
                                        startActivity(intent);
                                    }catch (JSONException ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            privacyPolicyText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(getActivity(), ActivityTnC.class);
                                        intent.putExtra("loadUrl",response.getString("ppurl_link"));
                                        intent.putExtra("mhtncmas_id",response.getInt("mhtncmas_id"));
                                        intent.putExtra("isButtonVisible",0);
                                        startActivity(intent);
                                    }catch (JSONException ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), getActivity().getResources().getString(R.string.ERROR), 2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only closes the progress dialog; the retry overlay comes from EventState
                    // through update.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
            EventState.getInstance().setData("loadTnC");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a value from 0 to size minus 1, using a new Random on each call. A size of 0 or less
     * makes nextInt throw IllegalArgumentException.
     */
    public int randomIndex(int size)
    {
        Random rand = new Random();
        return rand.nextInt(size);
    }

    /**
     * Acts only on the Google sign-in request code. getResult throws ApiException when sign-in
     * failed or was cancelled; that is logged and nothing is submitted. On success, the account's
     * email and display name replace the current values and type 1 is submitted, without the field
     * checks or name confirmation that the save button applies.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                email = account.getEmail();
                fullName = account.getDisplayName();
                submitProfile(1);

            } catch (ApiException e) {
                Log.w("MainActivity", "Google sign in failed", e);
            }
        }
    }

    /**
     * Dispatches by view id: the nine avatar images, the save button and the Google signup layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each avatar case shows its drawable, hides the overlay, resets the shared
            // overlayShown flag to 0, hides the error row, stores the avatar name and sends
            // Avatar_Selected.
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
                avatarName = "f2";
                trackEvent("Avatar_Selected");
                phoneErrorLayout.setVisibility(View.GONE);
                break;


            case R.id.female3:
                userProfileImage.setImageResource(R.drawable.f3);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "f3";
                trackEvent("Avatar_Selected");
                phoneErrorLayout.setVisibility(View.GONE);
                break;

            case R.id.male3:
                userProfileImage.setImageResource(R.drawable.m3);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                phoneErrorLayout.setVisibility(View.GONE);
                avatarName = "m3";
                trackEvent("Avatar_Selected");
                break;

            case R.id.male4:
                userProfileImage.setImageResource(R.drawable.m4);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "m4";
                trackEvent("Avatar_Selected");
                phoneErrorLayout.setVisibility(View.GONE);
                break;

            case R.id.female4:
                userProfileImage.setImageResource(R.drawable.f4);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "f4";
                trackEvent("Avatar_Selected");
                phoneErrorLayout.setVisibility(View.GONE);
                break;


            case R.id.female5:
                userProfileImage.setImageResource(R.drawable.f5);
                avatarLayout.setVisibility(View.GONE);
                UserSignupFlow.overlayShown = 0;
                avatarName = "f5";
                trackEvent("Avatar_Selected");
                phoneErrorLayout.setVisibility(View.GONE);
                break;

            // Checks run in this order and only the first failure is shown: empty name, email not
            // matching the Android email pattern after trimming, referral box checked with an
            // empty code, terms not ticked, no avatar. For example, an empty name together with a
            // bad email shows only the name error.
            case R.id.saveProfile:
                if ( nameEditText.getText().toString().equals("") ) {
                  phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.ERROR_FIRST_NAME);
                }
                else if ( !Patterns.EMAIL_ADDRESS.matcher( emailEditText.getText().toString().trim()).matches() ) {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.ERROR_MAIL);
                }
                else if(promoChecked && promoEditText.getText().toString().equals(""))
                {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_REFERAL_CODE);

                }
                else if(!termsAccepted)
                {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_TERMS_CONDITION);

                }
                else if(avatarName.equals(""))
                {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please select your avatar.");
                    trackEvent("Avatar_Not_Selected");
                }
               else
                {
                    phoneErrorLayout.setVisibility(View.GONE);
                    email = emailEditText.getText().toString();
                    fullName = nameEditText.getText().toString();

                    // The first valid save asks for name confirmation, and that dialog's OK button
                    // submits, so a second tap is not needed.
                    if(!nameConfirmed)
                        showConfirmPopup("Please ensure your FULL NAME matches your valid Govt. ID that would be required to claim your winnings.","Confirm","Edit");
                    else
                        submitProfile(1);
                }

                break;

            // Runs the avatar, referral and terms checks in a different order from save, with no
            // name or email checks. On success it only hides the error row.
            case R.id.googleSignup:
                if(avatarName.equals(""))
                {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please select your avatar.");
                }
                else if(promoChecked && promoEditText.getText().toString().equals(""))
                {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_REFERAL_CODE);

                }
                else if(!termsAccepted)
                {
                    phoneErrorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.NO_TERMS_CONDITION);

                }
                else
                    phoneErrorLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Binds every view, fills name and email from the TrueProfile, wires the listeners, registers
     * with EventState, sets a random default avatar, and finally starts loadTnC. The Google signup
     * layout is hidden as soon as it is found.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_create_profile, container, false);
        saveProfileButton = rootView.findViewById(R.id.saveProfile);
        havePromoIcon = rootView.findViewById(R.id.havePromo);
        promoEditText = rootView.findViewById(R.id.promoEditText);
        emailEditText = rootView.findViewById(R.id.emailEditText);
        tncPhoneErrorLayout = rootView.findViewById(R.id.phoneErrorLayout_tnc);
        createProfileLayout = rootView.findViewById(R.id.createProfileLayout);
        tncPhoneErrorText = rootView.findViewById(R.id.errorText_tnc);
        tncErrorText = rootView.findViewById(R.id.tncerrorText);
        termsConditionsText= rootView.findViewById(R.id.tv_terms_conditions);
        nameEditText = rootView.findViewById(R.id.nameEditText);
        passIcon = rootView.findViewById(R.id.passIcon);
        phoneErrorLayout = rootView.findViewById(R.id.phoneErrorLayout);
        errorText = rootView.findViewById(R.id.errorText);
        closePhoneErrorButton = rootView.findViewById(R.id.closePhoneErrorPopup);
        noNetworkLayout = rootView.findViewById(R.id.noNetworkLayoutTNC);
        termsConditionImage = rootView.findViewById(R.id.img_terms_condition);
        retryNetworkButton = rootView.findViewById(R.id.retryNetworkCall);
        termsConditionLayout = rootView.findViewById(R.id.layout_terms_condition_page);
        avatarLayout = rootView.findViewById(R.id.avatarLayout);
        userProfileImage = rootView.findViewById(R.id.userProfileImage);
        accountHeader = rootView.findViewById(R.id.accountHeader);
        privacyPolicyText = rootView.findViewById(R.id.tv_privacy_policy);
        googleSignupLayout = rootView.findViewById(R.id.googleSignup);
        googleSignupLayout.setVisibility(View.GONE);

        // Without a last name only the first name is shown.
        nameEditText.setText(trueProfile.lastName == null ? trueProfile.firstName : trueProfile.firstName+" "+trueProfile.lastName);
        emailEditText.setText(trueProfile.email);

        // Tapping the picture or the header opens the avatar overlay and sets the shared
        // overlayShown flag to 1; choosing an avatar sets it back to 0.
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    avatarLayout.setVisibility(View.VISIBLE);
                    UserSignupFlow.overlayShown = 1;
            }
        });

        accountHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                avatarLayout.setVisibility(View.VISIBLE);
                UserSignupFlow.overlayShown = 1;
            }
        });

        // Setting even a null listener makes the overlay clickable, so taps on its empty area are
        // consumed instead of reaching the form underneath.
        avatarLayout.setOnClickListener(null);
        // Paired with deleteObserver in onDestroyView, so EventState does not call update for a
        // destroyed view.
        EventState.getInstance().addObserver(this);


        // Applies to the host activity's window: the layout pans for the keyboard, and the
        // keyboard starts hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        retryNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // The overlay is hidden before the call so that a repeated failure can show it
                    // again through update.
                    noNetworkLayout.setVisibility(View.GONE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));
                    // Re-run the last recorded request by calling the activity method of that name
                    Method method;
                    // Looks up a method declared on this fragment's class that takes one View and
                    // is named by the last string passed to EventState.setData, such as loadTnC or
                    // saveProfileRequest. setAccessible lets the private saveProfileRequest be
                    // called. If no name matches, the exception is printed and nothing is retried.
                    method = CreateProfileFragment2.this.getClass().getDeclaredMethod(EventState.getInstance().getData(), View.class);
                    method.setAccessible(true);
                    method.invoke(CreateProfileFragment2.this, getView());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        termsConditionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles termsAccepted together with the checkbox image. Ticking also hides the
                // error row; unticking leaves it as it is.
                if(!termsAccepted)
                {
                    termsConditionImage.setImageResource(R.drawable.checkbox_square_selected);
                    termsAccepted = true;
                    phoneErrorLayout.setVisibility(View.GONE);
                }
                else
                {
                    termsConditionImage.setImageResource(R.drawable.checkbox_square);
                    termsAccepted=false;
                }
            }
        });

        // beforeTextChanged sees the text before the edit, so the error row hides on any edit of a
        // field that was not empty. Typing the first letter into an empty field leaves the row
        // shown, and the second letter hides it. The name and email fields below use the same
        // watcher.
        promoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.length()>0) {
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

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.length()>0) {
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
                if(s.length()>0) {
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

        havePromoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checking shows the code field. Unchecking hides and empties it, so no earlier
                // code is sent and the referral check on save passes.
                if(!promoChecked)
                {
                    havePromoIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                    promoChecked = true;
                    promoEditText.setVisibility(View.VISIBLE);
                    phoneErrorLayout.setVisibility(View.GONE);
                }
                else
                {
                    phoneErrorLayout.setVisibility(View.GONE);
                    havePromoIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_unchecked));
                    promoChecked = false;
                    promoEditText.setVisibility(View.GONE);
                    promoEditText.setText("");
                }
            }
        });

        saveProfileButton.setOnClickListener(this);
        closePhoneErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });
        // randomIndex(6) gives 0 to 5. Values 1 to 5 pick a1 to a5, and 0 falls to the last branch
        // and picks a6, so avatarName is never empty once onCreateView returns.
        int index = randomIndex(6);

        if(index == 1)
        {
            userProfileImage.setImageResource(R.drawable.a1);
            avatarName = "a1";
        }
        else if(index == 2) {
            userProfileImage.setImageResource(R.drawable.a2);
            avatarName = "a2";
        }
        else if(index == 3) {
            userProfileImage.setImageResource(R.drawable.a3);
            avatarName = "a3";
        }
        else if(index == 4) {
            userProfileImage.setImageResource(R.drawable.a4);
            avatarName = "a4";
        }
        else if(index == 5) {
            userProfileImage.setImageResource(R.drawable.a5);
            avatarName = "a5";
        }
        else if(index == 6) {
            userProfileImage.setImageResource(R.drawable.a6);
            avatarName = "a6";
        }
        else
        {
            userProfileImage.setImageResource(R.drawable.a6);
            avatarName = "a6";
        }

        // Avatar listeners are attached after the default is set, and loadTnC runs once every view
        // its listeners use has been bound.
        initAvatarViews(rootView);

       loadTnC(rootView);

       RentanoUtils.setStatusBarColor(getActivity(), android.R.color.white);
       RentanoUtils.setMiuiDarkStatusBar(getActivity(), true);
       // Slides in from the left, as R.anim.trans_left_in does; the transition API takes a
       // Transition, not an animation resource.
       setEnterTransition(new Slide(Gravity.LEFT));

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1)
        {
            try
            {

                boolean result = grantResults.length > 0;
                boolean permission1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            }catch (Exception ex)
            {
            }
        }
    }

    /**
     * Starts a Branch session from the launching intent's data each time the fragment starts, and
     * acts on the first link it receives whose canonical identifier is not empty.
     */
    @Override
    public void onStart() {
        super.onStart();

        Branch.getInstance().initSession(new Branch.BranchUniversalReferralInitListener()
        {
            @Override
            public void onInitFinished(@Nullable BranchUniversalObject branchUniversalObject, @Nullable LinkProperties linkProperties, @Nullable BranchError error)
            {
                if (error == null)
                {
                    // branchLinkPending limits this to one handled link per fragment instance. An
                    // empty identifier is skipped without clearing the flag.
                    if (branchUniversalObject != null && branchLinkPending && !branchUniversalObject.getCanonicalIdentifier().equals(""))
                    {
                        // The identifier is split on slashes: referal/CODE42 gives key referal and
                        // value CODE42. A single part gives an empty value and is not treated as a
                        // referral.
                        String[] parts = branchUniversalObject.getCanonicalIdentifier().split("/");
                        String key = parts[0];
                        String value = parts.length > 1 ? parts[1] : "";
                        if (key.equals("referal") && parts.length > 1)
                        {
                            // promoChecked is set to match the checked box. The code reaches the
                            // request, because submitProfile reads the field text directly.
                            havePromoIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.checkbox_checked));
                            promoChecked = true;
                            promoEditText.setVisibility(View.VISIBLE);
                            promoEditText.setText(value);
                            showReferralPopup(getActivity(),"Welcome","OK",branchUniversalObject);

                        }
                        // Cleared for any non-empty identifier, referral or not, so later onStart
                        // calls, such as after returning from ActivityTnC, do not show the popup
                        // again.
                        branchLinkPending = false;
                    }
                }
                else
                {
                    Log.i("MyApp", error.getMessage());
                }

            }
        }, getActivity().getIntent().getData(), getActivity() );
    }

    /**
     * Unregisters from EventState and drops the static overlay reference before the view goes
     * away, so neither the observer list nor the static field keeps the old view.
     */
    @Override
    public void onDestroyView() {
        EventState.getInstance().deleteObserver(this);
        avatarLayout = null;
        super.onDestroyView();
    }

    /**
     * Reacts only while EventState is marked ready, and clears that flag first so one ready signal
     * shows the overlay once. The view change is posted to the UI thread and is skipped when the
     * fragment has no activity.
     */
    @Override
    public void update(Observable o, Object arg) {

        if(o instanceof EventState && EventState.getInstance().isReady())
        {
            EventState.getInstance().setReady(false);
            if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                }
            });
        }
    }


}
