/*
 * Runs a screen that verifies a one-time code. The five-argument constructor stores the phone
 * number, country, flow type and verification hash, and picks the endpoint. onCreateView binds the
 * views, wires the buttons and starts a 30-second countdown that keeps the resend button
 * unclickable. submitOtp posts the typed code with the stored hash, while requestOtp gets a new
 * hash and restarts the countdown. Both record their own name in EventState for the reflective
 * retry button. The fragment observes EventState, whose changes show the no-network panel, and
 * AppObservable, whose changes fill in and lock the code field.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.events.EventState;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppObservable;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class OtpFragment extends Fragment implements Observer {

  TextView verifyOtpButton;
  TextView changeNumberButton;
  TextView requestOtpButton;
  TextView mobileVerificationText;
  TextView otpVerificationText;
  EditText otpField;
  FrameLayout otpErrorPopup;
  LinearLayout backButtonLayout;
  TextView typeOtpAgainButton;
  TextView errorMessage;
  TextView otpHeader;

  RelativeLayout noOtpMessageLayout;
  LinearLayout resendOtpLayout;
  TextView otpTimerText;
  CountDownTimer countDownTimer;

  String mobileNumber;
  String countryCode;
  String flowType = null;
  /**
   * Sent as ver_hash with every submitted code; set by the constructor and replaced each time
   * requestOtp gets status 1, so a submit after a resend uses the newer hash.
   */
  String verificationHash = null;
  /**
   * Endpoint submitOtp posts to; only the five-argument constructor assigns it.
   */
  String apiUrl = null;
  int countryId;

  LinearLayout noNetworkLayout;
  TextView retryNetworkButton;

  public OtpFragment() {
    // Required empty public constructor.
  }

  /**
   * Only the exact string "updateMobile" routes submissions to the update-mobile endpoint; any
   * other flow type verifies against the general OTP endpoint.
   */
  public OtpFragment(String mobileNumber, String countryCode, String flowType, String verificationHash, int countryId) {
    this.mobileNumber = mobileNumber;
    this.countryCode = countryCode;
    this.flowType = flowType;
    this.verificationHash = verificationHash;
    this.countryId = countryId;
    if(flowType.equals("updateMobile")) {
      this.apiUrl = ApiUrls.updateMobileUrl;
    }else {
      this.apiUrl = ApiUrls.verifyOtpUrl;
    }
  }


  /**
   * Replaces countDownTimer with a new 30 s timer that ticks each second. While it runs, the
   * resend button is greyed and unclickable; onFinish hides the countdown text and makes the
   * button clickable again.
   */
  private void startResendTimer() {
    countDownTimer = new CountDownTimer(30000, 1000) {

      @Override
      public void onFinish() {
        otpTimerText.setVisibility(View.GONE);
        requestOtpButton.setTextColor(Color.parseColor("#FF903AFF"));
        requestOtpButton.setClickable(true);
      }

      @Override
      public void onTick(long millisUntilFinished) {
        otpTimerText.setVisibility(View.VISIBLE);
        // Integer division drops the milliseconds and single digits get a leading zero: 25400 ms
        // left shows 00:25, and 7999 ms shows 00:07.
        if(millisUntilFinished/1000 > 9) {
          otpTimerText.setText("00:"+millisUntilFinished/1000);
        }else {
          otpTimerText.setText("00:0"+millisUntilFinished/1000);
        }
        requestOtpButton.setTextColor(Color.parseColor("#96a9b3"));
        requestOtpButton.setClickable(false);
      }
    }.start();
  }


  /**
   * Does nothing unless the field holds at least four characters, the same threshold the
   * TextWatcher uses to arm the verify button. The progress dialog stays up until either listener
   * dismisses it.
   */
  public void submitOtp() {
    if(otpField.getText().toString().length() > 3) {
      try {
        DialogHelper.getInstance().showProgressDialog("Please Wait", getActivity());
        JSONObject requestParams =  new JSONObject();
        requestParams.put("mobile_number", this.mobileNumber);
        requestParams.put("country_code", this.countryCode);
        requestParams.put("country_id", this.countryId);
        requestParams.put("otp", otpField.getText().toString());
        requestParams.put("ver_hash", this.verificationHash);
        ApiJsonRequest apiRequest = new ApiJsonRequest(apiUrl, requestParams, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            DialogHelper.getInstance().dismissProgressDialog();
            try {
              Log.e("Response", "***********************"+response.toString());
              // Status 1 means accepted. In the update-mobile flow, a dialog shows the server
              // message and finishes the activity. Otherwise the message goes into the in-page
              // popup, whose button clears the field and hides the popup so a new code can be
              // typed. Any other status opens an error dialog.
              if (response.getInt("status") == 1) {
                if(flowType.equals("updateMobile")) {
                  DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), getActivity(), "Success", 1);

                }else {
                  Log.e("OTP", "*****************"+response.toString());
                  otpErrorPopup.setVisibility(View.VISIBLE);
                  errorMessage.setText(response.getString("message"));
                  typeOtpAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      otpField.setText("");
                      otpErrorPopup.setVisibility(View.GONE);
                    }
                  });
                }

              }else {
                DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            // A timeout or network error only closes the dialog, leaving the typed code in place
            // for another try.
            DialogHelper.getInstance().dismissProgressDialog();

          }
        });
        // 20-second timeout with zero retries, so a slow verify is not posted a second time by
        // Volley.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(apiRequest);
        // The retry button looks this name up with getDeclaredMethod, so renaming submitOtp
        // without changing this string breaks retry.
        EventState.getInstance().setData("submitOtp");
      }catch(Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Always sends op_code "login", whatever flowType is. On status 1 the returned ver_hash replaces
   * the stored one and the countdown restarts. Any other status only writes the server message
   * into errorMessage.
   */
  public void requestOtp() {
    try {
      DialogHelper.getInstance().showProgressDialog("Please Wait...", getActivity());
      JSONObject requestParams =  new JSONObject();
      requestParams.put("mobile_number", this.mobileNumber);
      requestParams.put("country_id", this.countryId);
      requestParams.put("op_code", "login");
      requestParams.put("country_code", this.countryCode);
      ApiJsonRequest apiRequest = new ApiJsonRequest(ApiUrls.genOtpUrl, requestParams, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            DialogHelper.getInstance().dismissProgressDialog();
            if(response.getInt("status") == 1) {
              verificationHash = response.getString("ver_hash");
              startResendTimer();

            }else {
              errorMessage.setText(response.getString("message"));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Sits after the try block, so the dialog is also dismissed when reading the response
          // throws.
          DialogHelper.getInstance().dismissProgressDialog();

        }
      }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
          Log.d("ERROR", "Some ERROR");
          DialogHelper.getInstance().dismissProgressDialog();

        }
      });
      apiRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
      VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(apiRequest);
      // Same retry bookkeeping as submitOtp, under the name "requestOtp", which must match this
      // method's name.
      EventState.getInstance().setData("requestOtp");
    }catch(Exception e) {
      e.printStackTrace();
    }

  }
  @Override
  public void onActivityCreated(Bundle savedInstanceState) { 
    super.onActivityCreated(savedInstanceState);
    // Keeps the soft keyboard closed when the screen first appears. getView() is usable here
    // because onCreateView has already returned the root view.
    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_enter_otp, container, false);
    try {
      otpField = (EditText)rootView.findViewById(R.id.otpText);
      otpField.requestFocus();
      verifyOtpButton = (TextView)rootView.findViewById(R.id.verifyOTP);
      otpErrorPopup = (FrameLayout)rootView.findViewById(R.id.otpErrorPopup);
      typeOtpAgainButton = (TextView)rootView.findViewById(R.id.typeOtpAgain);
      changeNumberButton = (TextView)rootView.findViewById(R.id.changeNumber);
      requestOtpButton = (TextView)rootView.findViewById(R.id.otpRequest);
      errorMessage = (TextView)rootView.findViewById(R.id.errorMessage);
      otpHeader = (TextView)rootView.findViewById(R.id.otpHeader);
      otpTimerText = (TextView)rootView.findViewById(R.id.otp_timer);
      noOtpMessageLayout = (RelativeLayout)rootView.findViewById(R.id.layout_no_otp_msg);

      resendOtpLayout = (LinearLayout)rootView.findViewById(R.id.layout_resend_otp);
      backButtonLayout = (LinearLayout)rootView.findViewById(R.id.backOTPVerification);
      mobileVerificationText = (TextView)rootView.findViewById(R.id.mobileVerificationText2);
      otpVerificationText = (TextView)rootView.findViewById(R.id.otpVerificationText1);

      // Puts the number on a second line as " +code-number"; country code 91 and number 5551234
      // give " +91-5551234".
      otpVerificationText.setText(getActivity().getString(R.string.OTP_VERIFICATION_TEXT_1)+"\n +"+this.countryCode+"-"+this.mobileNumber);

      noNetworkLayout = (LinearLayout)rootView.findViewById(R.id.noNetWorkLayoutOTP);
      retryNetworkButton = (TextView)rootView.findViewById(R.id.retryNetworkCall);

      // Both singletons now hold this fragment and call update() when they change, until
      // onDestroyView removes it.
      AppObservable.getInstance().addObserver(this);
      EventState.getInstance().addObserver(this);
      // Only the header differs here for the update-mobile flow; the endpoint and the success
      // handling differ in the constructor and submitOtp.
      if(flowType.equals("updateMobile")) {
        otpHeader.setText(getActivity().getResources().getString(R.string.UPDATE_MOBILE));
      }


      requestOtpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          requestOtp();

        }
      });

      retryNetworkButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          try {
            // Re-runs the activity method whose network call failed last
            Method method =
                OtpFragment.this.getClass().getDeclaredMethod(EventState.getInstance().getData());
            method.invoke(OtpFragment.this);
            noNetworkLayout.setVisibility(View.GONE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));

          } catch (Exception e) {
          }

        }
      });

      otpField.addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Four or more characters give the button the active background and a listener that
          // hides the keyboard and submits. Shorter input only swaps the background back, leaving
          // any earlier listener in place, so submitOtp's own length check is what stops a short
          // code.
          if(s.length() > 3) {
            verifyOtpButton.setBackground(getActivity().getResources().getDrawable(R.drawable.yellow_button));
            verifyOtpButton.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                submitOtp();

              }
            });
          }else {
            verifyOtpButton.setBackground(getActivity().getResources().getDrawable(R.drawable.disable_button));
          }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });

      backButtonLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          getActivity().onBackPressed();

        }
      });

      changeNumberButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Cancels the countdown before leaving, so onTick and onFinish stop updating the resend
          // button once the screen is gone.
          countDownTimer.cancel();
          getActivity().onBackPressed();
          otpErrorPopup.setVisibility(View.GONE);
        }
      });

    }catch(Exception e){}

    // Initial 30 s countdown started with the view; unlike startResendTimer, its onTick does not
    // set the timer text visible.
    countDownTimer = new CountDownTimer(30000, 1000) {

      @Override
      public void onFinish() {
        otpTimerText.setVisibility(View.GONE);
        requestOtpButton.setTextColor(Color.parseColor("#FF903AFF"));
        requestOtpButton.setClickable(true);
      }

      @Override
      public void onTick(long millisUntilFinished) {
        if(millisUntilFinished/1000 > 9) {
          otpTimerText.setText("00:"+millisUntilFinished/1000);
        }else {
          otpTimerText.setText("00:0"+millisUntilFinished/1000);
        }
        requestOtpButton.setTextColor(Color.parseColor("#96a9b3"));
        requestOtpButton.setClickable(false);
      }
    }.start();

    RentanoUtils.setStatusBarColor(getActivity(), R.color.white);

    return rootView;
  }

  @Override
  public void update(Observable observable, Object data) {
    // EventState changes show the no-network panel through runOnUiThread, so observers notified
    // off the main thread still touch views safely. Any other notification comes from
    // AppObservable: its code is written into the field, the field is disabled, and the resend and
    // verification texts are greyed.
    if(observable instanceof EventState) {
      getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {
          noNetworkLayout.setVisibility(View.VISIBLE);
          noNetworkLayout.setAnimation(
              RentanoUtils.getFadeInAnimation(getActivity()));

        }
      });
    }else {
      otpField.setText(AppObservable.getInstance().getOtp());
      otpField.setEnabled(false);
      requestOtpButton.setTextColor(getActivity().getResources().getColor(R.color.COLOR_DISABLE));
      mobileVerificationText.setTextColor(getActivity().getResources().getColor(R.color.COLOR_DISABLE));
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    AppObservable.getInstance().deleteObserver(this);
    EventState.getInstance().deleteObserver(this);
  }
}
