/*
 * Runs the payment step of the book-now checkout. It reads the enabled payment methods from an
 * intent extra, lets the user apply wallet balance to the total, and creates an order on the
 * backend. It then hands the payment to the Paytm or Razorpay SDK and confirms the result with the
 * backend before opening the success or failure screen. The CheckoutState and PriceSummary
 * singletons carry the chosen method, the wallet and credit flags and the running total between
 * the click handlers and the request bodies. The orderId field is filled by an order response and
 * must be set before the confirmation or failure requests run, since both send it.
 */
package com.rentano.android.booknow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.activities.PaymentFailed;
import com.rentano.android.activities.PaymentSuccessActivity;
import com.rentano.android.events.UserState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.PostPaymentHelper;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Razorpay PaymentResultListener, so the SDK reports results through onPaymentSuccess
 * and onPaymentError. It also observes UserState: onCreate registers it and onDestroy removes it.
 */
public class PaymentForBookNow extends Activity implements PaymentResultListener, Observer {


    TextView payAmountText, paymentButtonText, cardPaymentText, walletBalanceText, lowWalletBalanceText, leftTimeText, addAmountText, gatewayAmountText,walletLabel;
    LinearLayout highBalanceView, lowBalanceView, walletContainer, netBankingContainer, gatewayMethodsContainer, walletMethodsContainer, walletHeader, netBankingHeader, gatewayHeader;
    LinearLayout continuePurchaseView;
    ImageView walletCheckImage,nextImage;
    /**
     * Holds the payable total as it stood in onCreate, before any wallet deduction. Unticking the
     * wallet restores PriceSummary to this value.
     */
    double originalAmount = 0;
    /**
     * Created in onCreate and only checked in onBackPressed, where back navigation is ignored
     * while this dialog is showing.
     */
    Dialog loadingDialog;
    CardView paymentCard;
    /**
     * Parsed from the "paymentMethod" intent extra. It is read as three arrays, "wallet",
     * "gateway" and "netbanking", whose entries carry "status", "name" and "key".
     */
    JSONObject paymentMethods;
    /**
     * Filled from data.order_id of a successful checkout order response and later sent by
     * onPaytmTransactionResponse and handlePaymentFailure. It stays null until an order request
     * succeeds.
     */
    String orderId;
    /**
     * Builds one inflated row per entry in the wallet, gateway and netbanking arrays, in that
     * order. All three loops sit in one try, so a missing array or field throws JSONException and
     * skips every section after it. Each row's method key is stored as the text view's tag, and
     * the click handlers read it back from there.
     */
    public void loadPaymentMethods(){

        try {

            // Wallet payment methods

            for (int i = 0; i < paymentMethods.getJSONArray("wallet").length(); i++) {

                View view1 = getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                TextView methodText = (TextView) view1.findViewById(R.id.paymentMethodText);
                ImageView selectedIcon = (ImageView) view1.findViewById(R.id.paymentSelected);

                JSONObject paymentMethod = paymentMethods.getJSONArray("wallet").getJSONObject(i);
                // Only entries whose status is true are labelled, added to their container and
                // make the section header visible. For example, a wallet array whose entries all
                // have status false leaves that header untouched by this code.
                if (paymentMethod.getBoolean("status")) {
                    methodText.setText(paymentMethod.getString("name"));
                    methodText.setTag(paymentMethod.getString("key"));
                    walletMethodsContainer.addView(view1);
                    walletHeader.setVisibility(View.VISIBLE);
                }
                // A wallet row records the method in CheckoutState before calling placeOrder,
                // because placeOrder's response handler reads that state to pick the SDK.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CheckoutState.getInstance().setPaymentMethodEnabled(true);
                            CheckoutState.getInstance().setPaymentMethod(methodText.getTag().toString());
                            placeOrder(methodText.getTag().toString());
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });
            }


            // Gateway payment methods

