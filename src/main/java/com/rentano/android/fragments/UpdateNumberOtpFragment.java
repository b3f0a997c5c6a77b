/*
 * Verifies a one-time code sent to a mobile number, posting it to one of two endpoints chosen by
 * the operation code passed in at construction. onCreateView binds the views, wires the listeners
 * and starts a 30-second lockout on the resend button. Typing four or more characters arms the
 * verify button, which calls verifyOtp; the resend button calls requestOtp, whose reply replaces
 * the stored verification hash. Both calls record their own name in EventState, so the no-network
 * panel's retry button can re-run the last one by reflection. The fragment also observes
 * AppObservable: a value delivered there is filled into the code field and verified at once.
 */
package com.rentano.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppObservable;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class UpdateNumberOtpFragment extends Fragment implements Observer{

    LinearLayout noNetworkLayout;

    TextView mobileText, otpLabel;
    private LinearLayout backLayout;
    EditText otpInput;
    TextView verifyButton;
    FrameLayout errorPopup;
    TextView retryButton;
    TextView changeNumber;
    TextView resendButton;
    TextView errorMessage;
    TextView headerText;
    TextView timerText;
    TextView retryNetworkButton;

    /**
     * Request inputs set by the constructor; onSaveInstanceState keeps them and onCreate puts them
     * back when the fragment is recreated.
     */
    String mobileNumber;
    String countryCode;
    String opCode;
    /**
     * Sent with the typed code in verifyOtp, and replaced by requestOtp each time a new code is
     * sent.
     */
    String verHash;
    /**
     * Endpoint for verifyOtp; it stays null until the constructor or onCreate picks it from
     * opCode.
     */
    String url = null;
    int countryId;
    /**
     * Holds only the timer started by startCountdown; the timer started in onCreateView is not
     * kept here.
     */
    CountDownTimer countdownTimer;

    /** For the platform's recreation: onCreate restores the fields from the saved state. */
    public UpdateNumberOtpFragment() {
    }

    /**
     * opCode must not be null because equals is called on it. "updateMobile" selects
     * updateMobileUrl and any other value selects verifyOtpUrl.
     */
    public UpdateNumberOtpFragment(String mobileNumber, String countryCode, String opCode, String verHash, int countryId){
        this.mobileNumber = mobileNumber;
        this.countryCode = countryCode;
        this.opCode = opCode;
        this.verHash = verHash;
        this.countryId = countryId;
        if(opCode.equals("updateMobile")){
            url = ApiUrls.updateMobileUrl;
        }
        else{
            url = ApiUrls.verifyOtpUrl;
        }
    }

    private void initHeader() {
        // Only the update operation changes the header; for any other operation the layout's own
        // text stays.
        if(opCode.equals("updateMobile"))
            headerText.setText(getActivity().getResources().getString(R.string.UPDATE_MOBILE));

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Restarts the 30-second resend lockout after a new code is sent. onTick shows the timer again
     * because the earlier lockout's onFinish hid it.
     */
    private void startCountdown(){
        countdownTimer = new CountDownTimer(30000, 1000){
            public void onTick(long millisUntilFinished){
                timerText.setVisibility(View.VISIBLE);
                // Pads single-digit seconds: with 25400 ms left, 25400/1000 is 25 and the text is
                // "00:25"; with 7400 ms left it is 7 and the text is "00:07".
                if(millisUntilFinished/1000 > 9){
                    timerText.setText("00:"+millisUntilFinished/1000);
                }
                else{
                    timerText.setText("00:0"+millisUntilFinished/1000);
                }
                resendButton.setTextColor(Color.parseColor("#96a9b3"));
                resendButton.setClickable(false);
            }
            // After 30 seconds the timer hides and the resend button takes its active color and
            // becomes clickable again.
            public void onFinish(){
                timerText.setVisibility(View.GONE);
                resendButton.setTextColor(Color.parseColor("#FF903AFF"));
                resendButton.setClickable(true);
            }
        }.start();
    }
    /**
     * Posts the number, country code and id, the typed code and the current verHash to url. A
     * progress dialog stays up until a reply or an error arrives.
     */
    public void verifyOtp() {
        Log.e("checkClick", "***********************");
        try{
            DialogHelper.getInstance().showProgressDialog("Please Wait", getActivity());
            JSONObject requestOtpObj = new JSONObject();
            requestOtpObj.put("mobile_number", mobileNumber);
            requestOtpObj.put("country_code", countryCode);
            requestOtpObj.put("country_id", countryId);

            requestOtpObj.put("otp", otpInput.getText().toString());

            requestOtpObj.put("ver_hash", verHash);
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        Log.e("Response", "***********************" + response.toString());

                        // Status 1 shows the server message through DialogHelper and logs
                        // Update_Number to both analytics services. Status 3 shows the error popup
                        // with its retry button disabled and greyed. Status 6, like any other
                        // status, shows it with retry enabled.
                        if(response.getInt("status") == 1){
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), getActivity(), "Success", 1);
                            AppEventsLogger.newLogger(getActivity()).logEvent("Update_Number");
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("Update_Number", null);
                        }
                        else if(response.getInt("status") == 3){
                            errorMessage.setText(response.getString("message"));
                            errorPopup.setVisibility(View.VISIBLE);
                            retryButton.setEnabled(false);
                            retryButton.setTextColor(getResources().getColor(R.color.light_gray));
                        }
                        else if(response.getInt("status") == 6){
                            errorPopup.setVisibility(View.VISIBLE);
                            errorMessage.setText(response.getString("message"));
                            retryButton.setEnabled(true);
                            retryButton.setTextColor(getActivity().getResources().getColor(R.color.purplish_blue));
                        }
                        else {
                            errorMessage.setText(response.getString("message"));
                            errorPopup.setVisibility(View.VISIBLE);
                            retryButton.setEnabled(true);
                            retryButton.setTextColor(getActivity().getResources().getColor(R.color.purplish_blue));
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }};
            Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only closes the dialog and leaves the screen as it was.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            };
            com.android.volley.toolbox.JsonObjectRequest genOtpRequest = new ApiJsonRequest(url,
                    requestOtpObj, responseListener, responseErrorListener);
            // 20-second timeout, no retries and a backoff multiplier of 1, so a slow request is
            // never sent a second time.
            genOtpRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(genOtpRequest);
            // Recorded after queuing, so the retry button in onCreateView can call this method
            // again by its name.
            EventState.getInstance().setData("verifyOtp");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send a new code. op_code is always "login" here, whatever this fragment's
     * opCode is.
     */
    public void requestOtp(){
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...", getActivity());
            JSONObject requestOtpObj = new JSONObject();
            requestOtpObj.put("mobile_number", mobileNumber);
            requestOtpObj.put("country_id", countryId);
            requestOtpObj.put("op_code", "login");
            requestOtpObj.put("country_code", countryCode);

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            // The new hash replaces verHash, so the next verifyOtp is checked
                            // against the code just sent. The resend lockout then starts again.
                            verHash = response.getString("ver_hash");
                            startCountdown();

                        } else {
                            // Only the message text changes; the popup's visibility is left alone.
                            errorMessage.setText(response.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Closes the dialog again outside the try, so it also closes when parsing the
                    // reply throws.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            };
            Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR", "Some ERROR");
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            };

            com.android.volley.toolbox.JsonObjectRequest otpRequest = new ApiJsonRequest(ApiUrls.genOtpUrl,
                    requestOtpObj, responseListener, responseErrorListener);
            otpRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(otpRequest);
            EventState.getInstance().setData("requestOtp");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no constructor filled the fields (opCode is null) and the saved state
        // holds an operation code. The keys match onSaveInstanceState, and url is derived the same
        // way the constructor derives it.
        if (opCode == null && savedInstanceState != null && savedInstanceState.getString("opCode") != null) {
            mobileNumber = savedInstanceState.getString("mobileNumber");
            countryCode = savedInstanceState.getString("countryCode");
            opCode = savedInstanceState.getString("opCode");
            verHash = savedInstanceState.getString("verHash");
            countryId = savedInstanceState.getInt("countryId");
            url = opCode.equals("updateMobile") ? ApiUrls.updateMobileUrl : ApiUrls.verifyOtpUrl;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the five inputs that onCreate reads back.
        outState.putString("mobileNumber", mobileNumber);
        outState.putString("countryCode", countryCode);
        outState.putString("opCode", opCode);
        // Saving the hash lets a code sent before recreation still be verified afterwards.
        outState.putString("verHash", verHash);
        outState.putInt("countryId", countryId);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState){
        super.onActivityCreated(saveInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard once the view exists, even though onCreateView has just given
        // the code field focus.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_update_number_otp, container, false);
        try {
            otpInput = (EditText) view.findViewById(R.id.otpText);
            otpInput.requestFocus();

            verifyButton = (TextView) view.findViewById(R.id.verifyOTP);

            errorPopup = (FrameLayout) view.findViewById(R.id.otpErrorPopup);
            retryButton = (TextView) view.findViewById(R.id.typeOtpAgain);
            changeNumber = (TextView) view.findViewById(R.id.changeNumber);
            resendButton = (TextView) view.findViewById(R.id.otpRequest);
            errorMessage = (TextView) view.findViewById(R.id.errorMessage);
            timerText = (TextView) view.findViewById(R.id.otp_timer);
            backLayout = (LinearLayout) view.findViewById(R.id.backNumberVerification);
            headerText = (TextView) view.findViewById(R.id.page_header);
            mobileText = (TextView) view.findViewById(R.id.mobileVerificationText2);
            otpLabel = (TextView) view.findViewById(R.id.otpVerificationText1);

            // Panel shown by update() when EventState notifies, and hidden by retry or by any edit
            // to the code field.
            noNetworkLayout =(LinearLayout) view.findViewById(R.id.noNetWorkLayoutOTP);
            retryNetworkButton = (TextView) view.findViewById(R.id.retryNetworkCall);

            // Listens to both sources until onDestroyView; update() tells them apart by type.
            AppObservable.getInstance().addObserver(this);
            EventState.getInstance().addObserver(this);

            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestOtp();
                }
            });

            // Looks up the recorded name as a no-argument method declared on this class, such as
            // verifyOtp or requestOtp, calls it and fades the panel out. If the name matches
            // nothing or the call throws, the exception is swallowed and the panel stays visible.
            retryNetworkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Re-run the last recorded call on the host activity by its name
                        Method method = UpdateNumberOtpFragment.this.getClass().getDeclaredMethod(EventState.getInstance().getData());
                        method.invoke(UpdateNumberOtpFragment.this);
                        noNetworkLayout.setVisibility(View.GONE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));
                    }catch(Exception e){
                    }
                }
            });

            otpInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Any edit to the code hides the no-network panel.
                    noNetworkLayout.setVisibility(View.GONE);
                    // Typing "1234" (length 4) shows the yellow button and attaches a click
                    // listener. Deleting back to "123" swaps in the disabled drawable and removes
                    // the listener. Each qualifying keystroke attaches a fresh listener.
                    if(charSequence.length()>3) {
                        verifyButton.setBackground(getActivity().getResources().getDrawable(R.drawable.yellow_button));
                            verifyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                    // The field is read again at click time because its text may
                                    // have changed since the listener was attached.
                                    if (!otpInput.getText().toString().equals("")) {
                                        verifyOtp();
                                    }
                                }
                            });
                    }
                    else {
                        verifyButton.setBackground(getActivity().getResources().getDrawable(R.drawable.disable_button));
                        verifyButton.setOnClickListener(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // An empty listener makes the popup clickable, so taps on it do not reach the views
            // beneath.
            errorPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            changeNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the previous screen so the number can be changed, and closes the
                    // popup.
                    getActivity().onBackPressed();
                    errorPopup.setVisibility(View.GONE);
                }
            });
        }catch(Exception e){
        }
        // Initial 30-second lockout for the code sent before this screen opened. It counts down
        // like startCountdown but leaves the timer's starting visibility to the layout.
        new CountDownTimer(30000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                if(millisUntilFinished/1000 > 9){
                    timerText.setText("00:"+millisUntilFinished/1000);
                }
                else{
                    timerText.setText("00:0"+millisUntilFinished/1000);
                }
                resendButton.setTextColor(Color.parseColor("#96a9b3"));
                resendButton.setClickable(false);
            }

            public void onFinish() {
                timerText.setVisibility(View.GONE);
                resendButton.setTextColor(Color.parseColor("#FF903AFF"));
                resendButton.setClickable(true);
            }
        }.start();

        // Clearing the code also disarms the verify button through the text watcher; the popup
        // then closes.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpInput.setText("");
                errorPopup.setVisibility(View.GONE);
            }
        });

        RentanoUtils.setStatusBarColor(getActivity(), R.color.white);
        // Runs after the views are bound because it uses headerText and backLayout.
        initHeader();
        return view;
    }

    @Override
    public void update(Observable observable, Object o) {
        // java.util.Observable calls update on whatever thread notifies, so the panel change is
        // posted to the UI thread.
        if(observable instanceof EventState){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                }
            });
        }
        else if(observable instanceof AppObservable){
            // The delivered value becomes the code. The field is locked and the resend button and
            // number text are dimmed before verifying, so the code cannot be edited while the
            // request runs.
            otpInput.setText(o.toString());
            otpInput.setEnabled(false);
            resendButton.setTextColor(getActivity().getResources().getColor(R.color.COLOR_DISABLE));
            mobileText.setTextColor(getActivity().getResources().getColor(R.color.COLOR_DISABLE));
            verifyOtp();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from both singletons, so they stop calling update on a fragment whose views
        // are gone.
        AppObservable.getInstance().deleteObserver(this);
        EventState.getInstance().deleteObserver(this);
    }
}
