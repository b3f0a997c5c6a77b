/*
 * Asks for the current password and checks it with the server. On success, it replaces itself in
 * passwordContainer with ChangePasswordFragment and passes along the typed password. The Next
 * button rejects an empty field locally; otherwise it calls verifyPassword, which encrypts the
 * password and posts it. A failed status puts the server's message in the inline error layout, and
 * a show-password toggle switches the field between masked and plain text.
 */
package com.rentano.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPasswordFragment extends Fragment {
    TextView nextButton;
    RelativeLayout errorLayout;
    ImageView closeErrorButton;
    TextView errorText;
    EditText passwordInput;
    LinearLayout showPasswordToggle;
    ImageView passwordIcon;
    /**
     * False when the fragment is created, so the first tap on the toggle reveals the text.
     */
    boolean passwordVisible = false;

    /**
     * Sends the typed password encrypted with the device id and ApiUrls.ivForEncryption. The progress
     * dialog opens before the request is queued.
     */
    public void verifyPassword(){
        try {
            AesCipher aesCipher = new AesCipher();
            DialogHelper.getInstance().showProgressDialog("Please Wait...",getActivity());
            JSONObject postData = new JSONObject();
            // The device id is read through the activity, so the fragment must be attached when
            // this runs.
            postData.put("current_password",aesCipher.encrypt(passwordInput.getText().toString(), RentanoUtils.getDeviceId(getActivity()), ApiUrls.ivForEncryption));
            postData.put("new_password","");
            postData.put("type","verify");
            ApiJsonRequest jsObjPost = new ApiJsonRequest(ApiUrls.updatePasswordUrl, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                if(response.getInt("status")==1){

                                    try {
                                        // The password is read from the field again when the
                                        // response arrives and handed to ChangePasswordFragment as
                                        // plain text; the transaction replaces whatever is in
                                        // passwordContainer.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.passwordContainer, new ChangePasswordFragment(passwordInput.getText().toString())).commit();

                                    } catch (Exception e) {
                                        Log.e("FragmentContainer: ", e.getMessage());
                                    }
                                }
                                else{
                                    // Any status other than 1 shows the server's message field as
                                    // it is.
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorText.setText(response.getString("message"));
                                }
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors close the dialog without showing any message.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            // Access the RequestQueue through your Singleton class.
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjPost);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verifypassword,null,false);
        nextButton = (TextView) view.findViewById(R.id.passwordNext);
        passwordInput = (EditText) view.findViewById(R.id.password);
        errorLayout = (RelativeLayout) view.findViewById(R.id.phoneErrorLayout);
        errorText = (TextView) view.findViewById(R.id.errorText);
        showPasswordToggle = (LinearLayout)view.findViewById(R.id.showPass);
        passwordIcon = (ImageView) view.findViewById(R.id.passIcon);
        closeErrorButton = (ImageView) view.findViewById(R.id.closePhoneErrorPopup);
        closeErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked locally; every non-empty password is sent to the
                // server.
                if(passwordInput.getText().toString().length()==0){
                    Log.e("Password Verify","*************************");
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Please enter your password");
                }
                else{
                    verifyPassword();
                    // The error is hidden right after the request is queued; a failed status makes
                    // the response callback show it again.
                    errorLayout.setVisibility(View.GONE);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so the error stays visible after the first
                // keystroke into an empty field and hides from the second one on.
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
        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Masked state: the eye icon is shown and a password transformation is applied to
                // the field.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordIcon.setImageResource(R.drawable.eye);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                }
                else {
                    // Revealed state: a typeface loaded from an asset font is set first, then the
                    // transformation is cleared to null so the characters are shown as typed.
                    passwordVisible = true;
                    passwordIcon.setImageResource(R.drawable.eye_hidden);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    Typeface tf =Typeface.createFromAsset(getActivity().getAssets(),"FaktPro-Normal.otf");
                    passwordInput.setTypeface(tf);
                    passwordInput.setTransformationMethod(null);
                }
            }
        });
        return view;
    }
}