            for (int i = 0; i < paymentMethods.getJSONArray("gateway").length(); i++) {

                View view1 = getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                TextView methodText = (TextView) view1.findViewById(R.id.paymentMethodText);
                ImageView selectedIcon = (ImageView) view1.findViewById(R.id.paymentSelected);
                // Gateway and netbanking rows swap the indicator image for the payment icon;
                // wallet rows keep the layout's own image.
                selectedIcon.setImageResource(R.drawable.paymenticon);
                JSONObject paymentMethod = paymentMethods.getJSONArray("gateway").getJSONObject(i);
                if (paymentMethod.getBoolean("status")) {
                    methodText.setText(paymentMethod.getString("name"));
                    methodText.setTag(paymentMethod.getString("key"));
                    gatewayMethodsContainer.addView(view1);
                    gatewayHeader.setVisibility(View.VISIBLE);
                }

                // Marks a method as chosen. Only the key "razorpay" starts an order from here,
                // through createRazorpayOrder; other keys only update CheckoutState and affect a
                // later confirmPurchase from the continue button.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            CheckoutState.getInstance().setPaymentMethodEnabled(true);
                            CheckoutState.getInstance().setPaymentMethod(methodText.getTag().toString());
                            if(methodText.getTag().toString().equals("razorpay")) {

                                createRazorpayOrder(methodText.getTag().toString());
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });


            }

            // Netbanking rows follow the same status, tag and click rules as gateway rows.
            for (int i = 0; i <  paymentMethods.getJSONArray("netbanking").length(); i++) {

                JSONObject paymentMethod =  paymentMethods.getJSONArray("netbanking").getJSONObject(i);

                View view1 = getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                TextView methodText = (TextView) view1.findViewById(R.id.paymentMethodText);

                ImageView selectedIcon = (ImageView) view1.findViewById(R.id.paymentSelected);
                TextView seprator=(TextView)view1.findViewById(R.id.seprator);
                // The netbanking rows hide the separator view from the shared row layout.
                seprator.setVisibility(View.GONE);
                selectedIcon.setImageResource(R.drawable.paymenticon);
                if(paymentMethod.getBoolean("status")){
                    methodText.setText(paymentMethod.getString("name"));
                    methodText.setTag(paymentMethod.getString("key"));
                    netBankingContainer.addView(view1);
                    netBankingHeader.setVisibility(View.VISIBLE);
                }

                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            CheckoutState.getInstance().setPaymentMethodEnabled(true);
                            CheckoutState.getInstance().setPaymentMethod(methodText.getTag().toString());
                            if(methodText.getTag().toString().equals("razorpay")) {
                                createRazorpayOrder(methodText.getTag().toString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });


            }

        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Builds the order body from the intent's quoteId, the CheckoutState coupon, credit and wallet
     * flags, the customer's mobile number and the cart, then posts it to the checkout order URL.
     * On status 1 it stores orderId and, when a payment method is enabled, opens Razorpay or Paytm
     * with that order id.
     */
    public void placeOrder(final String paymentMethod ){


try{
    DialogHelper.getInstance().showProgressDialog("Please wait...",this);
    JSONObject params = new JSONObject();
    params.put("transId", getIntent().getSerializableExtra("quoteId"));
    params.put("couponCode", CheckoutState.getInstance().getCouponCode());
    params.put("isCredits", CheckoutState.getInstance().getUseCredits());
    params.put("paymentMethod",paymentMethod);
    params.put("isPaymentMethod",CheckoutState.getInstance().getPaymentMethodEnabled());
    params.put("ismWallet",CheckoutState.getInstance().getUseMWallet());
    // The mobile number comes from the stored customer profile. If user_profile or mobile_number
    // is missing, the exception jumps to the outer catch before any request is queued.
    params.put("cust_id",AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));

    boolean isFreeIncluded=false;
    JSONArray tournamentArray = new JSONArray();
    // Each cart item becomes one tournament entry keyed by its "tid", with the quantity taken from
    // TicketCounter for that same tid.
    for (int i = 0; i < CartItems.getInstance().getItemList().size(); i++) {
        JSONObject item = (JSONObject) CartItems.getInstance().getItemList().get(i);
        JSONObject tournament = new JSONObject();
        tournament.put("tournamentId", item.getString("tid"));
        tournament.put("qty", TicketCounter.getInstance().getCount(item.getString("tid")));
        tournament.put("is_free", item.getInt("is_free"));
        tournamentArray.put(tournament);

        // The flag turns true once any item has is_free 1 and then never goes back. For is_free
        // values 0, 1, 0 it reads false, true, true.
        isFreeIncluded=item.getInt("is_free")==1?true:isFreeIncluded;
    }
    params.put("is_free",isFreeIncluded);
    params.put("tournaments", tournamentArray);



    Log.e("credits", "**************************" + params.toString());
    ApiJsonRequest orderRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, params, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                DialogHelper.getInstance().dismissProgressDialog();
                // Any status other than 1 hands the server's message to
                // DialogHelper.showMessageDialogAndFinish with the title "Checkout Error".
                if (response.getInt("status") == 1) {
                    orderId = response.getJSONObject("data").getString("order_id");
                    if(CheckoutState.getInstance().getPaymentMethodEnabled()) {

                        // Every enabled method other than "razorpay" goes to Paytm, which also
                        // needs checksum_hash in the response data.
                        if(CheckoutState.getInstance().getPaymentMethod().equals("razorpay"))
                        openRazorpayCheckout(response.getJSONObject("data").getString("order_id"));
                        else
                        startPaytmTransaction(response.getJSONObject("data").getString("order_id"),response.getJSONObject("data").getString("checksum_hash"));
                    }
                } else {
                    DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), PaymentForBookNow.this, "Checkout Error",2);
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
    // Sets a 20 second timeout with zero retries and a backoff multiplier of 1, so Volley never
    // resends this order request by itself.
    orderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
    VolleySingleton.getInstance(PaymentForBookNow.this).addToRequestQueue(orderRequest);

}
catch (Exception e){
    e.printStackTrace();
}
    }

    /**
     * Starts a Paytm transaction for the given order id and server checksum using the SDK's
     * production service. On a transaction response it turns the returned Bundle into JSON and
     * passes it, together with TXNID, to onPaytmTransactionResponse for backend confirmation.
     */
    public void startPaytmTransaction(final String oid,String checkSum){


        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();


        try
        {
            // The callback URL carries the same order id as the ORDER_ID parameter below.
            paramMap.put( "CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+oid );
            paramMap.put( "CHECKSUMHASH" , checkSum);
            paramMap.put( "CUST_ID" , AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            paramMap.put( "INDUSTRY_TYPE_ID" , "Retail108");
            paramMap.put( "MID" , "YOUR_PAYTM_MID");
            paramMap.put( "WEBSITE" , "APPPROD");
            paramMap.put( "ORDER_ID" , oid);
            paramMap.put( "CHANNEL_ID" , "WAP");
            // The amount is the current PriceSummary total. After the wallet has been ticked, that
            // is the remainder left once the wallet deduction is taken off.
            paramMap.put( "TXN_AMOUNT" ,String.valueOf(RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal())));


            PaytmOrder Order = new PaytmOrder(paramMap);
            // The order must be initialized on the service before startPaymentTransaction is
            // called on it.
            Service.initialize(Order, null);

            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
                public void someUIErrorOccurred(String inErrorMessage) {
                    Log.d("UIErrorOccurred", inErrorMessage);
                }
                public void onTransactionResponse(Bundle inResponse) {
                    Log.d("LOG", "Payment Transaction is successful " + inResponse);


                    JSONObject paytmResponse=new JSONObject();
                    Log.d("LOG", "Payment Transaction is successful " + inResponse);
                    // Copies every Bundle entry into JSON. JSONObject.wrap turns arrays,
                    // collections and primitives into JSON-compatible values, and a key that still
                    // fails to go in is logged and left out.
                    for (String key : inResponse.keySet()) {
                        try {
                            paytmResponse.put(key, JSONObject.wrap(inResponse.get(key)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The status fields inside the Bundle are not checked here. The backend's
                    // reply in onPaytmTransactionResponse decides whether the success or failure
                    // screen opens.
                    onPaytmTransactionResponse(inResponse.getString("TXNID"),paytmResponse);


                }
                public void networkNotAvailable() {
                }
                public void clientAuthenticationFailed(String inErrorMessage) {
                    Log.d("AuthenticationFailed", inErrorMessage);
                }
                public void onErrorLoadingWebPage(int iniErrorCode,
                                                  String inErrorMessage, String inFailingUrl) {
                    Log.d("ErrorLoadingPage: ", inErrorMessage + " Failing url: " + inFailingUrl);
                }
                /*
                 * Called when transaction gets cancelled by the user by pressing back button
                 */
                public void onBackPressedCancelTransaction() {
                    // A cancel by back press only shows a toast, and the user stays on this screen
                    // with the order id already stored.
                    Toast.makeText(PaymentForBookNow.this, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
                }
                public void onTransactionCancel(String inErrorMessage,
                                                Bundle inResponse) {
                    Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                    // The error text is logged but not shown; the toast always shows the same
                    // fixed text.
                    Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Confirms a completed payment with the backend and serves both SDKs, because onPaymentSuccess
     * calls it for Razorpay with an empty data object. It sends the chosen method, the gateway
     * payment id, orderId and the raw gateway data. The server's status then decides whether the
     * success or failure screen opens.
     */
    public void onPaytmTransactionResponse(String paymentId,JSONObject paytmResponse){


        try {

            DialogHelper.getInstance().showProgressDialog("",PaymentForBookNow.this);

            JSONObject body = new JSONObject();
            body.put("paymentMethod",CheckoutState.getInstance().getPaymentMethod());
            body.put("payment_id",paymentId);
            body.put("order_id",orderId);
            body.put("data",paytmResponse);
            // The MD5 hex is computed over the UTF-8 JSON text of the four fields above, before
            // "hash" itself is added. Adding any field after this line would leave that field out
            // of the hash.
            body.put("hash", RentanoUtils.md5Hex(new ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8))));


            ApiJsonRequest successRequest = new ApiJsonRequest(ApiUrls.paymentSuccessUrl, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // finish() does not end this method. PostPaymentHelper.process and the
                        // reset of book-now state still run after the success activity has been
                        // started.
                        if (response.getInt("status") == 1) {
                            Intent intent = new Intent(PaymentForBookNow.this, PaymentSuccessActivity.class);
                            intent.putExtra("cartId",orderId);
                            RentanoUtils.trackExpressPurchase(orderId, PaymentForBookNow.this);
                            startActivity(intent);
                            finish();

                            PostPaymentHelper.process(PaymentForBookNow.this);
                            RentanoUtils.resetBookNowState();
                        } else {


                            // A non-1 status opens PaymentFailed with the server's message and
                            // closes this screen.
                            Intent intent = new Intent(PaymentForBookNow.this, PaymentFailed.class);
                            intent.putExtra("paymentErrorMessage",response.getString("message"));
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // The dialog cannot be dismissed by tapping outside it. Retry calls this
                    // method again with the same payment id and data, which rebuilds the body and
                    // its hash; Cancel leaves the user on this screen.
                    new AlertDialog.Builder(PaymentForBookNow.this)
                            .setMessage("Could not confirm your payment. Please try again.")
                            .setCancelable(false)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onPaytmTransactionResponse(paymentId, paytmResponse);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }
            });

            VolleySingleton.getInstance(PaymentForBookNow.this).addToRequestQueue(successRequest);
        }
        catch (Exception e) {

        }
    }

    /**
     * Hides the toolbar's right-hand text and sets the page title. The back image calls
     * onBackPressed, so it gets the same loading-dialog check and the same clearing of the
     * payment-method flag.
     */
    public void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.paymentToolbar);
        TextView pageTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        TextView Freebtn = (TextView) toolbar.findViewById(R.id.right_side_text);
        Freebtn.setVisibility(View.GONE);
        pageTitle.setText(getResources().getString(R.string.PAYMENT));

        ImageView backButton=(ImageView) toolbar.findViewById(R.id.left_side_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Sends the same order body as placeOrder but without cust_id. On status 1 it always opens
     * Razorpay and never checks the payment-method flag, so it is only wired to rows whose key is
     * "razorpay".
     */
    public void createRazorpayOrder(final String paymentMethod ){


        try{
            DialogHelper.getInstance().showProgressDialog("Please wait...",this);
            JSONObject params = new JSONObject();
            params.put("transId", getIntent().getSerializableExtra("quoteId"));
            params.put("couponCode", CheckoutState.getInstance().getCouponCode());
            params.put("isCredits", CheckoutState.getInstance().getUseCredits());
            params.put("paymentMethod",paymentMethod);
            params.put("isPaymentMethod",CheckoutState.getInstance().getPaymentMethodEnabled());
            params.put("ismWallet",CheckoutState.getInstance().getUseMWallet());

            boolean isFreeIncluded=false;
            JSONArray tournamentArray = new JSONArray();
            for (int i = 0; i < CartItems.getInstance().getItemList().size(); i++) {
                JSONObject item = (JSONObject) CartItems.getInstance().getItemList().get(i);
                JSONObject tournament = new JSONObject();
                tournament.put("tournamentId", item.getString("tid"));
                tournament.put("qty", TicketCounter.getInstance().getCount(item.getString("tid")));
                tournament.put("is_free", item.getInt("is_free"));
                tournamentArray.put(tournament);

                isFreeIncluded=item.getInt("is_free")==1?true:isFreeIncluded;
            }
            params.put("is_free",isFreeIncluded);
            params.put("tournaments", tournamentArray);




            Log.e("credits", "**************************" + params.toString());
            ApiJsonRequest orderRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            orderId = response.getJSONObject("data").getString("order_id");
                                openRazorpayCheckout(response.getJSONObject("data").getString("order_id"));
                        } else {
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), PaymentForBookNow.this, "Checkout Error",2);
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
            orderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            VolleySingleton.getInstance(PaymentForBookNow.this).addToRequestQueue(orderRequest);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used by the continue button. It posts an order with an empty paymentMethod string. If a
     * payment method is enabled, the response goes to Razorpay or Paytm as in placeOrder;
     * otherwise the order is treated as fully paid by wallet, credits or a zero total. That path
     * opens the success screen, logs analytics, finishes and runs the post-payment steps.
     */
    public void confirmPurchase(){

        try{
        DialogHelper.getInstance().showProgressDialog("Please wait...",this);
        JSONObject params = new JSONObject();
        params.put("transId", getIntent().getSerializableExtra("quoteId"));
        params.put("couponCode", CheckoutState.getInstance().getCouponCode());
        params.put("isCredits", CheckoutState.getInstance().getUseCredits());
        params.put("paymentMethod", "");
        params.put("isPaymentMethod",CheckoutState.getInstance().getPaymentMethodEnabled());
        params.put("ismWallet",CheckoutState.getInstance().getUseMWallet());
        String productType = "";
            boolean isFreeIncluded=false;

        JSONArray tournamentArray = new JSONArray();
        for (int i = 0; i < CartItems.getInstance().getItemList().size(); i++) {
            JSONObject item = (JSONObject) CartItems.getInstance().getItemList().get(i);
            JSONObject tournament = new JSONObject();
            tournament.put("tournamentId", item.getString("tid"));
            tournament.put("qty", TicketCounter.getInstance().getCount(item.getString("tid")));
            tournament.put("is_free", item.getInt("is_free"));
            tournamentArray.put(tournament);
            // Overwritten on every pass, so it ends as the last cart item's type. For items of
            // types A then B it holds B.
            productType = item.getString("type");
            isFreeIncluded=item.getInt("is_free")==1?true:isFreeIncluded;
        }
            params.put("is_free",isFreeIncluded);
        params.put("tournaments", tournamentArray);



        // Copied into a final local so the anonymous response listener can capture it.
        final String ticketType = productType;
        Log.e("credits", "**************************" + params.toString());
        ApiJsonRequest orderRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DialogHelper.getInstance().dismissProgressDialog();
                    if (response.getInt("status") == 1) {
                        orderId = response.getJSONObject("data").getString("order_id");
                        if(CheckoutState.getInstance().getPaymentMethodEnabled()) {
                            if(CheckoutState.getInstance().getPaymentMethod().equals("razorpay"))
                        openRazorpayCheckout(response.getJSONObject("data").getString("order_id"));
                            else
                        startPaytmTransaction(response.getJSONObject("data").getString("order_id"),response.getJSONObject("data").getString("checksum_hash"));
                        }
                        else {
                            Intent intent = new Intent(PaymentForBookNow.this, PaymentSuccessActivity.class);
                            intent.putExtra("cartId", orderId);
                            startActivity(intent);
                            // The type is lower-cased and compared with a fixed code. A match
                            // pushes the same purchase event to CleverTap, Firebase Analytics, the
                            // Facebook AppEventsLogger and AnalyticsTracker; any other type goes
                            // to trackExpressPurchase.
                            if (ticketType.toLowerCase().equals("t006")) {
                                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(PaymentForBookNow.this).event.push("Ticket_Purchased_Blings");

                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PaymentForBookNow.this);
                                mFirebaseAnalytics.logEvent("Ticket_Purchased_Blings", null);

                                AppEventsLogger.newLogger(PaymentForBookNow.this).logEvent("Ticket_Purchased_Blings");
                                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(PaymentForBookNow.this, ApiUrls.organicLabel);
                                analyticsTracker.trackEvent("Ticket_Purchased_Blings_Express", ApiUrls.hostEventsUrl);

                            }
                            else {
                                RentanoUtils.trackExpressPurchase(orderId, PaymentForBookNow.this);
                            }
                            // As in the Paytm success path, the code after finish() still runs and
                            // resets the book-now state.
                            finish();

                            PostPaymentHelper.process(PaymentForBookNow.this);
                            RentanoUtils.resetBookNowState();

                        }
                    } else {
                        DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), PaymentForBookNow.this, "Checkout Error",2);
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
        orderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        VolleySingleton.getInstance(PaymentForBookNow.this).addToRequestQueue(orderRequest);

    }
    catch (Exception e){
            e.printStackTrace();
    }
    }

    /**
     * Opens Razorpay's checkout for the given order id. The id goes in the description and in
     * notes.merchant_order_id, the contact fields are prefilled from the stored profile, and the
     * total is sent as a whole number of the smallest currency unit.
     */
    public void openRazorpayCheckout(String orderId)
    {

        final Checkout co = new Checkout();
        co.setImage(R.drawable.rentano_logo);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Prizeroom");
            options.put("description", orderId);
            options.put("currency", "INR");

            JSONObject preFill = new JSONObject();
            preFill.put("email", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("email"));

            preFill.put("contact", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));

            options.put("prefill", preFill);

            JSONObject notes = new JSONObject();
            notes.put("merchant_order_id",orderId);
            options.put("notes",notes);

            // amount is sent in the smallest currency unit
            Double totalAmount= Double.parseDouble(RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal()));
            Double amount=Double.valueOf(totalAmount)*100;
            // Rounding is needed because the product of a two-decimal value and 100 can land just
            // below a whole number. For a total of 0.29, 0.29 * 100 is 28.999999999999996;
            // rounding gives 29, while intValue alone would give 28.
            amount=(double)Math.round(amount);
            int payAmount=amount.intValue();
            options.put("amount", payAmount);
            co.open(PaymentForBookNow.this, options);


            co.setFullScreenDisable(true);
        } catch (Exception e) {
            // Any failure while building the options or opening checkout is only logged, and the
            // user stays on this screen.
            Log.e("Error", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Fades out the payment card and slides in the continue view. It is called when nothing is
     * left to pay through a gateway: a zero total in onCreate, or the wallet balance exceeding the
     * total.
     */
    public void showContinuePurchase(){


        try {
            Animation animation = AnimationUtils.loadAnimation(PaymentForBookNow.this,
                    R.anim.fade_out);

            Animation bottomInAnim = AnimationUtils.loadAnimation(PaymentForBookNow.this,
                    R.anim.bottom_in);
            paymentCard.setAnimation(animation);
            paymentCard.setVisibility(View.GONE);
            continuePurchaseView.setVisibility(View.VISIBLE);
            continuePurchaseView.setAnimation(bottomInAnim);
        }
        catch (Exception ex){

        }

    }

    /**
     * Reports the failed payment to the backend with an empty payment_id and the stored orderId.
     * Every outcome ends on PaymentFailed and finishes this screen: a reply shows the server's
     * message, and a network error shows the SDK's error text passed in. Both paths clear the
     * payment-method flag first.
     */
    public void handlePaymentFailure(String errorMessage){



try{
    DialogHelper.getInstance().showProgressDialog("",PaymentForBookNow.this);
    JSONObject body = new JSONObject();
    body.put("payment_id","");
    body.put("order_id",orderId);


    ApiJsonRequest successRequest = new ApiJsonRequest(ApiUrls.paymentFailedUrl, body, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                CheckoutState.getInstance().setPaymentMethodEnabled(false);
                DialogHelper.getInstance().dismissProgressDialog();

                // Both status branches do the same thing; only the message comes from the server.
                if (response.getInt("status") == 1) {
                    Intent intent = new Intent(PaymentForBookNow.this, PaymentFailed.class);
                    intent.putExtra("paymentErrorMessage",response.getString("message"));
                    startActivity(intent);
                    finish();
                } else {

                    Intent intent = new Intent(PaymentForBookNow.this, PaymentFailed.class);
                    intent.putExtra("paymentErrorMessage",response.getString("message"));
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DialogHelper.getInstance().dismissProgressDialog();
            CheckoutState.getInstance().setPaymentMethodEnabled(false);
            Intent intent = new Intent(PaymentForBookNow.this, PaymentFailed.class);
            intent.putExtra("paymentErrorMessage", errorMessage);
            startActivity(intent);
            finish();
        }
    });

    VolleySingleton.getInstance(PaymentForBookNow.this).addToRequestQueue(successRequest);
}
catch (Exception e){

}
    }

    /**
     * Back is ignored while loadingDialog is showing. Otherwise the usual back navigation runs
     * with the slide-right transition, and the payment-method flag is cleared so the next screen
     * does not see a method still enabled.
     */
    @Override
    public void onBackPressed() {
        if(!loadingDialog.isShowing()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            CheckoutState.getInstance().setPaymentMethodEnabled(false);
        }


    }

    /**
     * Binds the views, registers with UserState, resets wallet use and records the starting total.
     * It fills in the balance and amount labels, decides whether the wallet option is usable,
     * attaches the continue and wallet handlers, applies the credit rule, and builds the method
     * rows last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_mode);
        UserState.getInstance().addObserver(this);
        RentanoUtils.setStatusBarColor(PaymentForBookNow.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        walletBalanceText = (TextView) findViewById(R.id.walletBalance);
        lowWalletBalanceText = (TextView) findViewById(R.id.walletBalance_low);
        addAmountText = (TextView) findViewById(R.id.addAmount);
        leftTimeText = (TextView) findViewById(R.id.leftTime);
        continuePurchaseView = (LinearLayout) findViewById(R.id.continuePurchase);

        highBalanceView = (LinearLayout) findViewById(R.id.heighBalance);
        lowBalanceView = (LinearLayout) findViewById(R.id.lowBalance);
        payAmountText = (TextView) findViewById(R.id.payAmount);
        walletCheckImage = (ImageView) findViewById(R.id.isWalletChecked);
        walletContainer = (LinearLayout) findViewById(R.id.walletView);
        walletMethodsContainer = (LinearLayout) findViewById(R.id.paymentMethodContainer);
        walletLabel=(TextView)findViewById(R.id.walletText);
        paymentButtonText = (TextView) findViewById(R.id.paymentText);
        nextImage = (ImageView) findViewById(R.id.nextImage);
        cardPaymentText = (TextView) findViewById(R.id.paymentWithCard);
        netBankingContainer = (LinearLayout) findViewById(R.id.netbankingContainer);
        gatewayMethodsContainer = (LinearLayout) findViewById(R.id.cardContainer);
        paymentCard = (CardView) findViewById(R.id.paymentContainer);
        loadingDialog = new Dialog(PaymentForBookNow.this);

        gatewayAmountText = (TextView) findViewById(R.id.getWayAmt);

        walletHeader = (LinearLayout) findViewById(R.id.walletHeader);

        netBankingHeader = (LinearLayout) findViewById(R.id.netBankingHeader);

        gatewayHeader = (LinearLayout) findViewById(R.id.cardHeader);

        // Wallet use is reset on every creation, which matches originalAmount being taken from a
        // total with no wallet deduction applied.
        CheckoutState.getInstance().setUseMWallet(false);

        originalAmount = PriceSummary.getInstance().getTotal();



        try {
            setupToolbar();
            paymentMethods=new JSONObject(getIntent().getStringExtra("paymentMethod"));

            highBalanceView.setVisibility(View.VISIBLE);
            lowBalanceView.setVisibility(View.GONE);

            walletBalanceText.setText(RentanoUtils.getCurrencySymbol()+CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getString("amount"));

            // The currency shown next to the amount comes from the first cart item.
            payAmountText.setText(getResources().getString(R.string.AMOUNT_SMALL) + " " + ((JSONObject) CartItems.getInstance().getItemList().get(0)).getString("currency") + RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal()));
            gatewayAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal()));

            // Chooses one of three starting states. A zero total disables the wallet, relabels the
            // button "Confirm Purchase" and switches to the continue view. A zero wallet amount
            // only disables the wallet. Otherwise the wallet is enabled with the normal text
            // colour.
            if (PriceSummary.getInstance().getTotal() == 0) {
                walletContainer.setEnabled(false);
                walletLabel.setTextColor(getResources().getColor(R.color.light_gray));
                paymentButtonText.setText("Confirm Purchase");
                nextImage.setVisibility(View.GONE);
                showContinuePurchase();
            } else if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") == 0) {
                walletContainer.setEnabled(false);
                walletLabel.setTextColor(getResources().getColor(R.color.light_gray));

            }
            else {

                walletContainer.setEnabled(true);
                walletLabel.setTextColor(getResources().getColor(R.color.payment_mode_text_color));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Picks a rule from the credits and wallet flags. In each branch, confirmPurchase runs if
        // the balances cover the total or if a payment method has already been chosen; otherwise
        // an error dialog is shown. Exceptions, such as missing wallet fields, are only logged.
        continuePurchaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (CheckoutState.getInstance().getUseCredits() && !CheckoutState.getInstance().getUseMWallet()) {       //(only credits)

                        // Credits only: the total must fit within credits minus the CheckoutState
                        // total price. With 10 credits, a total price of 4 and a total of 5, 5 <=
                        // 6 passes.
                        if (PriceSummary.getInstance().getTotal() <= CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getInt("credits") - CheckoutState.getInstance().getTotalPrice()) {
                            confirmPurchase();
                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {

                            confirmPurchase();

                        } else {
                            DialogHelper.getInstance().showMessageDialog(PaymentForBookNow.this.getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentForBookNow.this, PaymentForBookNow.this.getResources().getString(R.string.POPUP_PAYMENT_ERROR),2);
                        }
                    } else if (CheckoutState.getInstance().getUseMWallet() && !CheckoutState.getInstance().getUseCredits()) {        //(only wallet)


                        // Wallet only: the total must fit within the wallet amount minus the
                        // balance already applied. With an amount of 500, an applied 200 and a
                        // total of 250, 250 <= 300 passes.
                        if (PriceSummary.getInstance().getTotal() <= CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") - CheckoutState.getInstance().getWalletBalance()) {
                            confirmPurchase();
                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {

                            confirmPurchase();

                        } else {
                            DialogHelper.getInstance().showMessageDialog(PaymentForBookNow.this.getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentForBookNow.this, PaymentForBookNow.this.getResources().getString(R.string.POPUP_PAYMENT_ERROR),2);
                        }
                    } else if (CheckoutState.getInstance().getUseCredits() && CheckoutState.getInstance().getUseMWallet()) {      //(both)
                        // Both: the total is compared with wallet amount plus credits, minus the
                        // applied wallet balance and the total price combined.
                        if (PriceSummary.getInstance().getTotal() <= CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") + CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getInt("credits") - (CheckoutState.getInstance().getWalletBalance() + CheckoutState.getInstance().getTotalPrice())) {

                            confirmPurchase();
                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {

                            confirmPurchase();
                        } else {
                            DialogHelper.getInstance().showMessageDialog(PaymentForBookNow.this.getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentForBookNow.this, PaymentForBookNow.this.getResources().getString(R.string.POPUP_PAYMENT_ERROR),2);
                        }
                    } else {
                        // Neither credits nor wallet: a zero total, or a chosen payment method, is
                        // enough to confirm.
                        if (PriceSummary.getInstance().getTotal() == 0) {

                            confirmPurchase();

                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {

                            confirmPurchase();

                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {

                            confirmPurchase();

                        } else {
                            DialogHelper.getInstance().showMessageDialog(PaymentForBookNow.this.getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentForBookNow.this, PaymentForBookNow.this.getResources().getString(R.string.POPUP_PAYMENT_ERROR),2);
                        }

                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }



            }
        });

        // Toggles the wallet deduction, but only when the wallet amount is above zero; otherwise
        // an error dialog is shown. The applied part is stored in CheckoutState.walletBalance, and
        // PriceSummary's total is reduced by the same figure.
        walletContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount")  > 0) {


                        if (CheckoutState.getInstance().getUseMWallet()) {
                            CheckoutState.getInstance().setUseMWallet(false);
                            walletCheckImage.setBackgroundResource(R.drawable.checkbox_unchecked);
                            walletLabel.setTextColor(getResources().getColor(R.color.payment_mode_text_color));
                            // Unticking restores the total captured in onCreate, brings the
                            // payment card back and hides the continue view.
                            PriceSummary.getInstance().setTotal(originalAmount);
                            gatewayAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal()));
                            paymentButtonText.setText("Next");
                            nextImage.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(PaymentForBookNow.this,
                                    R.anim.fade_in);

                            Animation bottomInAnim = AnimationUtils.loadAnimation(PaymentForBookNow.this,
                                    R.anim.bottom_down);
                            paymentCard.setAnimation(animation);
                            paymentCard.setVisibility(View.VISIBLE);
                            continuePurchaseView.setVisibility(View.GONE);
                            continuePurchaseView.setAnimation(bottomInAnim);
                        } else {
                            // A wallet larger than the total covers it all: total 300 with wallet
                            // 500 stores 300 as applied and sets the total to 0. Otherwise the
                            // whole wallet is applied: total 300 with wallet 120 leaves 180 and
                            // stores 120. Equal amounts take the else branch and also leave a
                            // total of 0.
                            if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") > PriceSummary.getInstance().getTotal()) {
                                CheckoutState.getInstance().setWalletBalance(PriceSummary.getInstance().getTotal());
                                PriceSummary.getInstance().setTotal(0);

                                showContinuePurchase();
                            } else {
                                PriceSummary.getInstance().setTotal(PriceSummary.getInstance().getTotal() - CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount"));
                                CheckoutState.getInstance().setWalletBalance(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount"));
                            }
                            CheckoutState.getInstance().setUseMWallet(true);
                            walletCheckImage.setBackgroundResource(R.drawable.verified);
                            walletLabel.setTextColor(getResources().getColor(R.color.APP_COLOR));
                            gatewayAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal()));


                            // The button text changes only when the deduction brought the total
                            // down to exactly zero.
                            if (PriceSummary.getInstance().getTotal() == 0) {
                                paymentButtonText.setText("Confirm Purchase");
                                nextImage.setVisibility(View.GONE);
                            }

                        }
                    }

                    else {
                        DialogHelper.getInstance().showMessageDialog(PaymentForBookNow.this.getResources().getString(R.string.NO_WALLET_AMOUNT_ERROR), PaymentForBookNow.this, PaymentForBookNow.this.getResources().getString(R.string.POPUP_PAYMENT_ERROR),2);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {

            // When credits are in use and the credit count is at least the ticket quantity, the
            // wallet is unticked and disabled. For example, quantity 3 with 5 credits disables it.
            // A disabled view does not perform clicks, so its listener stops firing on touch.
            if (CheckoutState.getInstance().getUseCredits() && PriceSummary.getInstance().getQuantity() <= CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getInt("credits")) {
                walletContainer.setEnabled(false);
                CheckoutState.getInstance().setUseMWallet(false);
                walletCheckImage.setBackgroundResource(R.drawable.checkbox_unchecked);
                walletLabel.setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the CheckoutState resets above. A method row can then only set the
        // payment-method flag after the wallet state is settled.
        loadPaymentMethods();

    }

    /**
     * Razorpay reports a failure; the numeric code is ignored and the description is used as the
     * fallback failure message.
     */
    @Override
    public void onPaymentError(int i, String s) {

        handlePaymentFailure(s);
    }

    /**
     * Razorpay's payment id goes through the same backend confirmation as Paytm, with an empty
     * data object and the method stored in CheckoutState.
     */
    @Override
    public void onPaymentSuccess(String s) {

        onPaytmTransactionResponse(s,new JSONObject());
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the UserState singleton, which would otherwise keep a reference to this
        // destroyed activity.
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Any UserState notification closes this screen, whatever the argument.
     */
    @Override
    public void update(Observable o, Object arg) {
        finish();
    }
}
