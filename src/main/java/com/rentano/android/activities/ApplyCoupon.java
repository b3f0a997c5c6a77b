/*
 * Lets the user type a coupon code or pick one from a list fetched when the screen opens, sends
 * the cart to the discount endpoint, and on success writes the result into CheckoutState and
 * closes. The "couponFor" extra picks the cart: "bookNow" reads CartItems with TicketCounter
 * counts and limits credits by PriceSummary's quantity, while any other value reads CartStore with
 * CartManager counts and limits credits by the blings balance. Each row in the fetched list calls
 * the same applyCoupon as the typed code.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.booknow.CartItems;
import com.rentano.android.booknow.PriceSummary;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CartManager;
import com.rentano.android.payment.CartStore;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyCoupon extends Activity {
    EditText couponInput;
    TextView applyButton;
    CardView couponListCard;
    LinearLayout couponListContainer;
    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_cart);
        TextView title = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        title.setText("Apply Coupon");
        LinearLayout LeftSideLayout = (LinearLayout) toolbar.findViewById(R.id.Left_Side_Layout);
        LeftSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Builds the body {couponCode, tournaments: [{tournamentId, qty, is_free, price}]}, with one
     * entry per cart item. It expects the "couponFor" extra to be present. The progress dialog is
     * shown before the body is built.
     */
    public void applyCoupon(final String couponCode){
        try {
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), ApplyCoupon.this);
            JSONObject data = new JSONObject();
            data.put("couponCode",couponCode);
            JSONArray tournaments = new JSONArray();
            if(getIntent().getStringExtra("couponFor").equals("bookNow")){
                for(int i=0;i<CartItems.getInstance().getItemList().size();i++){
                    JSONObject cartItem = CartItems.getInstance().getItemList().get(i);
                    JSONObject item = new JSONObject();
                    item.put("tournamentId", cartItem.getString("tid"));
                    // The quantity is the ticket count kept per tournament id; is_free and price
                    // are copied from the cart item as strings.
                    item.put("qty", TicketCounter.getInstance().getCount(cartItem.getString("tid")));
                    item.put("is_free", cartItem.getString("is_free"));
                    item.put("price", cartItem.getString("price"));
                    tournaments.put(item);
                }
            }else{
                for(int i=0;i<CartStore.getInstance().getItemList().size();i++){
                    JSONObject cartItem = CartStore.getInstance().getItemList().get(i);
                    JSONObject item = new JSONObject();
                    item.put("tournamentId", cartItem.getString("tid"));
                    item.put("qty", CartManager.getInstance().getCount(cartItem.getString("tid")));
                    item.put("is_free", cartItem.getString("is_free"));
                    item.put("price", cartItem.getString("price"));
                    tournaments.put(item);
                }
            }
            // For an empty cart, tournaments is sent as an empty array.
            data.put("tournaments", tournaments);
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.discountUrl, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        // On success both carts set the free-tickets-only flag and the coupon
                        // code, turn off credit use and zero the total. Credits become the smaller
                        // of the discount and the cart's limit. Example for bookNow: quantity 3
                        // and discount 5 give credits 3; quantity 3 and discount 2 give credits 2.
                        if(response.getInt("status")==1){
                            CheckoutState.getInstance().setFreeTicketsOnly(true);
                            CheckoutState.getInstance().setCouponCode(couponCode);
                            if(getIntent().getStringExtra("couponFor").equals("bookNow")){
                                // For bookNow the tax field is set to the ticket quantity, as
                                // coded.
                                PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());
                                CheckoutState.getInstance().setUseCredits(false);
                                CheckoutState.getInstance().setTotalPrice(0.0);
                                if(PriceSummary.getInstance().getQuantity()>response.getDouble("discount")){
                                    CheckoutState.getInstance().setCredits(response.getDouble("discount"));
                                }else{
                                    CheckoutState.getInstance().setCredits(PriceSummary.getInstance().getQuantity());
                                }
                            }else if(!getIntent().getStringExtra("couponFor").equals("bookNow")) {
                                CheckoutState.getInstance().setUseCredits(false);
                                CheckoutState.getInstance().setTotalPrice( 0.0 );
                                // For the other cart the cashback equals the blings balance. The
                                // credits follow the same minimum rule: blings 100 and discount 40
                                // give credits 40.
                                CheckoutState.getInstance().setCashback( CheckoutState.getInstance().getBlings() );
                                if(CheckoutState.getInstance().getBlings()>response.getDouble("discount")){
                                    CheckoutState.getInstance().setCredits(response.getDouble("discount"));
                                }else{
                                    CheckoutState.getInstance().setCredits(CheckoutState.getInstance().getBlings());
                                }
                            }
                            // The screen closes only on success; a failure status keeps it open
                            // and shows the server message.
                            ApplyCoupon.this.finish();
                        }else {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), ApplyCoupon.this, ApplyCoupon.this.getResources().getString(R.string.POPUP_ERROR),2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // A network failure shows a toast and leaves the checkout state unchanged.
                    Toast.makeText(ApplyCoupon.this, "Unable to apply coupon. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    /**
     * Loads the available coupons with no body and no progress dialog. The list is shown only when
     * status is 1 and "list" is not empty; in every other case, including network errors, the card
     * keeps its layout visibility.
     */
    public void fetchCoupons(){
        Log.e("Response enter","*******************");
        try {
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.discountCouponsUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("Response coopan", "*******************" + response.toString());
                        if (response.getInt("status") == 1) {
                            if (response.getJSONArray("list").length() > 0) {
                               showCoupons(response.getJSONArray("list"));
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    /**
     * Makes the card visible and clears old rows before inflating one row per coupon. A parse
     * error partway through stops the loop and keeps the rows already added.
     */
    public void showCoupons(JSONArray list){
        try {
            couponListCard.setVisibility(View.VISIBLE);
            couponListContainer.removeAllViews();
            for(int i=0;i<list.length();i++){

                    View child = getLayoutInflater().inflate(R.layout.row_coupon_list, null, false);
                    final TextView couponCode = (TextView) child.findViewById(R.id.couponCode);
                    TextView couponDesc = (TextView) child.findViewById(R.id.couponDesc);
                    TextView applyCoupon = (TextView) child.findViewById(R.id.applyListCoupon);
                    couponCode.setText(list.getJSONObject(i).getString("coupon_code"));
                    couponDesc.setText(list.getJSONObject(i).getString("desc"));
                    couponListContainer.addView(child);
                    applyCoupon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The code is read from this row's own TextView when the button is
                            // tapped, so each button applies the coupon shown beside it.
                            applyCoupon(couponCode.getText().toString());
                        }
                    });

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        RentanoUtils.setStatusBarColor(this, android.R.color.white);
        couponInput = (EditText) findViewById(R.id.applyCouponText);
        applyButton = (TextView) findViewById(R.id.applyCoupon);
        couponListCard = (CardView) findViewById(R.id.listOfCoupons);
        couponListContainer = (LinearLayout) findViewById(R.id.containerOfCouponList);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text such as spaces is sent as typed.
                if(couponInput.getText().toString().equals("")){
                    Toast.makeText(ApplyCoupon.this, "Please enter coupon code.", Toast.LENGTH_LONG).show();
                }else{
                    applyCoupon(couponInput.getText().toString());
                }
            }
        });
        RentanoUtils.setStatusBarColor(ApplyCoupon.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        // The coupon list loads asynchronously, so the toolbar is set up before any rows appear.
        fetchCoupons();
        setupToolbar();
    }
}
