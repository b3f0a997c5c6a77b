/*
 * Lets a user claim a product they won. The screen shows the product's name, image and win date
 * from the launching intent, and on each resume checks whether the user's profile fields are
 * verified. If they are not, it shows a verification fragment; if they are, it shows the claim
 * form with the profile address. The user picks the profile address (OLDADDRESS) or a locally
 * saved shipping address (NEWADDRESS). That choice lives in addressMode and sameAddressPicked,
 * which onResume, the option taps and sendClaimRequest all read. A successful claim is reported
 * through a chain of analytics calls, and network work runs only when connectivity is available;
 * otherwise a no-network panel with a retry button is shown.
 */
package com.rentano.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.fragments.VerificationRequiredFragment;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimWonProductActivity extends FragmentActivity {
    RelativeLayout claimProductLayout;
    TextView productNameText, wonDateText, changeAddressText, claimAddressText, titleText,newAddressText;
    /**
     * Parsed from the PRODUCT_ID string extra in onCreate; it stays 0 when the intent has no
     * extras, and it is the only product key sent with the claim.
     */
    int productId;
    String productName = "";
    String productImageUrl = "";
    String wonDateString = "";
    ImageView productImage, newAddressCheck, sameAddressCheck;
    /**
     * Parsed from wonDateString in onCreate and used only to format the "Won on" label.
     */
    Date wonDate;
    private SimpleDateFormat dateFormat;
    FrameLayout fragmentContainer;
    /**
     * Product JSON from the Product_Data extra; fetchVerificationForm reads its locked_status and
     * hands it to the verification fragment, so it must be set before the first response arrives.
     */
    JSONObject productData;
    RelativeLayout mainLayout, newAddressOption, sameAddressOption;
    Button sendRequestButton;
    LinearLayout noNetworkLayout;
    private LinearLayout newAddressLayout;

    Context activityContext;
    TextView retryButton;
    /**
     * Taken from the profile address's address_city when verification passes; it is the city
     * reported to analytics for OLDADDRESS claims.
     */
    String claimCity;
    /**
     * Shipping address kept by AppPreferences, read through the keys ADDRESS, LOCALITY, LANDMARK,
     * CITY, STATE and PINCODE; it is re-read on resume, on retry and on a new-address tap.
     */
    JSONObject savedAddress = null;
    /**
     * Either "OLDADDRESS" or "NEWADDRESS"; it selects which TextView's text is posted as the claim
     * address and which city the analytics calls report.
     */
    String addressMode = "";
    /**
     * Set when the user taps the same-address option so later resumes do not switch the claim back
     * to NEWADDRESS; a new-address tap clears it.
     */
    boolean sameAddressPicked = false;

    /**
     * Posts the product_verification form request behind a progress dialog, and the response
     * decides whether the verification fragment or the claim form is shown. It is called from
     * onResume and from retry, so the check repeats each time the screen comes back to the front.
     */
    private void fetchVerificationForm() {
        try {
            DialogHelper.getInstance().showProgressDialog("Please Wait...", this);
            JSONObject params = new JSONObject();
            params.put("name", "product_verification");
            params.put("form_action", "product_verification");
            params.put("value", "");

            ApiJsonRequest jsonObjectRequest = new ApiJsonRequest(ApiUrls.profileFormsUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Response pro", "********************" + jsonObject.toString());
                        // A status other than 1 shows the server's message in an error dialog, and
                        // a form with an empty fields array leaves the screen as it was.
                        if (jsonObject.getInt("status") == 1) {
                            if (jsonObject.getJSONObject("form").getJSONArray("fields").length() > 0) {
                                // Every form field must be verified; "tin" only counts when the product is locked
                                boolean status = false;
                                // status ends true only if every field passes; the first failing
                                // field sets false and breaks. Example: fields name, address and
                                // tin, with name and address at isVerified 1 and locked_status 0,
                                // end true and show the claim form. If address had isVerified 0,
                                // the loop stops false there and the fragment is shown.
                                for (int i = 0; i < jsonObject.getJSONObject("form").getJSONArray("fields").length(); i++) {
                                    String field_name = jsonObject.getJSONObject("form").getJSONArray("fields").getJSONObject(i).getString("name");
                                    if (!field_name.equals("tin")) {
                                        if (jsonObject.getJSONObject("user_values").isNull(field_name)) {
                                            Log.e("first", "***********************" + false);
                                            status = false;
                                            break;
                                        } else {
                                            if (!jsonObject.getJSONObject("user_values").isNull(field_name)) {
                                                if (jsonObject.getJSONObject("user_values").getJSONObject(field_name).getInt("isVerified") == 1) {
                                                    status = true;
                                                } else {
                                                    status = false;
                                                    break;
                                                }
                                            } else {
                                                status = false;
                                                break;
                                            }
                                        }
                                    } else if (field_name.equals("tin")) {
                                        // When the product's locked_status is 1, tin must be
                                        // present and verified like any other field; otherwise tin
                                        // passes without being looked at.
                                        if (productData.getInt("locked_status") == 1) {
                                            if (jsonObject.getJSONObject("user_values").isNull(field_name)) {
                                                status = false;
                                                break;
                                            } else {
                                                if (jsonObject.getJSONObject("user_values").getJSONObject(field_name).getInt("isVerified") == 1) {
                                                    status = true;
                                                } else {
                                                    status = false;
                                                    break;
                                                }
                                            }
                                        } else {
                                            status = true;
                                        }
                                    }
                                }
                                Log.e("Boolean status", "***********************" + status);
                                // On failure the main layout is hidden and the form label becomes
                                // the title. The fragment receives the whole response with the
                                // product data added and the mode "claimProduct".
                                // Product_Claim_Started goes to all four trackers each time this
                                // branch runs, including on repeated resumes.
                                if (status == false) {
                                    mainLayout.setVisibility(View.GONE);
                                    titleText.setText(jsonObject.getJSONObject("form").getString("label"));

                                    fragmentContainer.setVisibility(View.VISIBLE);
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                            .beginTransaction();
                                    // This adds the product data to the response object itself,
                                    // which is the object the fragment receives.
                                    jsonObject.put("produce_data", productData);
                                    fragmentTransaction.replace(R.id.fragmentContainer, new VerificationRequiredFragment(jsonObject, "claimProduct")).commit();
                                    CleverTapAPI.getDefaultInstance(ClaimWonProductActivity.this).event.push("Product_Claim_Started");
                                    AppEventsLogger.newLogger(ClaimWonProductActivity.this).logEvent("Product_Claim_Started");
                                    FirebaseAnalytics.getInstance(ClaimWonProductActivity.this).logEvent("Product_Claim_Started", null);
                                    AnalyticsTracker.getInstance(ClaimWonProductActivity.this, ApiUrls.organicLabel).trackEvent("Product_Claim_Started", ApiUrls.hostEventsUrl);
                                } else {
                                    titleText.setText(jsonObject.getJSONObject("form").getString("label"));
                                    mainLayout.setVisibility(View.VISIBLE);
                                    fragmentContainer.setVisibility(View.GONE);
                                    claimProductLayout.setVisibility(View.VISIBLE);
                                    // Profile address parts are joined with spaces and one comma.
                                    // Example: "Flat 4", "Main Rd", "Near Park", "Springfield",
                                    // "State", "100001" becomes "Flat 4 Main Rd Near Park,
                                    // Springfield State 100001", and this text is what an
                                    // OLDADDRESS claim posts.
                                    String address = jsonObject.getJSONObject("user_values").getJSONObject("address").getString("address_line1")
                                            + " " + jsonObject.getJSONObject("user_values").getJSONObject("address").getString("address_line2")
                                            + " " + jsonObject.getJSONObject("user_values").getJSONObject("address").getString("address_landmark")
                                            + ", " + jsonObject.getJSONObject("user_values").getJSONObject("address").getString("address_city")
                                            + " " + jsonObject.getJSONObject("user_values").getJSONObject("address").getString("address_state")
                                            + " " + jsonObject.getJSONObject("user_values").getJSONObject("address").getString("address_pin");
                                    claimAddressText.setText(address);
                                    claimCity = jsonObject.getJSONObject("user_values").getJSONObject("address").getString("address_city");
                                }
                            }
                        } else {
                            DialogHelper.getInstance().showMessageDialog(jsonObject.getString("message"), ClaimWonProductActivity.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // Any Volley failure, timeouts included, ends in this generic dialog; the form
                    // is not fetched again until the next resume or retry.
                    DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", ClaimWonProductActivity.this, getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });
            // 20 second timeout, zero retries, backoff multiplier 1: the request is tried once and
            // fails after 20 seconds without an answer.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the product id and the address text shown on screen for the current mode: NEWADDRESS
     * sends newAddressText, anything else sends claimAddressText. The formatting applied in
     * onCreate, onResume or retry is therefore exactly what the server receives.
     */
    private void sendClaimRequest() {
        try {
            JSONObject params = new JSONObject();
            params.put("product_id", productId);
            if(addressMode.equals("NEWADDRESS"))
                params.put("address", newAddressText.getText().toString());
            else
                params.put("address", claimAddressText.getText().toString());

            DialogHelper.getInstance().showProgressDialog("Please Wait...", this);
            ApiJsonRequest jsonObjectRequest = new ApiJsonRequest(ApiUrls.productClaimUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        Log.e("Response aDDRESS", "********************" + jsonObject.toString());
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Success shows the server message in a web view dialog and then starts
                        // the analytics chain; the activity stays open and the button stays
                        // active.
                        if (jsonObject.getInt("status") == 1) {
                            DialogHelper.getInstance().showWebViewDialog(ClaimWonProductActivity.this, jsonObject.getString("message"));
                            trackClaimSuccess();
                        } else {
                            DialogHelper.getInstance().showMessageDialog(jsonObject.getString("message"), ClaimWonProductActivity.this, getResources().getString(R.string.POPUP_ERROR), 2);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    DialogHelper.getInstance().showMessageDialog("Your claim could not be sent. Please try again.", ClaimWonProductActivity.this, getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });
            // Same single-attempt, 20 second policy as the form request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds titleText, which fetchVerificationForm later overwrites with the form label. It runs
     * at the end of onCreate, so it always runs before onResume issues the first request.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.filterToolbar);
        TextView rightSideText = (TextView) toolbar.findViewById(R.id.right_side_text);
        rightSideText.setVisibility(View.GONE);
        titleText = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        titleText.setText(getResources().getString(R.string.CLAIM_WON_PRODUCT));
        LinearLayout leftSideLayout = (LinearLayout) toolbar.findViewById(R.id.Left_Side_Layout);
        leftSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed so the slide-out animation applies
                // here too.
                onBackPressed();
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity are resolved through the context LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * First link in a chain: trackClaimSuccess calls logFacebookClaimSuccess, which calls
     * logFirebaseClaimSuccess. Each builds Product_Claimed and Product_Claimed_City, taking the
     * city from savedAddress CITY for NEWADDRESS or claimCity otherwise. The next call sits at the
     * end of each try, so an exception in an earlier step, such as a missing CITY key, skips the
     * later trackers.
     */
    public void trackClaimSuccess() {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            JSONObject analytics_product_claim = new JSONObject();
            params.put("Product_Claimed", productName);
            analytics_product_claim.put("Product_Claimed", productName);
            if (addressMode.equals("NEWADDRESS")) {
                params.put("Product_Claimed_City", savedAddress.getString("CITY"));
                analytics_product_claim.put("Product_Claimed_City", savedAddress.getString("CITY"));
            } else {
                params.put("Product_Claimed_City", claimCity);
                analytics_product_claim.put("Product_Claimed_City", claimCity);
            }

            // CleverTap takes the HashMap and AnalyticsTracker takes the JSONObject, which is why
            // the same two properties are built twice.
            CleverTapAPI.getDefaultInstance(this).event.push("Product_Claim_Success", params);
            AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEventWithData("Product_Claim_Success", analytics_product_claim, ApiUrls.hostEventsUrl);
            logFacebookClaimSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same properties as a Bundle; exceptions are swallowed without logging, and the
     * Firebase step runs only if everything before it succeeded.
     */
    public void logFacebookClaimSuccess() {
        try {
            Bundle params = new Bundle();
            params.putString("Product_Claimed", productName);
            if (addressMode.equals("NEWADDRESS"))
                params.putString("Product_Claimed_City", savedAddress.getString("CITY"));
            else
                params.putString("Product_Claimed_City", claimCity);
            AppEventsLogger.newLogger(this).logEvent("Product_Claim_Success", params);
            logFirebaseClaimSuccess();

        } catch (Exception e) {

        }
    }
    /**
     * Last link of the success chain; it rebuilds the same Bundle, and any exception is swallowed.
     */
    public void logFirebaseClaimSuccess(){
        try{
            Bundle params = new Bundle();
            params.putString("Product_Claimed", productName);
            if(addressMode.equals("NEWADDRESS"))
                params.putString("Product_Claimed_City", savedAddress.getString("CITY"));
            else
                params.putString("Product_Claimed_City", claimCity);

            FirebaseAnalytics.getInstance(ClaimWonProductActivity.this).logEvent("Product_Claim_Success", params);
        }catch (Exception e){

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the right-slide transition replaces the default
        // exit animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Reads the extras, binds views and wires the handlers. No request is sent here; the
     * verification fetch happens in onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_won_product);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activityContext = this;
        // The default mode posts the profile address until a saved address or a tap changes it.
        addressMode="OLDADDRESS";

        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // Extras are read in order, so a JSONException from Product_Data leaves
                // productData null while the earlier fields are already set.
                productId = Integer.parseInt(bundle.getString("PRODUCT_ID"));
                productName = bundle.getString("PRODUCT_NAME");
                productImageUrl = bundle.getString("PRODUCT_IMAGE");
                wonDateString = bundle.getString("PRODUCT_WON_DATE");
                productData = new JSONObject(bundle.getString("Product_Data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        newAddressLayout=(LinearLayout)findViewById(R.id.layout_show_new_address);
        sendRequestButton = (Button) findViewById(R.id.bt_send_request);
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        newAddressText=(TextView)findViewById(R.id.tv_show_new_address);
        newAddressOption = (RelativeLayout) findViewById(R.id.layout_new_address);
        sameAddressOption = (RelativeLayout) findViewById(R.id.layout_same_address);
        wonDateText = (TextView) findViewById(R.id.tv_won_date);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        retryButton = (TextView) findViewById(R.id.retryNetworkCall);
        productNameText.setText(productName);
        claimAddressText = (TextView) findViewById(R.id.tv_claim_address);
        changeAddressText = (TextView) findViewById(R.id.tv_change_address);
        productImage = (ImageView) findViewById(R.id.img_product);
        newAddressCheck = (ImageView) findViewById(R.id.img_add_new_address);
        sameAddressCheck = (ImageView) findViewById(R.id.img_same_address);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        claimProductLayout = (RelativeLayout) findViewById(R.id.layout_claim_product);
        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayoutMain);

        try {
            // The win date must match this pattern, with milliseconds and no zone; it is shown as
            // day and full month name after "Won on". A parse failure leaves the label as the
            // layout defines it.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            wonDate = null;
            wonDate = dateFormat.parse(wonDateString);
            SimpleDateFormat f = new SimpleDateFormat("dd MMMM ");
            String date = f.format(wonDate);
            wonDateText.setText("Won on " + date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image loads asynchronously, and both callbacks are empty, so a failed load just
        // leaves the view unchanged.
        Picasso.with(this).load(RentanoUtils.buildImageUrl(0, productImageUrl)).into(productImage, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });


        // With no saved address, the new option is ticked and AddShippingAddressActivity opens
        // without changing addressMode; on return, onResume switches to NEWADDRESS if an address
        // was saved. With a saved address, the mode switches at once and the address panel is
        // shown.
        newAddressOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    savedAddress = AppPreferences.getInstance().getShippingAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sameAddressPicked = false;
                try{
                if (savedAddress==null) {
                    sameAddressCheck.setImageResource(R.drawable.checkbox_large);
                    newAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                    Intent newAddressIntent = new Intent(ClaimWonProductActivity.this, AddShippingAddressActivity.class);
                    startActivity(newAddressIntent);
                } else {
                    addressMode="NEWADDRESS";
                    sameAddressCheck.setImageResource(R.drawable.checkbox_large);
                    newAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                    newAddressLayout.setVisibility(View.VISIBLE);

                }}catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        // Picks the profile address and sets the sticky flag so resumes keep this choice.
        sameAddressOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressMode="OLDADDRESS";
                sameAddressPicked = true;
                newAddressLayout.setVisibility(View.GONE);
                sameAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                newAddressCheck.setImageResource(R.drawable.checkbox_large);
            }
        });
        // First display of the saved address; onResume sets the text again with a different
        // layout. Example: ADDRESS "Flat 4", LOCALITY "Main Rd", LANDMARK "Near Park", CITY
        // "Springfield", STATE "State", PINCODE "100001" gives "Flat 4," then "Main RdNear Park,
        // Springfield" then "State - 100001" on separate lines.
        try {
            savedAddress = AppPreferences.getInstance().getShippingAddress();
            if (savedAddress.equals(null)) {
                newAddressLayout.setVisibility(View.GONE);
            } else {
                newAddressLayout.setVisibility(View.VISIBLE);
                newAddressText.setText(savedAddress.getString("ADDRESS")+","
                        + System.getProperty("line.separator")+ savedAddress.getString("LOCALITY")
                        + savedAddress.getString("LANDMARK")+", "+
                        savedAddress.getString("CITY") + System.getProperty("line.separator")+
                        savedAddress.getString("STATE")+" - "+savedAddress.getString("PINCODE"));
            }
        } catch (Exception e) {
            // Any failure here, a missing key included, leaves the panel with the visibility the
            // layout or earlier code gave it.
            e.printStackTrace();
        }

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The claim posts whatever addressMode selects at tap time, even if the
                // verification form has not finished loading.
                sendClaimRequest();
            }
        });

        changeAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same screen as the new-address option; onResume then re-reads the
                // saved address and refreshes the verification check.
                Intent changeAddressIntent = new Intent(ClaimWonProductActivity.this, AddShippingAddressActivity.class);
                startActivity(changeAddressIntent);
            }
        });

        setupToolbar();

        // Mirrors onResume's refresh but never changes addressMode, and its address text leaves
        // out LOCALITY. An empty saved address, or an exception such as a null result, ticks the
        // same-address option. The form fetch runs only while connected.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityChecker.isNetworkAvailable(activityContext)) {
                    noNetworkLayout.setVisibility(View.GONE);
                    try {
                        savedAddress = AppPreferences.getInstance().getShippingAddress();
                        if (savedAddress.length()==0) {
                            newAddressLayout.setVisibility(View.GONE);
                            sameAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                            newAddressCheck.setImageResource(R.drawable.checkbox_large);
                        } else {
                            newAddressLayout.setVisibility(View.VISIBLE);
                            newAddressText.setText(savedAddress.getString("ADDRESS")
                                    + System.getProperty("line.separator")
                                    + savedAddress.getString("LANDMARK") + ", " +
                                    savedAddress.getString("CITY") + System.getProperty("line.separator") +
                                    savedAddress.getString("STATE") + " - " + savedAddress.getString("PINCODE"));
                        }
                    } catch (Exception e) {
                        sameAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                        newAddressCheck.setImageResource(R.drawable.checkbox_large);
                        e.printStackTrace();
                    }
                    fetchVerificationForm();
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activityContext));
                }
            }
        });



    }

    /**
     * Runs after onCreate and after returning from AddShippingAddressActivity. It re-reads the
     * saved address and fetches the verification form again, so both reflect changes made on other
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ConnectivityChecker.isNetworkAvailable(activityContext)) {
            noNetworkLayout.setVisibility(View.GONE);
            try {
                savedAddress = AppPreferences.getInstance().getShippingAddress();
                // length() of 0 means an empty stored object: only the profile address is offered,
                // though addressMode is left as it was.
                if (savedAddress.length()==0) {
                    newAddressLayout.setVisibility(View.GONE);
                    sameAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                    newAddressCheck.setImageResource(R.drawable.checkbox_large);
                } else {
                    // Whenever a saved address exists, each resume switches the claim to
                    // NEWADDRESS, replacing the OLDADDRESS set in onCreate, unless the user tapped
                    // the same-address option. So after returning from AddShippingAddressActivity,
                    // the claim sends the saved address.
                    if (!sameAddressPicked) {
                        addressMode="NEWADDRESS";
                        sameAddressCheck.setImageResource(R.drawable.checkbox_large);
                        newAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                        newAddressLayout.setVisibility(View.VISIBLE);
                    }
                    // This text is what a NEWADDRESS claim posts. Example: the sample values above
                    // give "Flat 4" then "Main Rd" then "Near Park, Springfield" then "State -
                    // 100001", each on its own line.
                    newAddressText.setText(savedAddress.getString("ADDRESS")
                            + System.getProperty("line.separator") + savedAddress.getString("LOCALITY") + System.getProperty("line.separator")
                            + savedAddress.getString("LANDMARK") + ", " +
                            savedAddress.getString("CITY") + System.getProperty("line.separator") +
                            savedAddress.getString("STATE") + " - " + savedAddress.getString("PINCODE"));
                }
            } catch (Exception e) {
                // A null result or a missing key lands here and ticks the same-address option, but
                // addressMode keeps its previous value.
                sameAddressCheck.setImageResource(R.drawable.checkbox_large_selected);
                newAddressCheck.setImageResource(R.drawable.checkbox_large);
                e.printStackTrace();
            }
            // Fetched on every resume, so a user who finishes verification on another screen sees
            // the claim form on return.
            fetchVerificationForm();
        } else {
            // Offline, only the no-network panel fades in; nothing else on screen is refreshed
            // until the retry button succeeds.
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activityContext));
        }
    }


}
