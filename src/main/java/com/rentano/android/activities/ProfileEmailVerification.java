/*
 * Lets the user edit either an email address or a name in one text field, chosen by the "from"
 * intent extra ("email" or "name"). onCreate reads the extras, keeps the starting email and verify
 * status in fields, and sets the header and button texts. onClick validates the field and calls
 * updateEmail or updateName, and each of those sends one Volley request and handles the reply in
 * callbacks. errorLayout works as an inline error banner: each click, the close button and edits
 * hide it, and failed checks or error replies show it again.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEmailVerification extends Activity implements View.OnClickListener{
    EditText emailInput;
    Toolbar toolbar;
    TextView titleText, headerTitle, updateButton;
    Activity activity;
    Bundle extras;
    RelativeLayout errorLayout;
    TextView errorText;
    ImageView  closeErrorButton;
    /**
     * originalEmail starts empty and is replaced by the "email" extra. emailVerifyStatus holds the
     * "EmailVerifyStatus" int as text (1 becomes "1"), so onClick compares strings; it stays null
     * when there are no extras.
     */
    String originalEmail="",emailVerifyStatus;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this screen are resolved through the context LocaleHelper.wrap returns, so
        // the layout and strings follow it.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Plays the right-slide pair on exit, the reverse of the left-slide pair used on entry in
        // onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_email_verification);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        activity=this;
        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this,true);
        toolbar=findViewById(R.id.changePassword);
        headerTitle=toolbar.findViewById(R.id.PageHeaderTitle);
        titleText=findViewById(R.id.tittle);
        emailInput=findViewById(R.id.et_email_address);
        updateButton=findViewById(R.id.bt_update_verify);
        errorLayout=findViewById(R.id.phoneErrorLayout);
        errorText=findViewById(R.id.errorText);
        closeErrorButton=findViewById(R.id.closePhoneErrorPopup);
        extras=getIntent().getExtras();
        if(extras!=null){
            originalEmail=extras.getString("email");
            emailInput.setText(extras.getString("email"));
            // Bundle.getInt returns 0 when the key is absent, so a missing status becomes "0" and
            // the screen takes the plain verify path below.
            emailVerifyStatus=extras.getInt("EmailVerifyStatus")+"";
            // Status 1 is treated as already verified: the header offers an update, and onClick
            // refuses to resend an unchanged address.
            if(extras.getInt("EmailVerifyStatus")==1){
                headerTitle.setText(getResources().getString(R.string.UPDATE_EMAIL));
              updateButton.setText("Update and Verify");
            }
            else{
                headerTitle.setText(getResources().getString(R.string.EMAIL_VERIFICATION));
                updateButton.setText("Verify");
            }
            // This runs after the email texts are set, so in name mode these texts replace them
            // and the same field holds a name instead of an email.
            if(extras.getString("from").equals("name")){
                titleText.setText("Enter name as per Government Id");
                headerTitle.setText("Update Name");
                updateButton.setText("Update");
            }
        }
        updateButton.setOnClickListener(this);

        setupToolbar();
        closeErrorButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                errorLayout.setVisibility(RelativeLayout.GONE);
            }
        });
        emailInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){
                // beforeTextChanged sees the text before the edit, so the banner hides only when
                // the field was non-empty; typing the first character into an empty field leaves
                // it showing.
                if(charSequence.length()>0){
                    errorLayout.setVisibility(RelativeLayout.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2){
            }

            @Override
            public void afterTextChanged(Editable editable){
            }
        });
    }
    @Override
    public void onClick(View view){
        // Hides any earlier error so each tap starts clean; the branches below show it again on
        // failure.
        errorLayout.setVisibility(RelativeLayout.GONE);
        // "from" can equal only one of "email" and "name", so at most one of the two blocks below
        // runs.
        if(extras.getString("from").equals("email")){
                if(emailVerifyStatus.equals("1")){
                    if(originalEmail.equals(emailInput.getText().toString())){
                        errorLayout.setVisibility(RelativeLayout.VISIBLE);
                        errorText.setText("Your email has already been verified");
                    }
                    else{
                        // Only the trimmed text is validated. updateEmail appends the same trimmed
                        // text, encoded for the URL.
                        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()){
                            errorLayout.setVisibility(RelativeLayout.VISIBLE);
                            errorText.setText(R.string.ERROR_MAIL);
                        }
                        else{
                            errorLayout.setVisibility(RelativeLayout.GONE);
                            updateEmail();
                        }
                    }
                }
                else {
                    // Without status 1, any valid address is sent to start verification, including
                    // the unchanged one.
                    if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()){
                        errorLayout.setVisibility(RelativeLayout.VISIBLE);
                        errorText.setText(R.string.ERROR_MAIL);
                    }
                    else{
                        errorLayout.setVisibility(RelativeLayout.GONE);
                        updateEmail();
                    }
                }
        }
        if(extras.getString("from").equals("name")){
            // trim makes a blank or spaces-only name fail with ERROR_NAME before any request is
            // made.
            if(emailInput.getText().toString().trim().equals("")){
                errorLayout.setVisibility(RelativeLayout.VISIBLE);
                errorText.setText(R.string.ERROR_NAME);
            }
            else{
                updateName();
            }
        }

    }
    /*
 * Update user name
 * */
    private void updateName(){
        try{
            DialogHelper.getInstance().showProgressDialog("", this);
            JSONObject obj=new JSONObject();
            // The body carries the raw field text, while onClick only checked the trimmed text for
            // emptiness, so surrounding spaces reach the server.
            obj.put("name",emailInput.getText().toString());
            ApiJsonRequest apiJsonRequest=new ApiJsonRequest(ApiUrls.updateNameUrl, obj, new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response){
                    try {
                        // Dismissing first closes the progress dialog even if reading "status" or
                        // "message" then throws; that exception is only printed.
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            // Sets the static PhotoIdView.pendingRefresh flag before the success
                            // dialog is shown; only status 1 does this.
                            PhotoIdView.pendingRefresh=true;
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), ProfileEmailVerification.this, "Success", 1);
                            //track event using fb analytics
                            AppEventsLogger.newLogger(ProfileEmailVerification.this).logEvent("Update_Name");
                            //track event using firebase analytics
                            FirebaseAnalytics.getInstance(ProfileEmailVerification.this).logEvent("Update_Name",null);
                        }
                        else{
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), ProfileEmailVerification.this, "Error", 2);
                        }
                    }catch(Exception e){e.printStackTrace();}
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A Volley error only closes the progress dialog; the name path shows no
                    // message.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);
        }catch(
                Exception e)
    {
        e.printStackTrace();
    }
    }
    /*
     * Update OR verify mail
     * */
    private void updateEmail(){
        try {
         DialogHelper.getInstance().showProgressDialog("Please Wait...", ProfileEmailVerification.this);
            com.android.volley.toolbox.JsonObjectRequest request = new ApiJsonRequest(ApiUrls.emailVerifyUrl+Uri.encode(emailInput.getText().toString().trim()), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response){
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Email Response","******************"+response.toString());
                        // Status 1 goes to the success dialog helper; any other status puts the
                        // server's message into the inline banner instead of a dialog.
                        if(response.getInt("status")==1){
                            // Uses the activity field, which onCreate sets to this.
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"),activity,"Success",1);
                            new HashMap<String, String>().put("type", "email");
                            //track event using fb analytics
                            AppEventsLogger.newLogger(ProfileEmailVerification.this).logEvent("Update_Email");
                            //track event using firebase analytics
                            FirebaseAnalytics.getInstance(ProfileEmailVerification.this).logEvent("Update_Email",null);
                        }
                        else{
                            errorLayout.setVisibility(RelativeLayout.VISIBLE);
                            errorText.setText(response.getString("message"));
                        }
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error){
                    // On any Volley error the progress dialog closes and a fixed retry message
                    // appears in the banner.
                    DialogHelper.getInstance().dismissProgressDialog();
                    errorLayout.setVisibility(RelativeLayout.VISIBLE);
                    errorText.setText("Something went wrong. Please try again.");
                }
            });
            // A 20000 ms timeout with 0 retries means the request is sent once, and a reply slower
            // than 20 seconds reaches the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
    /*
     * Setup toolbar
     * */
    public void setupToolbar(){
        try{
            // Any exception in this setup is swallowed silently, so a missing view skips the
            // remaining steps without notice.
            ImageView backBtn=(ImageView)toolbar.findViewById(R.id.left_side_img);
            headerTitle.setTextColor(getResources().getColor(R.color.darker_gray));
            backBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    onBackPressed();
                }
            });
            TextView rightSideText=(TextView)toolbar.findViewById(R.id.right_side_text);
            rightSideText.setVisibility(TextView.GONE);
        }catch(Exception e){}
    }
}
