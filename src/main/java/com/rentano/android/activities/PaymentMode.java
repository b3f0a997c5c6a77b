/*
 * Runs the payment step of checkout: it lists payment options, creates an order on the server and
 * either confirms it directly or hands it to the Paytm or Razorpay SDK. onCreate reads the
 * "paymentMethod" extra as JSON, sets up the wallet and amount views, and builds the wallet,
 * gateway and netbanking rows through populatePaymentMethods. A row click or the continue button
 * leads to a checkout request (requestPaymentOrder, requestRazorpayOrder or proceedToPayment). The
 * SDK results then go to submitPaymentResult or handlePaymentFailure, which report to the server
 * and open the success or failure screen. The orderId field and the CheckoutState singleton carry
 * the chosen method and flags between these steps, and any UserState or EventState notification
 * closes the screen.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.EventState;
import com.rentano.android.events.UserState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CartManager;
import com.rentano.android.payment.CartStore;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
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
 * Razorpay's Checkout reports results back to the hosting activity through PaymentResultListener,
 * so onPaymentSuccess and onPaymentError below receive them. Observer lets the UserState and
 * EventState singletons close this screen.
 */
public class PaymentMode extends Activity implements PaymentResultListener, Observer {
    LinearLayout paymentMethodContainer;
    /**
     * Parsed in onCreate from the "paymentMethod" intent extra. populatePaymentMethods expects the
     * arrays "wallet", "gateway" and "netbanking", whose entries carry "status", "name" and "key".
     */
    JSONObject paymentMethods;
    CardView paymentContainer;
    TextView payAmount, paymentText, getWayAmount, walletBalance, walletText, addAmount, leftTime, lowWalletBalance, paymentWithCard;
    LinearLayout continuePurchase, highBalance, lowBalance, walletView, netbankingContainer, cardContainer;
    ImageView walletChecked, nextImage;
    /**
     * Assigned once in onCreate from CheckoutState's coupon-discount value, which is also the
     * amount shown and charged.
     */
    double totalAmount = 0;
    LinearLayout walletHeader, cardHeader, netBankingHeader;
    /**
     * Created in onCreate; onBackPressed leaves the screen only while this dialog is not showing.
     */
    Dialog dialog;
    /**
     * Order id from the most recent checkout response. It is written by each checkout listener and
     * by startRazorpayCheckout, and read by submitPaymentResult and handlePaymentFailure. A later
     * checkout request therefore replaces the id an earlier one stored.
     */
    String orderId;

