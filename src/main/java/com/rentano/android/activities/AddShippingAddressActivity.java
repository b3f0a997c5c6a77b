/*
 * Shows a form for a shipping address, prefills it from the address stored in AppPreferences, and
 * lets the user pick a state from a list that slides up from the bottom. The list is fed by
 * loadStates, which fills stateNames once when the screen opens. When the save button is tapped,
 * onClick checks the fields and builds an address object with upper-case keys. If the intent
 * carries "product_name", submitAddress posts the address with the product id and stores it only
 * when the server reports success; otherwise the address is stored locally and the screen closes.
 * The tracking chain reads the city from savedAddress, so it must run after savedAddress is set.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.adapters.StateListAdapter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.rewards.OnStateSelectedListener;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShippingAddressActivity extends Activity implements View.OnClickListener {
    TextView errorText, titleText;
    RelativeLayout phoneErrorLayout, saveAddressLayout, stateListLayout;
    ImageView closePopupImage;
    EditText pinCodeInput, addressInput, landmarkInput, cityInput, localityInput;
    TextView stateText;
    Button saveAddressButton;
    Context context;
    RecyclerView stateListView;
    /**
     * Holds the stored address read in onCreate; after a successful claim it is replaced by the
     * claimed address, and the three tracking methods read its CITY.
     */
    JSONObject savedAddress = null;
    /**
     * True while the state list is shown; the toolbar back image reads it to close the list
     * instead of leaving the screen.
     */
    boolean stateListOpen = false;
    LinearLayoutManager layoutManager;
    /**
     * Created empty in onCreate and appended to by the loadStates response; each opening of the
     * list hands this same array to a new adapter, so names that arrive late show up the next time
     * the list opens.
     */
    JSONArray stateNames;
    /**
     * Receives the picked state from StateListAdapter; message is used as the state name and id is
     * not read. It clears stateListOpen, slides the list down and writes the name into stateText,
     * which the save check requires.
     */
    OnStateSelectedListener stateSelectListener = new OnStateSelectedListener() {
        @Override
        public void showMessage(String message, int id) {
            try {
                stateListOpen = false;
                Animation down = AnimationUtils.loadAnimation(AddShippingAddressActivity.this, R.anim.bottom_down);
                stateListLayout.setAnimation(down);
                stateListLayout.setVisibility(View.GONE);
                stateText.setText(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View view) {
        // The checks run in this order and only the first failure is shown: pincode shorter than
        // 6, then empty address, locality, city and state. Landmark is optional. Example: pincode
        // "4030" with an empty address shows only the pincode message. The pincode filters cap
        // input at six digits, so only exactly six passes.
        if (pinCodeInput.getText().length() < 6) {
            phoneErrorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Please enter valid pincode");
        } else if (addressInput.getText().toString().length() == 0) {
            phoneErrorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Please enter your address");
        } else if (localityInput.getText().toString().length() == 0) {
            phoneErrorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Required Locality");
        } else if (cityInput.getText().toString().length() == 0) {
            phoneErrorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Please enter your city");
        } else if (stateText.getText().toString().length() == 0) {
            phoneErrorLayout.setVisibility(View.VISIBLE);
            errorText.setText("Please select state");
        } else {
            try {
                // The keys match the ones onCreate reads back when it prefills the form.
                JSONObject address = new JSONObject();
                address.put("PINCODE", pinCodeInput.getText().toString());
                address.put("ADDRESS", addressInput.getText().toString());
                address.put("LANDMARK", landmarkInput.getText().toString());
                address.put("LOCALITY", localityInput.getText().toString());
                address.put("CITY", cityInput.getText().toString());
                address.put("STATE", stateText.getText().toString());
                // The "product_name" extra picks the path: the claim path keeps the screen open
                // and saves only after the server answers, while the other path saves locally and
                // closes at once.
                if (getIntent().hasExtra("product_name")) {
                    submitAddress(address);
                } else {
                    AppPreferences.getInstance().setShippingAddress(address);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The address is flattened into one string. Example: ADDRESS "12 Main St", LOCALITY "Ward 5",
     * LANDMARK "", CITY "Pune", STATE "Goa", PINCODE "403001" gives "12 Main St,\nWard 5,
     * Pune\nGoa - 403001". A non-empty landmark follows locality after ", ".
     */
    private void submitAddress(final JSONObject address) {
        try {
            JSONObject data = new JSONObject();
            // The product id is taken from the intent extra as it stands, and the address is sent
            // as the single flattened string built below.
            data.put("product_id", getIntent().getStringExtra("product_id"));
            data.put("address", address.getString("ADDRESS") + "," + System.getProperty("line.separator") + address.getString("LOCALITY") + (address.getString("LANDMARK").length() == 0 ? "" : ", " + address.getString("LANDMARK")) + ", " + address.getString("CITY") + System.getProperty("line.separator") + address.getString("STATE") + " - " + address.getString("PINCODE"));
            // Both listeners dismiss this dialog; onResponse does so before it reads the status.
            DialogHelper.getInstance().showProgressDialog("Please Wait...", AddShippingAddressActivity.this);
            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.productClaimUrl, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("Response aDDRESS", "********************" + response.toString());
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Status 1 means success: the server message is shown, and savedAddress is
                        // set before trackAddressUpdate because the tracking reads CITY from it.
                        // The address is then persisted. The screen stays open.
                        if(response.getInt("status")==1){
                            DialogHelper.getInstance().showWebViewDialog(AddShippingAddressActivity.this,response.getString("message"));
                            savedAddress = address;
                            trackAddressUpdate();
                            AppPreferences.getInstance().setShippingAddress(address);
                        }
                        else{
                            // Any other status shows the server message under the error title, and
                            // the address is neither saved nor tracked.
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), AddShippingAddressActivity.this, AddShippingAddressActivity.this.getResources().getString(R.string.POPUP_ERROR),2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", AddShippingAddressActivity.this, AddShippingAddressActivity.this.getResources().getString(R.string.POPUP_ERROR),2);
                }
            });
            // A 20000 ms timeout with zero retries: Volley sends the claim once, and a timeout
            // goes straight to onErrorResponse. The multiplier has no effect without retries.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the state list with no body and keeps the "name" of each entry whose "blocked" is
     * 0, adding it to stateNames. It is called once from onCreate. On a network error only the
     * dialog is dismissed, so the list stays empty for this screen.
     */
    public void loadStates() {
        try {
            DialogHelper.getInstance().showProgressDialog("", this);
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.stateListUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        // The "data" array is read again on each pass. Example: [{name "A",
                        // blocked 0}, {name "B", blocked 1}] adds only "A". A parse error ends the
                        // loop without a message and keeps the names added so far.
                        for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                            if (response.getJSONArray("data").getJSONObject(i).getInt("blocked") == 0) {
                                stateNames.put(response.getJSONArray("data").getJSONObject(i).getString("name"));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.wrap before the activity uses it;
        // ApplyCoupon and the application class do the same.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Sets the page title from a string resource and wires the back image. The back image closes
     * an open state list first, so a second tap is needed to leave the screen.
     */
    public void setupToolbar() {
        titleText = (TextView) findViewById(R.id.PageHeaderTitle);
        titleText.setText(getResources().getString(R.string.ADD_SHIPPING_ADDRESS));
        ImageView back = (ImageView) findViewById(R.id.left_side_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stateListOpen) {
                    stateListOpen = false;
                    Animation down = AnimationUtils.loadAnimation(AddShippingAddressActivity.this, R.anim.bottom_down);
                    stateListLayout.setAnimation(down);
                    stateListLayout.setVisibility(View.GONE);
                } else {
                    // Goes through the overridden onBackPressed, so the right-side exit transition
                    // plays.
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Events are sent in a chain: CleverTap, then the analytics tracker, then Facebook, then
     * Firebase. An exception at any step stops the later ones. The city comes from savedAddress,
     * which holds the address just claimed.
     */
    public void trackAddressUpdate() {
        try {
            // The same two properties, the product name from the intent and the claimed city, are
            // rebuilt for each service in the chain.
            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
            prodViewedAction.put("Product_Claimed", getIntent().getStringExtra("product_name"));
            prodViewedAction.put("Product_Claimed_City", savedAddress.getString("CITY"));
            CleverTapAPI.getInstance(this).event.push("ADDRESS_UPDATE_AFTER_CLAIM", prodViewedAction);
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("Product_Claimed", getIntent().getStringExtra("product_name"));
            eventProperties.put("Product_Claimed_City", savedAddress.getString("CITY"));
            AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent("ADDRESS_UPDATE_AFTER_CLAIM", eventProperties, ApiUrls.hostEventsUrl);
            // Hands off to the Facebook step, which in turn calls the Firebase step.
            logFacebookEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the Facebook event, then calls logFirebaseEvent. Exceptions here are swallowed without
     * a log, and a failure before the last call skips Firebase.
     */
    public void logFacebookEvent() {
        try {
            Bundle parameters = new Bundle();
            parameters.putString("Product_Claimed", getIntent().getStringExtra("product_name"));
            parameters.putString("Product_Claimed_City", savedAddress.getString("CITY"));
            AppEventsLogger logger = AppEventsLogger.newLogger(AddShippingAddressActivity.this);
            logger.logEvent("ADDRESS_UPDATE_AFTER_CLAIM", parameters);
            logFirebaseEvent();
        } catch (Exception e) {

        }
    }

    /**
     * Last step of the tracking chain; it calls nothing further and swallows its exceptions
     * without a log.
     */
    public void logFirebaseEvent() {
        try {
            Bundle parameters = new Bundle();
            parameters.putString("Product_Claimed", getIntent().getStringExtra("product_name"));
            parameters.putString("Product_Claimed_City", savedAddress.getString("CITY"));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("ADDRESS_UPDATE_AFTER_CLAIM", parameters);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The right-side transition mirrors the left-side entry transition set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shipping_address);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Must exist before loadStates runs below, because the response appends to this array.
        stateNames = new JSONArray();
        RentanoUtils.setStatusBarColor(AddShippingAddressActivity.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        context = this;
        stateListLayout = (RelativeLayout) findViewById(R.id.layout_state_list);
        stateListView = (RecyclerView) findViewById(R.id.rv_state_list);
        layoutManager = new LinearLayoutManager(this);
        stateListView.setLayoutManager(layoutManager);
        // Draws a divider between the state rows, using the layout manager's vertical orientation.
        stateListView.addItemDecoration(new DividerItemDecoration(stateListView.getContext(), layoutManager.getOrientation()));
        saveAddressLayout = (RelativeLayout) findViewById(R.id.relative_save_address);
        saveAddressButton = (Button) findViewById(R.id.bt_save_address);
        saveAddressButton.setOnClickListener(this);
        pinCodeInput = (EditText) findViewById(R.id.et_pin_code);
        addressInput = (EditText) findViewById(R.id.et_address);
        landmarkInput = (EditText) findViewById(R.id.et_landmark);
        cityInput = (EditText) findViewById(R.id.et_city);
        stateText = (TextView) findViewById(R.id.et_state);
        localityInput = (EditText) findViewById(R.id.et_locality);
        // Runs asynchronously; the names may arrive after the user first opens the state list.
        loadStates();
        // Rejects any input that contains a non-digit character
        InputFilter numericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Returning "" drops the whole inserted chunk, not only the bad character. For
                // example, pasting "40a3" inserts nothing. Returning null keeps the source as
                // typed.
                for (int i = start; i < end; i++) {
                    if (!Pattern.compile("[1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                        return "";
                    }
                }

                return null;
            }
        };
        // The digit filter runs first, then LengthFilter(6) cuts input at six characters.
        pinCodeInput.setFilters(new InputFilter[]{numericFilter, new InputFilter.LengthFilter(6)});
        errorText = (TextView) findViewById(R.id.errorText);
        closePopupImage = (ImageView) findViewById(R.id.closePhoneErrorPopup);
        phoneErrorLayout = (RelativeLayout) findViewById(R.id.phoneErrorLayout);
        // The close image only hides the error banner; it leaves the message text in place.
        closePopupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });
        setupToolbar();
        try {
            // An empty stored object leaves the form blank. Fields are filled in the order
            // address, city, landmark, state, pincode, locality, and a missing key throws, leaving
            // that field and all later ones empty. The watchers are added only after this, so
            // prefilling does not trigger them.
            savedAddress = AppPreferences.getInstance().getShippingAddress();
            if (savedAddress.length() != 0) {
                addressInput.setText(savedAddress.getString("ADDRESS"));
                cityInput.setText(savedAddress.getString("CITY"));
                landmarkInput.setText(savedAddress.getString("LANDMARK"));
                stateText.setText(savedAddress.getString("STATE"));
                pinCodeInput.setText(savedAddress.getString("PINCODE"));
                localityInput.setText(savedAddress.getString("LOCALITY"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // beforeTextChanged receives the text as it was before the edit, so the banner hides only
        // when a field that already had text is changed. Typing the first character into an empty
        // field leaves the banner showing. The other five watchers below work the same way.
        pinCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        landmarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        localityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        stateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    phoneErrorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Opening the list sets stateListOpen, slides the list up, and attaches a new adapter over
        // the current stateNames each time.
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateListOpen = true;
                stateListLayout.setVisibility(View.VISIBLE);
                Animation up = AnimationUtils.loadAnimation(AddShippingAddressActivity.this, R.anim.bottom_up);
                stateListLayout.setAnimation(up);
                StateListAdapter stateListAdapter = new StateListAdapter(context, stateNames, stateSelectListener);
                stateListView.setAdapter(stateListAdapter);
            }
        });
    }
}
