/*
 * Lets the user apply a promo code, either typed into a field or picked from a list fetched from
 * the server. onCreate binds the views, wires the typed-code button, starts fetchCoupons and sets
 * up the toolbar. A coupon response with status 1 and a non-empty "list" fills a card with one row
 * per code, and each row's button calls applyPromotion with that row's code. applyPromotion posts
 * the code and reports the result in a dialog. Both requests go through the shared Volley queue
 * and are handled in callbacks after onCreate has returned.
 */
package com.rentano.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyPromotion extends AppCompatActivity {

    /**
     * These view fields are only assigned in onCreate, so anything that uses them, including the
     * coupon response callback, must run after setContentView and the findViewById calls there.
     */
    EditText couponCodeInput;
    TextView applyCouponButton;
    CardView couponListCard;
    LinearLayout couponListContainer;

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_cart);
        TextView toolbartitle = toolbar.findViewById(R.id.PageHeaderTitle);
        toolbartitle.setText("Apply Promotion");

        LinearLayout leftSide = toolbar.findViewById(R.id.Left_Side_Layout);
        // The toolbar's left area goes through onBackPressed rather than finish, so the custom
        // closing transition in onBackPressed also plays for this button.
        leftSide.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onBackPressed();
                                        }
                                    }

        );

    }


    /**
     * Sends the code as {"promo_code": code}. The progress dialog shown first is closed when a
     * response or an error arrives.
     */
    public void applyPromotion(String couponCode) {
        try {

            // The progress dialog is shown before the request is built, and both Volley callbacks
            // dismiss it as their first step before any result dialog appears.
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), ApplyPromotion.this);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("promo_code", couponCode);

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.applyPromoUrl,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            DialogHelper.getInstance().dismissProgressDialog();
                            try {

                                // A missing or non-numeric "status" or "message" throws here and
                                // is only logged; the progress dialog has already been dismissed,
                                // so the user sees no dialog at all.
                                if (response.getInt("status") == 1) {
                                    DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), ApplyPromotion.this, "Promo Applied", 1);
                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), ApplyPromotion.this, getResources().getString(R.string.POPUP_ERROR), 2);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, including a timeout or a non-2xx reply, ends up
                            // here and shows a fixed message instead of a server one.
                            DialogHelper.getInstance().dismissProgressDialog();
                            DialogHelper.getInstance().showMessageDialog("Unable to apply promotion code. Please try again.", ApplyPromotion.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    }
            );

            VolleySingleton.getInstance(ApplyPromotion.this).addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the coupon card with one inflated row per array entry. Because each row is inflated
     * with a null root, the row's own root layout size attributes are not applied, and addView
     * gives it default layout params.
     */
    public void showCoupons(JSONArray couponCodes) {
        try {

            couponListCard.setVisibility(View.VISIBLE);
            // Old rows are cleared first, so calling this again replaces the list instead of
            // appending duplicates.
            couponListContainer.removeAllViews();

            for (int i = 0; i < couponCodes.length(); i++) {

                LayoutInflater inflater = getLayoutInflater();
                View coupons = inflater.inflate(R.layout.row_coupon_list, null, false);

                TextView couponCode = coupons.findViewById(R.id.couponCode);
                TextView couponDesc = coupons.findViewById(R.id.couponDesc);
                TextView applyCoupon = coupons.findViewById(R.id.applyListCoupon);

                // A missing "promo_code" or "desc" throws and aborts the loop. For three entries
                // where the second lacks "desc", only the first row is added; the second row is
                // inflated but never added, and the third is never built.
                couponCode.setText(couponCodes.getJSONObject(i).getString("promo_code"));
                couponDesc.setText(couponCodes.getJSONObject(i).getString("desc"));

                couponListContainer.addView(coupons);

                // The listener captures this iteration's couponCode view and reads its text at
                // click time, so each row applies its own code.
                applyCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyPromotion(couponCode.getText().toString());
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Loads the coupon list with a null request body and shows no progress dialog. When the status
     * is not 1 or the list is empty, the card keeps whatever visibility the layout gives it.
     */
    public void fetchCoupons() {
        Log.e("Response enter", "*******************");

        try {
            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.promoCodesUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("Response coopan", "*******************" + response.toString());
                                if (response.getInt("status") == 1) {
                                    if (response.getJSONArray("list").length() > 0) {
                                        showCoupons(response.getJSONArray("list"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // A failed fetch gives no visible feedback; the screen stays usable for
                        // typed codes.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // networkResponse is null on timeouts and connection failures
                            if (error.networkResponse != null) {
                                error.networkResponse.toString();
                            }
                        }
                    }
            );

            VolleySingleton.getInstance(ApplyPromotion.this).addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The right-side slide animations play on close and mirror the left-side ones set in
        // onCreate on open.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_promotion);
        // The call comes right after setContentView so the opening slide replaces the default
        // activity transition.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        RentanoUtils.setStatusBarColor(this, android.R.color.white);

        couponCodeInput = findViewById(R.id.applyCouponText);
        applyCouponButton = findViewById(R.id.applyCoupon);
        couponListCard = findViewById(R.id.listOfCoupons);
        couponListContainer = findViewById(R.id.containerOfCouponList);

        // Only an exactly empty field is rejected, so input such as three spaces is still sent to
        // applyPromotion unchanged.
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!couponCodeInput.getText().toString().equals("")) {
                    applyPromotion(couponCodeInput.getText().toString());
                } else {
                    Toast.makeText(ApplyPromotion.this, "Please enter promotion code.", Toast.LENGTH_LONG).show();
                }
            }
        });

        RentanoUtils.setStatusBarColor(ApplyPromotion.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(ApplyPromotion.this, true);
        // fetchCoupons only queues the request. Its callback runs later, after setupToolbar and
        // the view lookups have finished, and it reads couponListCard and couponListContainer from
        // those lookups.
        fetchCoupons();
        setupToolbar();
    }
}
