/*
 * Shows the user's account and identity form, built from server JSON passed in the "response"
 * intent extra, with one tappable row per field. Each row shows the field's stored value and a
 * verification icon. A tap opens a dialog or another screen, chosen by the field name. The gender
 * and date-of-birth dialogs write into the shared gender and birthday fields; submitProfile then
 * sends gender, birthday and avatar together. On success refreshProfile fetches the profile again,
 * stores it and rebuilds the rows. The activity also observes AppEvents, and each notification
 * reloads the identity documents form in place.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.AppEvents;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an Observer of AppEvents between onCreate and onDestroy, so update can re-render
 * the form while the screen exists.
 */
public class PhotoIdView extends Activity implements Observer {

    /**
     * Holds this activity; it is set in onCreate and used by click handlers for toasts, resources
     * and popups.
     */
    Activity activity;
    LinearLayout photoIdContainer;
    TextView accountVerificationText , profileHeaderText;
    /**
     * gender, birthday and avatar hold the values that submitProfile sends. loadUserProfile seeds
     * them from stored profile data, and the dialogs overwrite gender or birthday before a submit.
     */
    String gender = "";
    String avatar = "";
    String birthday = "";
    ImageView maleImage;
    ImageView femaleImage;
    TextView footerText;
    Dialog dialog;
    TextView dobUpdateButton;
    TextView dobCancelButton;
    TextView genderUpdateButton;
    TextView genderCancelButton;
    DatePicker datePicker;

    /**
     * Latest allowed birth date, eighteen years before today. initViews computes it and
     * showDobDialog uses it as the picker's maximum.
     */
    Date maxDobDate;
    /**
     * Verification status of the email row, captured by renderForm and forwarded to
     * ProfileEmailVerification for the email and name rows.
     */
    int emailVerifyStatus;

    /**
     * Static, so it is shared by every instance. onResume checks it, clears it and then refreshes
     * the profile, so one request to refresh triggers one reload.
     */
    public static boolean pendingRefresh = false;

