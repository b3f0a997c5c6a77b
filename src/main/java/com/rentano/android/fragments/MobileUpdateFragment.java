/*
 * Lets the user enter a new mobile number for a chosen country, request a one-time code for it and
 * then move to the code entry screen. loadCountries fills the region picker and sets the allowed
 * number length. The proceed button calls requestOtp only when the input has exactly that length.
 * A successful response stores the verification hash and calls checkLanguage, which either asks
 * about switching to the device language or goes straight to the next fragment. Both paths pass
 * along the number, the dial code without "+", the auth token, the hash and countryId, so the
 * fields below are shared state along this whole chain.
 */
package com.rentano.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Locale;

import org.json.JSONObject;

public class MobileUpdateFragment extends Fragment {

    EditText mobileInput;
    TextView proceedButton;
    TextView countryCodeText;
    TextView errorText;
    LinearLayout regionLayout;
    LinearLayout backLayout;
    View rootView;
    FrameLayout phoneErrorLayout;
    ImageView closeErrorButton;
    /**
     * Required digit count for the selected country; 0 until the country list arrives, and
     * compared for equality both to colour the proceed button and to allow the request.
     */
    int mobileLength;
    /**
     * Sent as "country_id" and handed to the next fragment; replaced by "mhcountry_id" when a
     * region row is tapped.
     */
    int countryId = 1;
    /**
     * ISO code of the selected country, used as the suffix of the stored language tag; the default
     * "IN" pairs with the initial "+91".
     */
    String countryIso = "IN";
    /**
     * Filled from "ver_hash" by a successful requestOtp, before checkLanguage reads it for the
     * next fragment.
     */
    private String verificationHash = "";
    /**
     * Slides the region picker in; attached to the country code text in onCreateView.
     */
    View.OnClickListener regionToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Animation regionAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_top_in);
                regionLayout.setAnimation(regionAnim);
                regionLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only set by the one-argument constructor; with the no-argument constructor it is passed on
     * as null.
     */
    String authToken;

    public MobileUpdateFragment() {
    }

    public MobileUpdateFragment(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Requests the country list, sets the length limit for dial code 91, then builds one picker
     * row per country. Countries whose "is_available" is 1 go to the top list and can be selected;
     * the others go to the all-regions list in grey, with no click handler.
     */
    public void loadCountries() {
        try {
            ApiJsonRequest countryRequest = new ApiJsonRequest(ApiUrls.countryListUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {

                        // If several entries have dial code 91, the last one sets the length; if
                        // none does, mobileLength keeps its current value.
                        for (int i = 0; i < response.getJSONArray("country_list").length(); i++) {
                            if (response.getJSONArray("country_list").getJSONObject(i).getInt("country_dial_code") == 91) {
                                mobileLength = response.getJSONArray("country_list").getJSONObject(i).getInt("mobile_length");
                            }
                        }
                        mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});
                        LinearLayout topRegionsLayout = (LinearLayout) rootView.findViewById(R.id.topRegions);
                        LinearLayout closeRegionWindow = (LinearLayout) rootView.findViewById(R.id.closeRegionWindow);
                        LinearLayout allRegionLayout = (LinearLayout) rootView.findViewById(R.id.allRegions);
                        LinearLayout allRegionBar = (LinearLayout) rootView.findViewById(R.id.allregionBar);
                        closeRegionWindow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Animation regionAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_bottom_out);
                                regionLayout.setAnimation(regionAnimOut);
                                regionLayout.setVisibility(View.GONE);
                            }
                        });
                        for (int i = 0; i < response.getJSONArray("country_list").length(); i++) {
                            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View regionRow = inflater.inflate(R.layout.row_region_layout, null, false);
                            final JSONObject country = response.getJSONArray("country_list").getJSONObject(i);
                            TextView countryName = (TextView) regionRow.findViewById(R.id.regionName);
                            final TextView countryCode = (TextView) regionRow.findViewById(R.id.regionCode);
                            countryName.setText(country.getString("country_name"));
                            countryCode.setText("+" + country.getString("country_dial_code"));
                            if (country.getInt("is_available") == 1) {
                                topRegionsLayout.addView(regionRow);
                                regionRow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Selecting a row copies its "+code" text into the
                                            // code field, which requestOtp and the next fragment
                                            // read back with the "+" removed.
                                            countryCodeText.setText(countryCode.getText().toString());
                                            countryId = country.getInt("mhcountry_id");
                                            // The stored language becomes "en_" plus the ISO code,
                                            // for example "en_US", and checkLanguage later uses it
                                            // to build its URL.
                                            AppPreferences.getInstance().setLanguage("en" + "_" + country.getString("country_iso_code"));
                                            countryIso = country.getString("country_iso_code");
                                            mobileLength = country.getInt("mobile_length");
                                            // The input is cleared before the new filter is
                                            // applied, so digits typed for the previous country
                                            // cannot exceed the new limit.
                                            mobileInput.setText("");
                                            mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileLength)});
                                            Animation regionAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_bottom_out);
                                            regionLayout.setAnimation(regionAnimOut);
                                            regionLayout.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // The all-regions heading becomes visible only if at least one
                                // country is unavailable.
                                allRegionBar.setVisibility(View.VISIBLE);
                                allRegionLayout.addView(regionRow);
                                countryName.setTextColor(getResources().getColor(R.color.light_gray));
                                countryCode.setTextColor(getResources().getColor(R.color.light_gray));
                                allRegionLayout.setBackgroundColor(getResources().getColor(R.color.FRAGMENT_BG));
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
            // Volley's DefaultRetryPolicy takes a 20 000 ms timeout, zero retries and a backoff
            // multiplier of 1.0, so a slow or failed request is never sent again.
            countryRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(countryRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks whether to switch to the matched device language. Both buttons replace this fragment
     * with OtpFragment without adding a back stack entry; only OK first stores the language as
     * code plus "_" plus countryIso, for example "fr" and "IN" give "fr_IN". Dismissing the dialog
     * by back or by an outside touch does not navigate.
     */
    public void showLanguagePrompt(String langName, final String code) {


        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.popup_message_layout, null);
        final Dialog customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(dialogView);

        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView messageText = (TextView) customDialog.findViewById(R.id.popupMessageText);
        messageText.setText("Do you want to set your defalult language to " + langName + "?");
        TextView okButton = (TextView) customDialog.findViewById(R.id.popupOk);
        TextView cancelButton = (TextView) customDialog.findViewById(R.id.popupCancel);
        cancelButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                AppPreferences.getInstance().setLanguage(code + "_" + countryIso);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new OtpFragment(mobileInput.getText().toString(), countryCodeText.getText().toString().replace("+", ""), authToken, verificationHash, countryId)).commit();

            }
        });
        customDialog.setCancelable(true);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new OtpFragment(mobileInput.getText().toString(), countryCodeText.getText().toString().replace("+", ""), authToken, verificationHash, countryId)).commit();


            }
        });
    }

    /**
     * Sends the number, country id, the fixed "login" op code and the dial code without "+", for
     * example "+91" becomes "91". A status of 1 stores the hash and continues to checkLanguage;
     * any other status shows the server message in the inline error box.
     */
    public void requestOtp() {

        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...", getActivity());
            JSONObject obj = new JSONObject();
            obj.put("mobile_number", mobileInput.getText().toString());
            obj.put("country_id", countryId);
            obj.put("op_code", "login");
            obj.put("country_code", countryCodeText.getText().toString().replace("+", ""));
            Log.e("get otp", "**************************" + obj.toString());
            ApiJsonRequest genOtpRequest = new ApiJsonRequest(ApiUrls.genOtpUrl, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The progress dialog is dismissed here and again after the try, so it
                        // closes even when parsing throws.
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Response phone", "**********************" + response.optInt("status"));
                        if (response.getInt("status") == 1) {
                            verificationHash = response.getString("ver_hash");
                            checkLanguage();

                        } else {
                            phoneErrorLayout.setVisibility(View.VISIBLE);
                            errorText.setText(response.getString("message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogHelper.getInstance().dismissProgressDialog();


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("ERROR", "Some ERROR");

                    DialogHelper.getInstance().dismissProgressDialog();


                }
            });
            genOtpRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(genOtpRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the language list for the stored language tag and looks for an entry whose
     * "langcode" equals the device's default language. English is excluded, so an English device
     * never sees the prompt. A status other than 1 leaves the user on this screen.
     */
    public void checkLanguage() {
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait", getActivity());
            ApiJsonRequest languageRequest = new ApiJsonRequest(ApiUrls.languageUrl + AppPreferences.getInstance().getLanguage(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (result.getInt("status") == 1) {
                            // load language
                            String langName = "";
                            String langCode = "";
                            boolean isFound = false;
                            for (int i = 0; i < result.getJSONArray("lang_list").length(); i++) {

                                // Each entry has its own try, so a malformed entry is skipped and
                                // the search goes on; the first match ends the loop.
                                try {
                                    JSONObject langObj = result.getJSONArray("lang_list").getJSONObject(i);
                                    if ((langObj.getString("langcode").equals(Locale.getDefault().getLanguage())) && !Locale.getDefault().getLanguage().equals("en")) {
                                        isFound = true;
                                        langName = langObj.getString("langname");
                                        langCode = langObj.getString("langcode");
                                        break;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (isFound) {
                                showLanguagePrompt(langName, langCode);
                            } else {
                                Log.e("Update otp", "******************************");
                                // With no language to offer, it goes to UpdateNumberOtpFragment
                                // and adds the step to the back stack, so back returns to this
                                // number entry screen.
                                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("").replace(R.id.fragmentContainer, new UpdateNumberOtpFragment(mobileInput.getText().toString(), countryCodeText.getText().toString().replace("+", ""), authToken, verificationHash, countryId)).commit();
                            }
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
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(languageRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_update_mobile, container, false);

        RentanoUtils.setStatusBarColor(getActivity(),R.color.white);

        try {
            mobileInput = (EditText) rootView.findViewById(R.id.mobileNumber);
            proceedButton = (TextView) rootView.findViewById(R.id.proceedButton);
            countryCodeText = (TextView) rootView.findViewById(R.id.countryCode);
            regionLayout = (LinearLayout) rootView.findViewById(R.id.selectRegionLayout);
            countryCodeText.setOnClickListener(regionToggleListener);
            phoneErrorLayout = (FrameLayout) rootView.findViewById(R.id.phoneErrorLayout);
            errorText = (TextView) rootView.findViewById(R.id.errorText);
            closeErrorButton = (ImageView) rootView.findViewById(R.id.closePhoneErrorPopup);
            // A limit of 10 digits applies until the country list response replaces it with the
            // real length.
            mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            backLayout = (LinearLayout) rootView.findViewById(R.id.backNumberVerification);
            countryCodeText.setText("+91");
            // The defaults "+91" and "en_IN" match the initial countryIso, so a request made
            // before any row is tapped sends a consistent country.
            AppPreferences.getInstance().setLanguage("en" + "_" + "IN");
            closeErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            });
            mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Typing into an input that already holds text hides any earlier error.
                    if (s.length() > 0) {
                        phoneErrorLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The button turns active only at the exact length, for example on the tenth
                    // digit when mobileLength is 10, and turns inactive again once a digit is
                    // deleted.
                    if (s.length() == mobileLength) {
                        proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.yellow_button));

                    } else {
                        proceedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.disable_button));

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The same exact-length check as the text watcher, so a shorter number shows
                    // the mobile error instead of sending a request.
                    if (mobileInput.getText().toString().length() == mobileLength) {
                        requestOtp();
                        phoneErrorLayout.setVisibility(View.GONE);
                    } else {
                        phoneErrorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(getActivity().getResources().getString(R.string.MOBILE_ERROR));

                    }
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // Called last because its response handler uses rootView, mobileInput and
            // regionLayout, which must already be bound.
            loadCountries();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

}