    /**
     * Reuses the shared toolbar layout: it sets the title, hides the right-hand text and turns the
     * left image into a back button.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.paymentToolbar);
        TextView PageHeaderTxt = toolbar.findViewById(R.id.PageHeaderTitle);
        TextView rightSideTxt = toolbar.findViewById(R.id.right_side_text);
        rightSideTxt.setVisibility(View.GONE);

        PageHeaderTxt.setText(getResources().getString(R.string.PAYMENT));
        ImageView ShareImg = toolbar.findViewById(R.id.left_side_img);
        ShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish(), so the dialog check, the exit
                // animation and the CheckoutState reset all apply.
                onBackPressed();
            }
        });
    }

    // Creates a checkout order for the selected wallet and starts the Paytm transaction
    public void requestPaymentOrder(String paymentMethod) {
        // Builds the checkout body with the chosen method name. On status 1 it stores the returned
        // order id and passes it, with the checksum, to startPaytmTransaction. Any other status
        // shows the server message and finishes the screen, and a network error only dismisses the
        // progress dialog.
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", PaymentMode.this);
            JSONObject request = new JSONObject();
            // The quote id is put in exactly as the caller serialized it into the intent.
            request.put("transId", getIntent().getSerializableExtra("quoteId"));
            request.put("couponCode", CheckoutState.getInstance().getCouponCode());
            request.put("isCredits", CheckoutState.getInstance().getUseCredits());
            request.put("paymentMethod", paymentMethod);
            request.put("isPaymentMethod", CheckoutState.getInstance().getPaymentMethodEnabled());
            request.put("ismWallet", CheckoutState.getInstance().getUseMWallet());
            // A profile without "user_profile" or "mobile_number" throws here. The outer catch
            // only logs it, so no order request is sent.
            request.put("cust_id", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            JSONArray idArr = new JSONArray();
            boolean isRegTournament = false;
            // Adds one entry per cart item with its tid, the quantity CartManager holds for that
            // tid, and its is_free flag. For example, items A (is_free 0) and B (is_free 1) give
            // tournaments [{A,qtyA,0},{B,qtyB,1}] and an is_free of true.
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject t = (JSONObject) CartStore.getInstance().getItemList().get(i);
                JSONObject temp = new JSONObject();
                temp.put("tournamentId", t.getString("tid"));
                temp.put("qty", CartManager.getInstance().getCount(t.getString("tid")));
                temp.put("is_free", t.getInt("is_free"));
                idArr.put(temp);
                if (t.getInt("is_free") == 1) {
                    isRegTournament = true;
                }

            }
            request.put("tournaments", idArr);
            // True when at least one cart item has is_free equal to 1, otherwise false.
            request.put("is_free", isRegTournament);

            JsonObjectRequest jsonRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            orderId = response.getJSONObject("data").getString("order_id");
                            // The Paytm order is created with the server's order id and
                            // checksum_hash, so the server decides both.
                            startPaytmTransaction(response.getJSONObject("data").getString("order_id"), response.getJSONObject("data").getString("checksum_hash"));
                        } else {
                            // A non-1 status shows the server message and closes this screen; no
                            // payment is started.
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), PaymentMode.this, "Checkout Error", 2);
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
            // 20000 ms timeout with zero retries and a backoff multiplier of 1, so an order
            // request that times out is not sent a second time.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            VolleySingleton.getInstance(PaymentMode.this).addToRequestQueue(jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles the Paytm order parameters from the server order id and checksum and starts the
     * production payment flow. Every transaction response is forwarded to submitPaymentResult.
     */
    public void startPaytmTransaction(String orderId, String chksm) {
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();

        try {
            // The callback URL carries the same order id as ORDER_ID, so both must come from one
            // checkout response.
            paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
            paramMap.put("CHECKSUMHASH", chksm);
            paramMap.put("CUST_ID", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            paramMap.put("INDUSTRY_TYPE_ID", "Retail108");
            paramMap.put("MID", "YOUR_PAYTM_MID");
            paramMap.put("WEBSITE", "APPPROD");
            paramMap.put("ORDER_ID", orderId);
            paramMap.put("CHANNEL_ID", "WAP");
            // Uses the same CheckoutState value that onCreate displays, passed through
            // RentanoUtils.formatTwoDecimals and sent as a string.
            paramMap.put("TXN_AMOUNT", String.valueOf(RentanoUtils.formatTwoDecimals(CheckoutState.getInstance().getCouponDiscount())));
            PaytmOrder Order = new PaytmOrder(paramMap);
            // The second argument is the client certificate; null means none is used.
            Service.initialize(Order, null);

            Service.startPaymentTransaction(this, true, true,
                    new PaytmPaymentTransactionCallback() {
                        // This and the network, authentication and page-load callbacks below are
                        // left empty. Those outcomes keep the user on this screen with no server
                        // report and no message.
                        @Override
                        public void someUIErrorOccurred(String inErrorMessage) {
                        }

                        @Override
                        public void onTransactionResponse(Bundle inResponse) {
                            // Copies every key of the SDK bundle into JSON, with JSONObject.wrap
                            // converting each value. A key whose value cannot be stored is logged
                            // and skipped, and the rest are still sent.
                            JSONObject json = new JSONObject();
                            Log.d("LOG", "Payment Transaction is successful " + inResponse);
                            for(String key:inResponse.keySet()){
                                try {
                                    json.put(key, JSONObject.wrap(inResponse.get(key)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Every transaction response is passed on here whatever it contains,
                            // and the server's reply to submitPaymentResult chooses the success or
                            // failure screen. TXNID becomes the payment id.
                            submitPaymentResult(inResponse.getString("TXNID"),json);
                        }

                        @Override
                        public void networkNotAvailable() {
                        }

                        @Override
                        public void clientAuthenticationFailed(String inErrorMessage) {
                        }

                        @Override
                        public void onErrorLoadingWebPage(int iniErrorCode,
                                                          String inErrorMessage, String inFailingUrl) {
                        }

                        @Override
                        public void onBackPressedCancelTransaction() {
                            // A cancel by back press only shows a toast; the failure endpoint is
                            // not called and orderId stays set.
                            Toast.makeText(PaymentMode.this, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                            // A cancelled transaction is logged and shown as a toast only; unlike
                            // Razorpay errors, it does not go through handlePaymentFailure.
                            Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                            Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a completed SDK payment with the server, tagged with the stored orderId. Paytm
     * passes its full response as JSON, and Razorpay's onPaymentSuccess passes an empty object. A
     * network error leaves the user here with a toast, and exceptions while building the request
     * are swallowed, so nothing is sent.
     */
    public void submitPaymentResult(String paymentId, JSONObject jsonData) {
        try {
            DialogHelper.getInstance().showProgressDialog("", PaymentMode.this);
            JSONObject request = new JSONObject();
            request.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod());
            request.put("payment_id", paymentId);
            request.put("order_id", orderId);
            request.put("data", jsonData);
            // The hash is computed before the "hash" key is added. It is the hex MD5 of the UTF-8
            // JSON text of the four fields above, so any field added after this line is not
            // covered.
            request.put("hash", RentanoUtils.md5Hex(new ByteArrayInputStream(request.toString().getBytes(StandardCharsets.UTF_8))));
            JsonObjectRequest jsonRequest = new ApiJsonRequest(ApiUrls.paymentSuccessUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // The success screen is started before finish(), so it is already on top
                        // when this activity closes. Purchase tracking, the ticket-state reset and
                        // post-payment processing follow, in the same order proceedToPayment uses.
                        if (response.getInt("status") == 1) {
                            Intent i = new Intent(PaymentMode.this, PaymentSuccessActivity.class);
                            i.putExtra("cartId", orderId);
                            startActivity(i);
                            RentanoUtils.trackPurchase(orderId, PaymentMode.this);
                            RentanoUtils.logPurchaseFacebook(orderId, PaymentMode.this);
                            finish();
                            RentanoUtils.resetTicketState();
                            PostPaymentHelper.process(PaymentMode.this);
                        } else {
                            // A non-1 status opens the failure screen with the server's message.
                            Intent intent = new Intent(PaymentMode.this, PaymentFailed.class);
                            intent.putExtra("paymentErrorMessage", response.getString("message"));
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // The activity stays open and the request is not retried, so the payment
                    // remains unconfirmed unless the user starts again.
                    Toast.makeText(PaymentMode.this, "Could not confirm payment. Please check your connection.", Toast.LENGTH_LONG).show();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            VolleySingleton.getInstance(PaymentMode.this).addToRequestQueue(jsonRequest);
        } catch (Exception e) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every getResources() call on this screen,
        // such as the toolbar title, resolves against the locale-wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Creates the order without naming a method, then branches on CheckoutState. If a method is
     * enabled and it is "razorpay", it opens Razorpay with the returned id; any other enabled
     * method goes through requestPaymentOrder, which sends a second checkout request and replaces
     * orderId. With no method enabled, the order counts as complete: the success screen opens and
     * tracking runs.
     */
    public void proceedToPayment() {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", PaymentMode.this);
            JSONObject request = new JSONObject();
            request.put("transId", getIntent().getSerializableExtra("quoteId"));
            request.put("couponCode", CheckoutState.getInstance().getCouponCode());
            request.put("isCredits", CheckoutState.getInstance().getUseCredits());
            // Left empty because the gateway, if any, is picked after this response.
            request.put("paymentMethod", "");
             request.put("isPaymentMethod",CheckoutState.getInstance().getPaymentMethodEnabled());
            request.put("ismWallet", CheckoutState.getInstance().getUseMWallet());
            JSONArray idArr = new JSONArray();
            boolean isRegTournament = false;
            String tournamentType = "";
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject t = (JSONObject) CartStore.getInstance().getItemList().get(i);
                JSONObject temp = new JSONObject();
                temp.put("tournamentId", t.getString("tid"));
                temp.put("qty", CartManager.getInstance().getCount(t.getString("tid")));
                temp.put("is_free", t.getInt("is_free"));
                // Overwritten on every iteration, so only the last cart item's type survives. For
                // example, types "T001" then "T006" leave "T006".
                tournamentType = t.getString("type");
                idArr.put(temp);
                if (t.getInt("is_free") == 1) {
                    isRegTournament = true;
                }

            }
            request.put("tournaments", idArr);
            request.put("is_free", isRegTournament);
            // A final copy is needed so the anonymous listener below can read it.
            final String lastTournamentType = tournamentType;


            JsonObjectRequest jsonRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            orderId = response.getJSONObject("data").getString("order_id");
                            if (CheckoutState.getInstance().getPaymentMethodEnabled()) {
                                if (CheckoutState.getInstance().getPaymentMethod().equals("razorpay")) {
                                    startRazorpayCheckout(response.getJSONObject("data").getString("order_id"));
                                } else {
                                    // For a non-Razorpay method this starts a separate checkout
                                    // request that carries the method name. The order id from that
                                    // request replaces the one just stored.
                                    requestPaymentOrder(CheckoutState.getInstance().getPaymentMethod());
                                }
                            } else {

                                // No gateway is involved here; the server's status 1 alone is
                                // treated as a finished purchase.
                                Intent i = new Intent(PaymentMode.this, PaymentSuccessActivity.class);
                                i.putExtra("cartId", orderId);
                                startActivity(i);
                                // The type is compared after lowercasing, so "T006" and "t006"
                                // both match. Matching orders send the Ticket_Purchased_Blings
                                // event to CleverTap, Firebase, Facebook and AnalyticsTracker
                                // instead of the generic purchase tracking.
                                if (lastTournamentType.toLowerCase().equals("t006")) {
                                    // Set event to CleverTap
                                    com.clevertap.android.sdk.CleverTapAPI cleverTapDefaultInstance1 = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(PaymentMode.this);
                                    cleverTapDefaultInstance1.event.push("Ticket_Purchased_Blings");
                                    // A null bundle logs the Firebase event with no parameters.
                                    Bundle bundle = null;
                                    // Log event to FireBase
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PaymentMode.this);
                                    mFirebaseAnalytics.logEvent("Ticket_Purchased_Blings", bundle);
                                    // Log event to Facebook
                                    AppEventsLogger logger = AppEventsLogger.newLogger(PaymentMode.this);
                                    logger.logEvent("Ticket_Purchased_Blings");
                                    AnalyticsTracker.getInstance(PaymentMode.this, ApiUrls.organicLabel).trackEvent("Ticket_Purchased_Blings", ApiUrls.hostEventsUrl);
                                } else {
                                    RentanoUtils.trackPurchase(orderId, PaymentMode.this);
                                    RentanoUtils.logPurchaseFacebook(orderId, PaymentMode.this);
                                }
                                // Closes this screen first, then clears ticket state and runs
                                // post-payment processing, matching submitPaymentResult's success
                                // path.
                                finish();
                                RentanoUtils.resetTicketState();
                                PostPaymentHelper.process(PaymentMode.this);
                            }
                        } else {
                            // A failed checkout shows the server message and closes this screen.
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), PaymentMode.this, "Checkout Error", 2);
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
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            VolleySingleton.getInstance(PaymentMode.this).addToRequestQueue(jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same checkout body as requestPaymentOrder, but without cust_id. A status 1 response
     * opens Razorpay for the returned order id, another status shows the message and finishes, and
     * a network error only dismisses the progress dialog. It is reached from gateway and
     * netbanking rows whose key is "razorpay".
     */
    public void requestRazorpayOrder(String paymentMethod) {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", PaymentMode.this);
            JSONObject request = new JSONObject();
            request.put("transId", getIntent().getSerializableExtra("quoteId"));
            request.put("couponCode", CheckoutState.getInstance().getCouponCode());
            request.put("isCredits", CheckoutState.getInstance().getUseCredits());
            request.put("paymentMethod", paymentMethod);
            request.put("isPaymentMethod",CheckoutState.getInstance().getPaymentMethodEnabled());
            request.put("ismWallet", CheckoutState.getInstance().getUseMWallet());
            JSONArray idArr = new JSONArray();
            boolean isRegTournament = false;
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject t = (JSONObject) CartStore.getInstance().getItemList().get(i);
                JSONObject temp = new JSONObject();
                temp.put("tournamentId", t.getString("tid"));
                temp.put("qty", CartManager.getInstance().getCount(t.getString("tid")));
                temp.put("is_free", t.getInt("is_free"));
                idArr.put(temp);
                if (t.getInt("is_free") == 1) {
                    isRegTournament = true;
                }

            }
            request.put("tournaments", idArr);
            request.put("is_free", isRegTournament);

            JsonObjectRequest jsonRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            orderId = response.getJSONObject("data").getString("order_id");
                            // startRazorpayCheckout assigns orderId again from the same id, so
                            // both stay equal.
                            startRazorpayCheckout(response.getJSONObject("data").getString("order_id"));
                        } else {
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), PaymentMode.this, "Checkout Error", 2);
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
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            VolleySingleton.getInstance(PaymentMode.this).addToRequestQueue(jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the three sections in order: wallet, gateway, netbanking. A missing array throws
     * JSONException, and the single outer catch stops the remaining sections. For example, without
     * "gateway" the wallet rows appear and the gateway and netbanking rows do not.
     */
    public void populatePaymentMethods() {
        try {
            for (int i = 0; i < paymentMethods.getJSONArray("wallet").length(); i++) {
                // Inflated with no parent; the row is attached to its container only if its entry
                // is enabled.
                View view = getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                final TextView paymentMethodText = view.findViewById(R.id.paymentMethodText);
                ImageView paymentSelected = view.findViewById(R.id.paymentSelected);
                JSONObject method = paymentMethods.getJSONArray("wallet").getJSONObject(i);
                // Entries whose status is false are never added, and a header becomes visible only
                // once its section has at least one enabled row.
                if (method.getBoolean("status")) {
                    paymentMethodText.setText(method.getString("name"));
                    paymentMethodText.setTag(method.getString("key"));
                    paymentMethodContainer.addView(view);
                    walletHeader.setVisibility(View.VISIBLE);
                }
                // The listener is set even on rows that were not attached, but those rows are
                // never on screen and cannot be clicked.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // A wallet click marks a method as chosen, stores the row's key and
                            // starts the Paytm order at once, without the continue button.
                            CheckoutState.getInstance().setPaymentMethodEnabled(true);
                            CheckoutState.getInstance().setPaymentMethod(paymentMethodText.getTag().toString());
                            requestPaymentOrder(paymentMethodText.getTag().toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            for (int i = 0; i < paymentMethods.getJSONArray("gateway").length(); i++) {
                View view = getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                final TextView paymentMethodText = view.findViewById(R.id.paymentMethodText);
                ImageView paymentSelected = view.findViewById(R.id.paymentSelected);
                paymentSelected.setImageResource(R.drawable.paymenticon);
                JSONObject method = paymentMethods.getJSONArray("gateway").getJSONObject(i);
                if (method.getBoolean("status")) {
                    paymentMethodText.setText(method.getString("name"));
                    paymentMethodText.setTag(method.getString("key"));
                    cardContainer.addView(view);
                    cardHeader.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            CheckoutState.getInstance().setPaymentMethodEnabled(true);
                            CheckoutState.getInstance().setPaymentMethod(paymentMethodText.getTag().toString());
                            // Only the key "razorpay" starts an order here. Any other gateway key
                            // is just saved in CheckoutState, and the continue button later sends
                            // it through proceedToPayment and requestPaymentOrder.
                            if (paymentMethodText.getTag().toString().equals("razorpay")) {
                                requestRazorpayOrder(paymentMethodText.getTag().toString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            for (int i = 0; i < paymentMethods.getJSONArray("netbanking").length(); i++) {
                JSONObject method = paymentMethods.getJSONArray("netbanking").getJSONObject(i);
                View view = getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                final TextView paymentMethodText = view.findViewById(R.id.paymentMethodText);
                ImageView paymentSelected = view.findViewById(R.id.paymentSelected);
                TextView seprator = view.findViewById(R.id.seprator);
                // Netbanking rows hide the separator that wallet and gateway rows keep.
                seprator.setVisibility(View.GONE);
                paymentSelected.setImageResource(R.drawable.paymenticon);
                if (method.getBoolean("status")) {
                    paymentMethodText.setText(method.getString("name"));
                    paymentMethodText.setTag(method.getString("key"));
                    netbankingContainer.addView(view);
                    netBankingHeader.setVisibility(View.VISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            CheckoutState.getInstance().setPaymentMethodEnabled(true);
                            CheckoutState.getInstance().setPaymentMethod(paymentMethodText.getTag().toString());
                            // Handled like gateway rows: only "razorpay" starts an order, and
                            // other keys only record the choice.
                            if (paymentMethodText.getTag().toString().equals("razorpay")) {
                                requestRazorpayOrder(paymentMethodText.getTag().toString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the Razorpay checkout for the given order
    public void startRazorpayCheckout(String id) {
        // Stored so that onPaymentSuccess and onPaymentError report against this order.
        orderId = id;
        final Checkout co = new Checkout();
        co.setImage(R.drawable.rentano_logo);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Acme Play");
            options.put("currency", "INR");

            //pre-fill
            JSONObject preFill = new JSONObject();
            // Email and phone come from the stored customer profile. A missing key throws, the
            // catch below logs it, and the checkout never opens.
            preFill.put("email", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("email"));
            preFill.put("contact", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));

            options.put("prefill", preFill);

            JSONObject notes = new JSONObject();
            // The server order id travels in the notes, so the Razorpay payment record carries it.
            notes.put("merchant_order_id", id);

            options.put("notes", notes);

            // Amount in the smallest currency unit
            options.put("amount", (int) Math.round(Double.valueOf(RentanoUtils.formatTwoDecimals(CheckoutState.getInstance().getCouponDiscount())) * 100));

            // The amount above is the formatted two-decimal value times 100, rounded to an int.
            // For example, 99.50 gives 9950, and Math.round turns a product such as 1998.9999 back
            // into 1999.
            co.open(this, options);

            co.setFullScreenDisable(true);
        } catch (Exception e) {
            // Any failure here is only logged; no failure report is made and the user stays on
            // this screen.
            Log.e("Error", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Fades out the payment options card and slides in the continue panel. onCreate calls it when
     * there is nothing to pay. Exceptions are ignored.
     */
    public void showContinuePurchase() {
        try {
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            paymentContainer.setAnimation(slideDown);
            paymentContainer.setVisibility(View.GONE);
            continuePurchase.setVisibility(View.VISIBLE);
            continuePurchase.setAnimation(slideUp);
        } catch (Exception e) {

        }
    }

    /**
     * Reports a failed Razorpay payment to the server with an empty payment id and the stored
     * orderId. Every outcome ends on the failure screen: with the server message when there is a
     * response, and with the SDK message passed in on a network error. Each path also clears
     * paymentMethodEnabled, so a later attempt starts with no method selected.
     */
    public void handlePaymentFailure(final String message) {
        try {
            DialogHelper.getInstance().showProgressDialog("", PaymentMode.this);
            JSONObject request = new JSONObject();
            request.put("payment_id", "");
            request.put("order_id", orderId);
            JsonObjectRequest jsonRequest = new ApiJsonRequest(ApiUrls.paymentFailedUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Cleared before parsing the response, so the flag is reset even if
                        // reading "status" or "message" throws.
                        CheckoutState.getInstance().setPaymentMethodEnabled(false);
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Both status branches do the same thing: show the server message on the
                        // failure screen.
                        if (response.getInt("status") == 1) {

                            Intent i = new Intent(PaymentMode.this, PaymentFailed.class);
                            i.putExtra("paymentErrorMessage", response.getString("message"));
                            startActivity(i);
                            finish();

                        } else {
                            Intent intent = new Intent(PaymentMode.this, PaymentFailed.class);
                            intent.putExtra("paymentErrorMessage", response.getString("message"));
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
                    CheckoutState.getInstance().setPaymentMethodEnabled(false);
                    DialogHelper.getInstance().dismissProgressDialog();
                    Intent intent = new Intent(PaymentMode.this, PaymentFailed.class);
                    // With no server response, the message from Razorpay's onPaymentError is shown
                    // instead.
                    intent.putExtra("paymentErrorMessage", message);
                    startActivity(intent);
                    finish();
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            VolleySingleton.getInstance(PaymentMode.this).addToRequestQueue(jsonRequest);
        } catch (Exception e) {

        }

    }

    /**
     * Leaves only while the dialog is not showing. The CheckoutState reset happens only on that
     * path, so a back press with the dialog open changes nothing.
     */
    @Override
    public void onBackPressed() {
        if (!dialog.isShowing()) {
            super.onBackPressed();
            // Must follow super.onBackPressed(), which starts the finish, to replace the default
            // exit animation.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            CheckoutState.getInstance().setPaymentMethodEnabled(false);


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_mode);
        // Both registrations are removed in onDestroy. Until then, any notification from either
        // singleton closes this screen through update.
        UserState.getInstance().addObserver(PaymentMode.this);
        EventState.getInstance().addObserver(PaymentMode.this);
        // Preloads Razorpay resources ahead of startRazorpayCheckout.
        Checkout.preload(getApplicationContext());
        RentanoUtils.setStatusBarColor(PaymentMode.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        paymentText = (TextView) findViewById(R.id.paymentText);
        walletBalance = (TextView) findViewById(R.id.walletBalance);
        lowWalletBalance = (TextView) findViewById(R.id.walletBalance_low);
        addAmount = (TextView) findViewById(R.id.addAmount);
        leftTime = (TextView) findViewById(R.id.leftTime);
        continuePurchase = (LinearLayout) findViewById(R.id.continuePurchase);
        highBalance = (LinearLayout) findViewById(R.id.heighBalance);
        lowBalance = (LinearLayout) findViewById(R.id.lowBalance);
        payAmount = (TextView) findViewById(R.id.payAmount);
        walletChecked = (ImageView) findViewById(R.id.isWalletChecked);
        walletView = (LinearLayout) findViewById(R.id.walletView);
        paymentMethodContainer = (LinearLayout) findViewById(R.id.paymentMethodContainer);
        walletText = (TextView) findViewById(R.id.walletText);
        totalAmount = CheckoutState.getInstance().getCouponDiscount();
        nextImage = (ImageView) findViewById(R.id.nextImage);
        paymentWithCard = (TextView) findViewById(R.id.paymentWithCard);
        netbankingContainer = (LinearLayout) findViewById(R.id.netbankingContainer);
        cardContainer = (LinearLayout) findViewById(R.id.cardContainer);
        paymentContainer = (CardView) findViewById(R.id.paymentContainer);
        // Created here but not shown by this activity's own code; onBackPressed consults its
        // state.
        dialog = new Dialog(PaymentMode.this);
        getWayAmount = (TextView) findViewById(R.id.getWayAmt);
        walletHeader = (LinearLayout) findViewById(R.id.walletHeader);
        netBankingHeader = (LinearLayout) findViewById(R.id.netBankingHeader);
        cardHeader = (LinearLayout) findViewById(R.id.cardHeader);
        // Starts with the wallet unselected; the credits check near the end of onCreate also
        // forces this when credits already cover the blings.
        CheckoutState.getInstance().setUseMWallet(false);
        try {
            setupToolbar();
            // Parse errors here are caught below, which skips the wallet and amount setup.
            // populatePaymentMethods still runs afterwards.
            paymentMethods = new JSONObject(getIntent().getStringExtra("paymentMethod"));
            highBalance.setVisibility(View.VISIBLE);
            lowBalance.setVisibility(View.GONE);
            walletBalance.setText(RentanoUtils.getCurrencySymbol() + CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getString("amount"));
            Log.e("Country_Payment_Method", "***********************");

            // There are three cases. An amount of zero disables the wallet, changes the button to
            // "Confirm Purchase" and shows the continue panel at once. A wallet balance of zero
            // only disables the wallet. Otherwise the wallet text gets the active colour.
            if (CheckoutState.getInstance().getCouponDiscount() == 0) {
                walletView.setEnabled(false);
                walletText.setTextColor(getResources().getColor(R.color.light_gray));
                paymentText.setText("Confirm Purchase");
                nextImage.setVisibility(View.GONE);
                showContinuePurchase();
            } else if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") == 0) {
                walletView.setEnabled(false);
                walletText.setTextColor(getResources().getColor(R.color.light_gray));
            } else {
                walletText.setTextColor(getResources().getColor(R.color.payment_mode_text_color));
            }

            // The currency shown comes from the first cart item, so the cart must not be empty
            // here.
            payAmount.setText(getResources().getString(R.string.AMOUNT_SMALL) + " " + ((JSONObject) CartStore.getInstance().getItemList().get(0)).getString("currency") + RentanoUtils.formatTwoDecimals(CheckoutState.getInstance().getCouponDiscount()));
            getWayAmount.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(CheckoutState.getInstance().getCouponDiscount()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Chooses a check from the credits and mWallet flags. If the amount fits what the selected
        // balances leave, or a method is enabled, it calls proceedToPayment; otherwise it shows
        // the payment-method error. For example, with credits only: credits 100, totalPrice 30 and
        // amount 50 proceed because 50 <= 70, while amount 80 needs an enabled method.
        continuePurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (CheckoutState.getInstance().getUseCredits() && !CheckoutState.getInstance().getUseMWallet()) {
                        if (CheckoutState.getInstance().getCouponDiscount() <= (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits") - CheckoutState.getInstance().getTotalPrice())) {
                            proceedToPayment();
                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {
                            proceedToPayment();
                        } else {
                            DialogHelper.getInstance().showMessageDialog(getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentMode.this, getResources().getString(R.string.POPUP_PAYMENT_ERROR), 2);
                        }
                    } else if (CheckoutState.getInstance().getUseMWallet() && !CheckoutState.getInstance().getUseCredits()) {
                        // With mWallet only, the comparison uses the wallet "amount" minus
                        // getWalletBalance(). For example, a wallet of 200 with 50 already counted
                        // covers up to 150.
                        if (CheckoutState.getInstance().getCouponDiscount() <= (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") - CheckoutState.getInstance().getWalletBalance())) {
                            proceedToPayment();
                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {
                            proceedToPayment();
                        } else {
                            DialogHelper.getInstance().showMessageDialog(getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentMode.this, getResources().getString(R.string.POPUP_PAYMENT_ERROR), 2);
                        }
                    } else if (CheckoutState.getInstance().getUseCredits() && CheckoutState.getInstance().getUseMWallet()) {
                        // With both selected, the combined balances are compared against both used
                        // amounts. For example, (200+100)-(50+30) = 220 allows amounts up to 220.
                        if (CheckoutState.getInstance().getCouponDiscount() <= ((CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") + CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits")) - (CheckoutState.getInstance().getWalletBalance() + CheckoutState.getInstance().getTotalPrice()))) {
                            proceedToPayment();
                        } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {
                            proceedToPayment();
                        } else {
                            DialogHelper.getInstance().showMessageDialog(getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentMode.this, getResources().getString(R.string.POPUP_PAYMENT_ERROR), 2);
                        }
                    } else {
                        // With neither balance selected, it proceeds only if a method is enabled
                        // or the amount is zero.
                        if (CheckoutState.getInstance().getPaymentMethodEnabled()) {
                            proceedToPayment();
                        } else {
                            if (CheckoutState.getInstance().getCouponDiscount() == 0) {
                                proceedToPayment();
                            } else if (CheckoutState.getInstance().getPaymentMethodEnabled()) {

                                proceedToPayment();
                            } else {

                                DialogHelper.getInstance().showMessageDialog(getResources().getString(R.string.PAYMENT_METHOD_ERROR), PaymentMode.this, getResources().getString(R.string.POPUP_PAYMENT_ERROR), 2);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // When credits are in use and cover the blings, the wallet is disabled, unchecked and
            // greyed out. This runs after the earlier wallet checks, so it overrides them.
            if (CheckoutState.getInstance().getUseCredits() && CheckoutState.getInstance().getBlings() <= CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits")) {
                walletView.setEnabled(false);
                CheckoutState.getInstance().setUseMWallet(false);
                walletChecked.setBackgroundResource(R.drawable.checkbox_unchecked);
                walletText.setTextColor(getResources().getColor(R.color.light_gray));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs last, after the continue listener exists, and even if the earlier JSON setup
        // failed.
        populatePaymentMethods();
    }

    @Override
    public void onPaymentError(int i, String s) {
        // The Razorpay error code is not used; only the message reaches handlePaymentFailure.
        handlePaymentFailure(s);
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Razorpay passes only the payment id, so an empty data object is sent with it.
        submitPaymentResult(s,new JSONObject());
    }

    @Override
    public void update(Observable o, Object arg) {
        // Finishes on any notification from either observed singleton, whatever the argument.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the observers stops the singletons from keeping references to this destroyed
        // activity or calling finish() on it.
        UserState.getInstance().deleteObserver(PaymentMode.this);
        EventState.getInstance().deleteObserver(PaymentMode.this);
        super.onDestroy();
    }
}