    /**
     * Replaces the first prefixNumberOfChars characters with '*' and keeps the rest. For example,
     * "123456789" with 5 gives "*****6789". A count of zero or less masks nothing, and a count at
     * or above the length masks everything while keeping the length.
     */
    public String maskPrefix(String input , int prefixNumberOfChars) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < input.length() ; i++) {
            if(i < prefixNumberOfChars) {
                stringBuilder.append("*");
            }
            else {
              stringBuilder.append(input.charAt(i));
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Sets the toolbar title from form.header in the launch JSON and wires the left icon to back
     * navigation. When there are no extras, the layout's default title stays.
     */
    public void setupToolbar(){
        Toolbar toolbar =(Toolbar)findViewById(R.id.photoView);
        TextView pageHeaderTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);

        if(getIntent().getExtras() !=null){
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("response"));
                pageHeaderTitle.setText(jsonObject.getJSONObject("form").getString("header"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ImageView leftSideImg = (ImageView) toolbar.findViewById(R.id.left_side_img);
        leftSideImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the slide-right exit transition plays for the
                // toolbar icon too.
                onBackPressed();
            }
        });
    }

    /**
     * Sends gender, birthday and avatar in one body, so the fields not being edited keep the
     * values loaded by loadUserProfile. The field argument only names the analytics event.
     */
    public void submitProfile(final String field){
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gender" , gender);
            jsonObject.put("birthday" , birthday);
            jsonObject.put("avatar" , avatar);

            // This progress dialog is dismissed in refreshProfile's callbacks on success, or in
            // the error listener below on failure.
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), this);
            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.updateDobGenderUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // Reloads the profile so the updated row shows the server's value and
                        // verification state before the update event is logged.
                        refreshProfile();
                        logUpdateEvent(field);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{

                        DialogHelper.getInstance().dismissProgressDialog();
                        // Status 2 selects the error style of the message dialog, matching other
                        // error popups in this class.
                        DialogHelper.getInstance().showMessageDialog(error.getMessage(), PhotoIdView.this, getResources().getString(R.string.POPUP_ERROR), 2);

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom message dialog on the given activity. Status 1 gives a green title and any
     * other value a red one. On OK, action "mobile" opens the mobile update flow and
     * "changepassword" opens ResetPassword. Any other action only closes the dialog.
     */
    public void showPopupMessage(String message, Activity activity, String title, int status, final String action) {

        Log.e("log out" ,"***********************");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.popup_message_layout_one, null);
        final Dialog popupDialog = new Dialog(activity);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(dialogView);
        popupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Outside touches do not close the popup, so it closes only through the OK button.
        popupDialog.setCanceledOnTouchOutside(false);
        TextView popupMessageText;
        popupMessageText = (TextView) popupDialog.findViewById(R.id.popupMessageText);
        popupMessageText.setText(message);
        TextView popupHeaderText;
        popupHeaderText = (TextView) dialogView.findViewById(R.id.popupTittle);
        popupHeaderText.setText(title);
        if(status == 1){
            popupHeaderText.setTextColor(Color.parseColor("#16d358"));
        }
        else{
            popupHeaderText.setTextColor(Color.parseColor("#ff8585"));
        }
        final TextView ok = (TextView) popupDialog.findViewById(R.id.popupOk);

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intents start from PhotoIdView.this, not the activity argument, so the new
                // screen always launches from this activity.
                if (action.equals("mobile")) {
                    Intent intent = new Intent(PhotoIdView.this, UserSignupFlow.class);
                    intent.putExtra("action", "updateMobile");
                    startActivity(intent);
                }
                if (action.equals("changepassword")) {
                    Intent intent = new Intent(PhotoIdView.this, ResetPassword.class);
                    startActivity(intent);
                }
                popupDialog.dismiss();
            }
        });

        // Consumes the back key on release, so back does not close the popup even though it is
        // cancelable. Other key events fall through to normal handling.
        popupDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    Log.e("dialog true" , "************************");

                    return true; // pretend we've processed it
                }
                else {
                    Log.e("dialog false" , "************************");
                    return false; // pass on to be processed as normal

                }
            }
        });

        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(false);

        popupDialog.show();
    }



    /**
     * Asks the profile forms endpoint for the form named by name, which is sent as both name and
     * form_action. Status 1 or 99 opens PhotoIdForm with the returned form and the row's current
     * value. Any other status only closes the progress dialog.
     */
    public void requestFormAction(final String name, final String userValues){

        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait", this);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("form_action", name);
            jsonObject.put("value", "");

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.profileFormsUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{

                        DialogHelper.getInstance().dismissProgressDialog();

                        if(response.getInt("status") == 1 || response.getInt("status") == 99){
                            Intent intent = new Intent(PhotoIdView.this, PhotoIdForm.class);
                            intent.putExtra("response", response.toString());
                            // userValues is the row's stored value as a JSON string, or "" when
                            // the user has none. PhotoIdForm receives it unchanged.
                            intent.putExtra("userValues", userValues);
                            startActivity(intent);
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // Network errors are only logged here, unlike submitProfile and
                    // refreshProfile, which show a popup.
                    Log.d("Error", error.toString());
                }
            });

            VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the field rows from a response holding "form" (header, sub_header, footer, fields)
     * and "user_values" keyed by field name. Existing rows are removed first, so repeated calls
     * replace the list. Any JSON error stops the loop, keeps the rows added so far and is only
     * logged.
     */
    public void renderForm(final JSONObject response){

        try {

            footerText.setText(response.getJSONObject("form").getString("footer"));
            accountVerificationText.setText(response.getJSONObject("form").getString("header"));
            profileHeaderText.setText(response.getJSONObject("form").getString("sub_header"));

            photoIdContainer.removeAllViews();

            for(int i = 0; i < response.getJSONObject("form").getJSONArray("fields").length(); i++){

                // Rows are inflated without a parent so they can be added to the container one at
                // a time at the end of each pass.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View row = inflater.inflate(R.layout.row_profile_form, null, false);

                final JSONObject field = response.getJSONObject("form").getJSONArray("fields").getJSONObject(i);
                TextView title = (TextView) row.findViewById(R.id.rowTitle);
                final TextView subTitle = (TextView) row.findViewById(R.id.rowSubtitle);
                ImageView verifyStatus = (ImageView) row.findViewById(R.id.isVerified);

                ImageView rowImage = (ImageView) row.findViewById(R.id.rowImage);
                rowImage.setVisibility(View.GONE);

                // Default 3 means the user has no value for this field. That state falls into the
                // final else below, which shows sub_label as the subtitle.
                int isVerified = 3;

                final String field_Name = field.getString("name");
                final String display_value_name = field.getString("display_value");

                /**
                 * Verification status: 3 when the user has no value for the field, -1 when it is null
                 */
                if(response.getJSONObject("user_values").has(field_Name) && !response.getJSONObject("user_values").getString(field_Name).equals("")){

                    // org.json's getString turns a JSON null into a non-empty string, so the check
                    // above passes for null. This branch then separates real objects, which carry
                    // isVerified, from nulls, which become -1.
                    if(!response.getJSONObject("user_values").isNull(field_Name)){
                        isVerified = response.getJSONObject("user_values").getJSONObject(field_Name).getInt("isVerified");
                        if(field_Name.equals("email")){
                            emailVerifyStatus = isVerified;
                            Log.e("Email status" , "***********************" + emailVerifyStatus);
                        }

                    }
                    else{
                        isVerified = -1;
                    }
                }

                // isNull is also true when the key is absent, so fields without a user value get
                // no subtitle from this block.
                if(!response.getJSONObject("user_values").isNull(field_Name)){

                    String displayValue = "";

                    if(response.getJSONObject("user_values").getJSONObject(field_Name).has(display_value_name)){

                        displayValue = response.getJSONObject("user_values").getJSONObject(field_Name).getString(display_value_name);

                    }

                    // When the nested object has both keys, "value" overrides the field's
                    // display_value key because it is read second.
                    if(response.getJSONObject("user_values").getJSONObject(field_Name).has("value")){

                        displayValue = response.getJSONObject("user_values").getJSONObject(field_Name).getString("value");

                    }



                    if(field_Name.equals("dob")){
                        try {

                            // Converts the stored yyyy-MM-dd date to MMM-dd-yyyy, for example
                            // 1990-03-05 to Mar-05-1990. If parsing fails the subtitle stays unset
                            // and the error is only logged.
                            SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date dateValue = oldFormat.parse(displayValue);

                            SimpleDateFormat newFormat = new SimpleDateFormat("MMM-dd-yyyy");
                            displayValue = newFormat.format(dateValue);
                            subTitle.setText(displayValue);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    else if(field_Name.equals("mobile")){

                        // The country code comes from the stored customer profile, not from the
                        // form response. refreshProfile stores the new profile before calling
                        // renderForm, so this reads current data.
                        subTitle.setText("+" + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("country_code") + " - " + displayValue );

                    }

                    else {

                        if (field.getInt("masking") == 1 ) {

                            // Keeps only the last four characters visible. For example,
                            // "AB1234567" (9 chars) masks 5 and shows "*****4567". Values of four
                            // characters or fewer show unmasked.
                            String changedSting= maskPrefix(displayValue ,(displayValue.length() - 4));
                            subTitle.setText(changedSting);
                        }
                        else {
                            subTitle.setText(displayValue);
                        }

                    }

                }

                // Icon mapping: 1 verified, 0 awaiting, 2 failed, -1 (null value) add. Anything
                // else, including the default 3, also shows sub_label as the subtitle.
                if(isVerified == 1){
                    title.setText(field.getString("label"));
                    verifyStatus.setImageResource(R.drawable.verified);
                }

                else if(isVerified == 0){
                    title.setText(field.getString("label"));
                    verifyStatus.setImageResource(R.drawable.awaiting);
                }

                else if(isVerified == 2){
                    title.setText(field.getString("label"));
                    verifyStatus.setImageResource(R.drawable.failed);
                }

                else if(isVerified == -1){
                    title.setText(field.getString("label"));
                    verifyStatus.setImageResource(R.drawable.add);

                }
                else{
                    title.setText(field.getString("label"));
                    subTitle.setText(field.getString("sub_label"));
                    verifyStatus.setImageResource(R.drawable.add);
                }

                String imageName = field.getString("image_icon");
                // Looks up a drawable by the name from the JSON. getIdentifier returns 0 when no
                // drawable has that name, and the icon is then left unset.
                int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                if (resID != 0) {
                    rowImage.setImageDrawable(getResources().getDrawable(resID));
                }

                // The field name stored as the tag is what the click handler switches on.
                row.setTag(field.getString("name"));

                // Copied into a final local so the anonymous click listener can capture this row's
                // status.
                final int finalIsVerified = isVerified;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Checks run in order, and some also test the status. A verified
                            // "name" or "dob" row therefore misses its own branch and reaches the
                            // final else, where it shows the DOCUMENT_VERIFIED toast.
                            if (row.getTag().toString().equals("gender")){
                                Log.e("Gender" , "**********************");
                                showGenderDialog();
                            }

                            /**
                             * Create new activity for show email Verification
                             */

                            else if(row.getTag().toString().equals("email")){

                                if(finalIsVerified != 1) {
                                    Intent intent = new Intent(PhotoIdView.this , ProfileEmailVerification.class);
                                    // The subtitle text is what gets passed, so a masked value
                                    // reaches the verification screen masked.
                                    intent.putExtra("email",subTitle.getText().toString());
                                    intent.putExtra("EmailVerifyStatus",emailVerifyStatus);
                                    intent.putExtra("from","email");
                                    startActivity(intent);
                                }
                                else{
                                    Toast.makeText(activity,activity.getResources().getString(R.string.EMAIL_VERIFIED), Toast.LENGTH_LONG).show();
                                }

                            }
                            else if(row.getTag().toString().equals("name") && finalIsVerified != 1){
                                // The name row reuses the email verification screen, passing the
                                // full name from the stored profile under the "email" key and
                                // from="name".
                                Intent intent = new Intent(PhotoIdView.this , ProfileEmailVerification.class);
                                intent.putExtra("email",AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile")
                                        .getString("first_name") +" "+ AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile")
                                        .getString("last_name"));
                                intent.putExtra("EmailVerifyStatus",emailVerifyStatus);
                                intent.putExtra("from","name");
                                startActivity(intent);

                            }
                            else if (row.getTag().toString().equals("dob") && finalIsVerified != 1){

                                showDobDialog();
                            }

                            else if(row.getTag().toString().equals("mobile")){

                                // When the score flag is set, a warning popup is shown first, and
                                // its OK button starts the same mobile update flow as the else
                                // branch.
                                if(AppPreferences.getInstance().isScoreAble()){
                                    showPopupMessage(activity.getResources().getString(R.string.LOGOUT_CONFERMATION_FOR_SYNCSCORE), activity, "Warning", 2 , "mobile");
                                }
                                else{
                                    Intent intent = new Intent(PhotoIdView.this, UserSignupFlow.class);
                                    intent.putExtra("action" , "updateMobile");
                                    startActivity(intent);
                                }

                            }

                            else if(row.getTag().toString().equals("changepassword")){


                                Intent intent = new Intent(PhotoIdView.this, ResetPassword.class);
                                startActivity(intent);

                            }

                            else if(row.getTag().toString().equals("createpassword")){


                                Intent intent = new Intent(PhotoIdView.this, ForgotPassword.class);
                                intent.putExtra("from" , "createPass");
                                startActivity(intent);

                            }

                            else if(row.getTag().toString().equals("logout")){

                                // no action for logout

                            }

                            else{
                                // Rows not matched above open their server-side form through
                                // list_action. They pass the stored user value, or "" when it is
                                // null or absent, and show a toast instead when already verified.
                                if(finalIsVerified != 1){
                                    if(response.getJSONObject("user_values").isNull(field_Name)){
                                        requestFormAction(field.getString("list_action"), "");
                                    }
                                    else{
                                        requestFormAction(field.getString("list_action"), response.getJSONObject("user_values").getString(field_Name));
                                    }

                                }
                                else {
                                    Toast.makeText(activity,activity.getResources().getString(R.string.DOCUMENT_VERIFIED), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
                photoIdContainer.addView(row);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Finds the header views, computes the date-of-birth limit, hides both headers and loads
     * gender, birthday and avatar from stored data. It must run before renderForm, which writes
     * into these views.
     */
    public void initViews(){
        photoIdContainer = (LinearLayout) findViewById(R.id.photoIdContainer);
        accountVerificationText = (TextView) findViewById(R.id.accountVerificationText);
        profileHeaderText = (TextView) findViewById(R.id.profileHeaderText);

        // Goes back eighteen years from now.
        Calendar minDob = Calendar.getInstance();
        minDob.add(Calendar.YEAR, -18);

        // Formatting to MMM-dd-yyyy and parsing back drops the time of day, so maxDobDate is local
        // midnight of that day. If parsing fails it stays null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy");
        String minDobStr= dateFormat.format(minDob.getTime());

        maxDobDate = null;

        try {
            maxDobDate = dateFormat.parse(minDobStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        accountVerificationText.setVisibility(View.GONE);
        profileHeaderText.setVisibility(View.GONE);
        loadUserProfile();


    }

    /**
     * Maps "dob" to Update_DOB and "gender" to Update_Gender. The event goes to both the Facebook
     * app events logger and Firebase Analytics, with no parameters.
     */
    public void logUpdateEvent(String field) {
            String status = null;

            try {
                if (field.equals("dob")) {
                    status = "Update_DOB";

                } else if (field.equals("gender")) {
                    status = "Update_Gender";

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(PhotoIdView.this);
            logger.logEvent(status);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent(status, null);

        }






    /**
     * Reads gender, birthday and avatar from the stored customer profile, turning JSON null into
     * "". Also used to drop an unsaved gender choice when the gender dialog is cancelled.
     */
    public void loadUserProfile(){

        try {



            if(!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("gender")){
                gender = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("gender");
            }
            else{
                gender = "";
            }
            if(!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("birthday")){
                birthday = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("birthday");
            }
            else{
                birthday = "";
            }

            if(!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("avatar")){
                avatar = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("avatar");
            }
            else{
                avatar = "";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile and closes the progress dialog in both callbacks. This closes the one
     * opened by submitProfile, and is harmless when none is showing. On status 1 it stores the new
     * profile and rebuilds the form; on other statuses it shows the server message.
     */
    public void refreshProfile(){
        try{

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.getProfileUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        DialogHelper.getInstance().dismissProgressDialog();


                        if(response.getInt("status") == 1){


                            // Passes the language code before the first underscore, for example
                            // "en" from "en_US".
                            RentanoUtils.prefetchResources(AppPreferences.getInstance().getLanguage().split("_")[0],
                                    PhotoIdView.this);

                            // Stored before the rows are rebuilt, because renderForm reads the
                            // mobile country code from stored data.
                            AppPreferences.getInstance().setCustomerData(response.toString());

                            // The form is rebuilt from the JSON this activity was launched with,
                            // passed through buildAccountForm, not from the profile response.
                            JSONObject photoIdViewJson = new JSONObject(getIntent().getStringExtra("response"));

                            renderForm(RentanoUtils.buildAccountForm(photoIdViewJson, PhotoIdView.this));
                        }
                        else{
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), PhotoIdView.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        DialogHelper.getInstance().dismissProgressDialog();
                        DialogHelper.getInstance().showMessageDialog(error.getMessage(), PhotoIdView.this, getResources().getString(R.string.POPUP_ERROR), 2);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
        }
        catch (Exception e){
            // Failures while building or queueing the request are shown as an error popup rather
            // than only logged.
            DialogHelper.getInstance().showMessageDialog(e.getMessage(), this, getResources().getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Shows a date picker limited to maxDobDate. Update stores the picked date in birthday and
     * submits; cancel only closes the dialog, leaving birthday unchanged. An exception while
     * building the dialog means nothing is shown and it is only logged.
     */
    public void showDobDialog(){
        try {

            LayoutInflater inflater = LayoutInflater.from(PhotoIdView.this);
            final View dialogView = inflater.inflate(R.layout.calander_layout, null);
            final Dialog dobDialog = new Dialog(this);
            dobDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dobDialog.setContentView(dialogView);
            dobDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dobUpdateButton = (TextView) dialogView.findViewById(R.id.dob_update);
            dobCancelButton = (TextView) dialogView.findViewById(R.id.dob_cancel);

            datePicker = (DatePicker) dialogView.findViewById(R.id.date_piker);
            // A null maxDobDate throws here, and the outer catch skips the dialog.
            datePicker.setMaxDate(maxDobDate.getTime());

            dobUpdateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // DatePicker months start at 0, so 1 is added, and both parts are zero-padded.
                    // For example, year 1990, month index 2, day 5 gives "1990-03-05", matching
                    // the yyyy-MM-dd format renderForm parses.
                    DecimalFormat formatter = new DecimalFormat("00");
                    String month = formatter.format(datePicker.getMonth() + 1);

                    birthday = datePicker.getYear() + "-" + month + "-" + formatter.format(datePicker.getDayOfMonth());
                    // Closed before submitting so the progress dialog from submitProfile is not
                    // shown over the picker.
                    dobDialog.dismiss();
                    submitProfile("dob");
                }
            });
            dobCancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dobDialog.dismiss();
                }
            });

            TextView cancelButton = (TextView) dobDialog.findViewById(R.id.accountExistCancel);
            // Same back-key handling as the message popup: releasing back is consumed, so only the
            // buttons close the dialog.
            dobDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        Log.e("dialog true" , "************************");

                        return true; // pretend we've processed it
                    }
                    else {
                        Log.e("dialog false" , "************************");
                        return false; // pass on to be processed as normal

                    }
                }
            });

            dobDialog.setCancelable(true);
            dobDialog.setCanceledOnTouchOutside(false);

            dobDialog.show();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows a two-choice gender dialog. Each tap sets gender at once ("M" or "F") and swaps the
     * two images. Update submits, while cancel reloads stored values to undo an unsaved tap.
     */
    public void showGenderDialog(){

        Log.e("setGender" , "**********************");
        try {


            LayoutInflater inflater = LayoutInflater.from(PhotoIdView.this);
            final View dialogView = inflater.inflate(R.layout.gender_layout, null);
            final Dialog genderDialog = new Dialog(this);
            genderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            genderDialog.setContentView(dialogView);
            genderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            maleImage = (ImageView) dialogView.findViewById(R.id.male);
            femaleImage = (ImageView) dialogView.findViewById(R.id.female);
            maleImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    femaleImage.setImageResource(R.drawable.f);
                    maleImage.setImageResource(R.drawable.m_selected);
                    gender = "M";
                }
            });

            femaleImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    maleImage.setImageResource(R.drawable.m);
                    femaleImage.setImageResource(R.drawable.f_selected);
                    gender = "F";


                }
            });

            // Highlights the current choice when the dialog opens. An empty or other value leaves
            // both images in their layout defaults.
            if (gender.equals("M")) {
                maleImage.setImageResource(R.drawable.m_selected);
            } else if (gender.equals("F")) {
                femaleImage.setImageResource(R.drawable.f_selected);
            }

            genderUpdateButton = (TextView) dialogView.findViewById(R.id.genderUpdate);
            genderCancelButton = (TextView) dialogView.findViewById(R.id.genderCancel);

            genderUpdateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    genderDialog.dismiss();
                    submitProfile("gender");
                }
            });
            genderCancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    genderDialog.dismiss();
                    // Needed because the image taps above change gender before any submit, so the
                    // next submit would otherwise send the cancelled choice.
                    loadUserProfile();
                }
            });
            // Back is consumed on release here too, so the dialog closes only through its buttons
            // and the cancel-reload path is not skipped.
            genderDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        Log.e("dialog true" , "************************");

                        return true; // pretend we've processed it
                    }
                    else {
                        Log.e("dialog false" , "************************");
                        return false; // pass on to be processed as normal

                    }
                }
            });

            genderDialog.setCancelable(true);
            genderDialog.setCanceledOnTouchOutside(false);

            genderDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Requests the fixed "identity_documents" form from the same endpoint as requestFormAction. On
     * status 1 it re-renders this screen in place instead of opening a new one.
     */
    public void fetchIdentityDocuments(){

        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...", this);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "identity_documents");
            jsonObject.put("form_action", "identity_documents");
            jsonObject.put("value", "");

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.profileFormsUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        DialogHelper.getInstance().dismissProgressDialog();
                        if(response.getInt("status") == 1){
                            renderForm(response);
                        }
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        DialogHelper.getInstance().dismissProgressDialog();
                        DialogHelper.getInstance().showMessageDialog(error.getMessage(), PhotoIdView.this, getResources().getString(R.string.POPUP_ERROR), 2);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Plays the slide-right exit for both the system back key and the toolbar back icon.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }





    /**
     * Order matters here. The observer is registered and footerText is found before renderForm
     * needs it, and initViews runs before setupToolbar and the first render. The first render uses
     * the launch JSON directly, with no network call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_photo_id);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        // Registered here and removed in onDestroy, so AppEvents notifications reach only a live
        // instance.
        AppEvents.getInstance().addObserver(this);
        footerText = (TextView) findViewById(R.id.photoIdFooterText);
        // The dialog field is created here and not used elsewhere in the class.
        dialog = new Dialog(activity);
        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        try {
            initViews();
            setupToolbar();
            Log.e("Draw form Response" , "**********************"+getIntent().getStringExtra("response"));
            renderForm(new JSONObject(getIntent().getStringExtra("response")));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before refreshing so a later resume does not reload again unless the flag is set
        // anew.
        if(pendingRefresh){
            pendingRefresh = false;
            refreshProfile();
        }

    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so AppEvents stops holding, and notifying, this finished
        // activity.
        AppEvents.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        if(observable instanceof AppEvents){
            fetchIdentityDocuments();
        }
    }
}
