/*
 * Builds pieces of the cart and book-now screens: tax rows, the item-count header and click
 * listeners. It also runs checkout and payment confirmation through one shared instance.
 * startCheckout reads CheckoutState and either places the order directly or creates it first and
 * then opens Razorpay or Paytm. Each order request sends CartStore items with quantities from
 * CartManager, and a successful response stores data.order_id in orderId. Later steps read orderId
 * from the same instance: the Razorpay notes, handlePaymentResponse and reportPaymentFailure. The
 * Paytm callback confirms through handlePaymentResponse directly, while Razorpay results are
 * passed on as JSON to this Observable's observers.
 */
package com.rentano.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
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
import com.rentano.android.activities.ApplyCoupon;
import com.rentano.android.activities.PaymentFailed;
import com.rentano.android.activities.PaymentSuccessActivity;
import com.rentano.android.booknow.CartItems;
import com.rentano.android.booknow.PriceSummary;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.fragments.CartFragment;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartUiHelper extends Observable implements PaymentResultListener {

    /**
     * Created on the first getInstance call. The request listeners reach it through getInstance,
     * so they read the orderId and transactionId set on this same object.
     */
    public static CartUiHelper instance = null;
    /**
     * Overwritten by every successful checkout-order response, so it always refers to the most
     * recently created order.
     */
    String orderId;

    /**
     * Compared with "bookNow" in handlePaymentResponse to choose between express and cart purchase
     * tracking and state reset. It must be set with setTransactionId before a confirmation
     * succeeds.
     */
    String transactionId;

    public static CartUiHelper getInstance() {
        if (instance == null) {
            instance = new CartUiHelper();
        }

        return instance;
    }

    /**
     * Clears taxRows and then adds one tax_row for each entry in the "data" array of
     * CheckoutState's cart summary. Each row is titled with the entry's display_name and value
     * followed by "%". Its amount is value percent of a base: PriceSummary.getTax when from is
     * "bookNow", and CheckoutState.getCashback otherwise.
     */
    public void renderTaxRows(final Activity activity, LinearLayout taxRows, String from) {
        try {
            // Needed because bindShowTaxOnClick calls this method on every click; without it the
            // rows would pile up.
            taxRows.removeAllViews();
            JSONObject taxJson = CheckoutState.getInstance().getCartSummary();
            for (int i = 0; i < taxJson.getJSONArray("data").length(); i++) {
                View taxView = activity.getLayoutInflater().inflate(R.layout.tax_row, null, false);
                TextView taxTitle = taxView.findViewById(R.id.taxTitle);
                TextView taxAmount = taxView.findViewById(R.id.taxAmount);
                taxTitle.setText(taxJson.getJSONArray("data").getJSONObject(i).getString("display_name") + " " +
                        taxJson.getJSONArray("data").getJSONObject(i).getString("value") + "%");
                 // Worked case: value 18 with a base of 250 gives 18 * 250 / 100 = 45, shown after
                 // the currency symbol as formatted by formatTwoDecimals.
                 if (from.equals("bookNow")) {
                    double taxVal = taxJson.getJSONArray("data").getJSONObject(i).getDouble("value");
                    double total = PriceSummary.getInstance().getTax();
                    taxAmount.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(taxVal * total / 100.0));
                } else {
                    double taxVal = taxJson.getJSONArray("data").getJSONObject(i).getDouble("value");
                    double total = CheckoutState.getInstance().getCashback();
                    taxAmount.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(taxVal * total / 100.0));
                }

                taxRows.addView(taxView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Publishes the header TextView through the static CartFragment.ticketLabel so other code can
     * refresh the count later. It also hides the notification and blings frames for the cart
     * toolbar. Any failure is swallowed.
     */
    public void setupCartToolbar(View parentView, String requestedFor) {
        try {
            Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar_cart);
            CartFragment.ticketLabel = toolbar.findViewById(R.id.headerTitle);
            FrameLayout notificationLayout = toolbar.findViewById(R.id.notificationLayout);
            notificationLayout.setVisibility(View.GONE);
            FrameLayout blingsLayout = toolbar.findViewById(R.id.blingsFrame);
            blingsLayout.setVisibility(View.GONE);
            updateItemCountText(requestedFor, CartFragment.ticketLabel);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The empty listener makes the layout clickable, so taps on it are consumed and do nothing.
     */
    public void bindNoOpClick(LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Every tap runs the full startCheckout decision using the CheckoutState values at that
     * moment.
     */
    public void bindPaymentClick(LinearLayout payUsingButton, final Activity activity) {
        payUsingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout(payUsingButton, activity);
            }
        });
    }

    /**
     * The pay button's checkout; the cart screen's proceed button calls it after its own checks.
     */
    public void startCheckout(LinearLayout payUsingButton, final Activity activity) {
        try {

            // Only the exact strings "razorpay" and "paytm_wallet" start a gateway. Any other
            // method string does nothing and shows no message.
            if (CheckoutState.getInstance().paymentMethodEnabled) {
                if (CheckoutState.getInstance().getPaymentMethod().equals("razorpay")) {
                    placeRazorpayOrder(activity);
                }
                if (CheckoutState.getInstance().getPaymentMethod().equals("paytm_wallet")) {
                    placePaytmOrder(activity);
                }
            } else {
                // Without a payment method the order can only be placed when nothing is left to pay
                if (CheckoutState.getInstance().couponDiscount == 0.00) {
                    placeOrder(activity);
                } else {
                    // Reached when no payment method is enabled but couponDiscount is not zero.
                    DialogHelper.getInstance().showMessageDialog(activity.getResources().getString(R.string.PAYMENT_METHOD_ERROR), activity, activity.getResources().getString(R.string.POPUP_PAYMENT_ERROR), 2);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the promo card for the checkout and action areas. showPaymentCard only brings the
     * promo card back.
     */
    public void showPaymentSection(LinearLayout checkoutButton, CardView promoLayout, LinearLayout actionLayout) {
        checkoutButton.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        promoLayout.setVisibility(View.GONE);
    }

    /**
     * Paired with bindShowTaxOnClick. Whichever listener was bound last to a view replaces the
     * other.
     */
    public void bindHideOnClick(LinearLayout payUsingButton, final FrameLayout taxFrame) {
        payUsingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxFrame.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Rows are rebuilt on each click, so the amounts reflect CheckoutState and PriceSummary at
     * click time, not at bind time.
     */
    public void bindShowTaxOnClick(LinearLayout payUsingButton, final FrameLayout taxFrame, final Activity activity, final LinearLayout taxBox, final String from) {
        payUsingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxFrame.setVisibility(View.VISIBLE);
                renderTaxRows(activity, taxBox, from);
            }
        });
    }

    /**
     * ApplyCoupon receives couponFor as the "couponFor" extra.
     */
    public void bindApplyCouponClick(TextView applyCouponText, final Activity activity, final String couponFor) {
        applyCouponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ApplyCoupon.class);
                intent.putExtra("couponFor", couponFor);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * With a network connection, it notifies RefreshNotifier listeners. Only the "bookNow" flow
     * also closes the activity. Without a connection it shows a toast instead.
     */
    public void bindContinueClick(TextView continueText, final Activity activity, final String from, final ConnectivityChecker internetChecker) {
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityChecker.isNetworkAvailable(activity)) {
                    RefreshNotifier.getInstance().notifyChanged();
                    if (from.equals("bookNow")) {
                        activity.finish();
                    }
                } else {
                    Toast.makeText(activity, "Check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Counts entries in the item list, not quantities: three entries give "3 Items in Cart"
     * whatever their counts are. Book-now reads CartItems, and every other value of requestedFor
     * reads CartStore.
     */
    public void updateItemCountText(String requestedFor, TextView ticketLabel) {

        ArrayList itemList;
        if (requestedFor.equals("bookNow")) {
            itemList = CartItems.getInstance().getItemList();
        } else {
            itemList = CartStore.getInstance().getItemList();
        }
        if (itemList.size() == 1) {
            ticketLabel.setText("1 Item in Cart");
        } else if (itemList.size() == 0) {
            ticketLabel.setText("No Item in Cart");
        } else {
            ticketLabel.setText(String.valueOf(itemList.size()) + " Items in Cart");
        }
    }

    /**
     * Only the promo card is made visible; checkoutButton and actionLayout keep their current
     * visibility.
     */
    public void showPaymentCard(LinearLayout checkoutButton, CardView promoLayout, LinearLayout actionLayout) {
        promoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the order on the server before Razorpay opens, because openRazorpayCheckout puts the
     * returned order_id into the payment notes. The progress dialog shown here is dismissed by
     * both the response and the error listener.
     */
    public void placeRazorpayOrder(final Activity activity) {

        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", activity);
            JSONObject data = new JSONObject();
            // No gateway transaction exists yet, so the id is empty at this stage.
            data.put("transId", "");
            data.put("couponCode", CheckoutState.getInstance().getCouponCode());
            data.put("isCredits", CheckoutState.getInstance().getUseCredits());
            data.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod());
            data.put("isPaymentMethod", CheckoutState.getInstance().getPaymentMethodEnabled());
            data.put("ismWallet", CheckoutState.getInstance().getUseMWallet());
            JSONArray tournaments = new JSONArray();

            // Becomes true if any item has is_free equal to 1: items with flags 0, 1, 0 send
            // is_free true.
            boolean is_free = false;
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject tournamentObj = (JSONObject) CartStore.getInstance().getItemList().get(i);
                JSONObject tournamentRow = new JSONObject();
                tournamentRow.put("tournamentId", tournamentObj.getString("tid"));
                // getCount inserts 0 for ids that have not been counted yet, so such items are
                // sent with qty 0.
                tournamentRow.put("qty", CartManager.getInstance().getCount(tournamentObj.getString("tid")));
                tournamentRow.put("is_free", tournamentObj.getInt("is_free"));

                tournaments.put(tournamentRow);

                if (tournamentObj.getInt("is_free") == 1) {
                    is_free = true;
                }
            }
            data.put("tournaments", tournaments);
            data.put("is_free", is_free);

            JsonObjectRequest checkoutOrderRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        DialogHelper.getInstance().dismissProgressDialog();
                        // Status 1 stores the order id and opens Razorpay. Any other status shows
                        // the server message in a dialog that also finishes the activity.
                        if (response.getInt("status") == 1) {
                            CartUiHelper.getInstance().setOrderId(response.getJSONObject("data").getString("order_id"));
                            openRazorpayCheckout(activity);
                        } else {
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), activity, "Checkout Error", 2);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // A network or server failure only dismisses the dialog, and the user stays on the
                // screen.
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();

                }
            });

            // Volley policy: 20000 ms timeout, 0 retries and a backoff multiplier of 1.0. The
            // order request is sent once, and a timeout goes to the error listener.
            checkoutOrderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

            VolleySingleton.getInstance(activity).addToRequestQueue(checkoutOrderRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the order without any gateway step. A status of 1 goes straight to
     * PaymentSuccessActivity, then logs analytics, resets ticket state and runs
     * PostPaymentHelper.process.
     */
    public void placeOrder(final Activity activity) {

        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", activity);
            JSONObject data = new JSONObject();
            data.put("transId", "");
            data.put("couponCode", CheckoutState.getInstance().getCouponCode());
            data.put("isCredits", CheckoutState.getInstance().getUseCredits());
            data.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod());
            data.put("isPaymentMethod", CheckoutState.getInstance().getPaymentMethodEnabled());
            data.put("ismWallet", CheckoutState.getInstance().getUseMWallet());
            JSONArray tournaments = new JSONArray();

            boolean is_free = false;
            // Overwritten on each pass, so it ends as the type of the last item: types "a" then
            // "b" leave "b".
            String ticketType = "";
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject tournamentObj = (JSONObject) CartStore.getInstance().getItemList().get(i);
                JSONObject tournamentRow = new JSONObject();
                tournamentRow.put("tournamentId", tournamentObj.getString("tid"));
                tournamentRow.put("qty", CartManager.getInstance().getCount(tournamentObj.getString("tid")));
                tournamentRow.put("is_free", tournamentObj.getInt("is_free"));
                ticketType = tournamentObj.getString("type");
                tournaments.put(tournamentRow);

                if (tournamentObj.getInt("is_free") == 1) {
                    is_free = true;
                }
            }
            data.put("tournaments", tournaments);
            data.put("is_free", is_free);
            final String finalTicketType = ticketType;
            JsonObjectRequest checkoutOrderRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            CartUiHelper.getInstance().setOrderId(response.getJSONObject("data").getString("order_id"));
                            Intent intent = new Intent(activity, PaymentSuccessActivity.class);
                            intent.putExtra("cartId", response.getJSONObject("data").getString("order_id"));
                            activity.startActivity(intent);
                            // The last item's type is lowercased before comparison. A match logs
                            // the same named event to four analytics services. Any other type
                            // records the purchase through RentanoUtils under the order id.
                            if (finalTicketType.toLowerCase().equals("t006")) {
                                com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push("Ticket_Purchased_Blings");
                                FirebaseAnalytics.getInstance(activity).logEvent("Ticket_Purchased_Blings", null);
                                AppEventsLogger.newLogger(activity).logEvent("Ticket_Purchased_Blings");
                                AnalyticsTracker.create(activity, ApiUrls.organicLabel).logEvent("Ticket_Purchased_Blings", ApiUrls.hostEventsUrl);
                            } else {
                                RentanoUtils.trackPurchase(response.getJSONObject("data").getString("order_id"), activity);
                                RentanoUtils.logPurchaseFacebook(response.getJSONObject("data").getString("order_id"), activity);
                            }
                            RentanoUtils.resetTicketState();
                            PostPaymentHelper.process(activity);

                        } else {
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), activity, "Checkout Error", 2);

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

            checkoutOrderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

            VolleySingleton.getInstance(activity).addToRequestQueue(checkoutOrderRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as placeRazorpayOrder plus cust_id. On status 1 it hands the returned order_id
     * and checksum_hash to startPaytmTransaction.
     */
    public void placePaytmOrder(final Activity activity) {

        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", activity);
            JSONObject data = new JSONObject();
            data.put("transId", "");
            data.put("couponCode", CheckoutState.getInstance().getCouponCode());
            data.put("isCredits", CheckoutState.getInstance().getUseCredits());
            data.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod());
            data.put("isPaymentMethod", CheckoutState.getInstance().getPaymentMethodEnabled());
            data.put("ismWallet", CheckoutState.getInstance().getUseMWallet());
            // Comes from the stored customer profile. If user_profile or mobile_number is missing,
            // this throws before any request is queued and lands in the outer catch.
            data.put("cust_id", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            JSONArray tournaments = new JSONArray();

            boolean is_free = false;
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject tournamentObj = (JSONObject) CartStore.getInstance().getItemList().get(i);
                JSONObject tournamentRow = new JSONObject();
                tournamentRow.put("tournamentId", tournamentObj.getString("tid"));
                tournamentRow.put("qty", CartManager.getInstance().getCount(tournamentObj.getString("tid")));
                tournamentRow.put("is_free", tournamentObj.getInt("is_free"));

                tournaments.put(tournamentRow);

                if (tournamentObj.getInt("is_free") == 1) {
                    is_free = true;
                }
            }
            data.put("tournaments", tournaments);
            data.put("is_free", is_free);

            JsonObjectRequest checkoutOrderRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            CartUiHelper.getInstance().setOrderId(response.getJSONObject("data").getString("order_id"));
                            startPaytmTransaction(response.getJSONObject("data").getString("order_id"), response.getJSONObject("data").getString("checksum_hash"), activity);
                        } else {
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), activity, "Checkout Error", 2);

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

            checkoutOrderRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

            VolleySingleton.getInstance(activity).addToRequestQueue(checkoutOrderRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Paytm order parameters and starts the production payment flow. The same orderId
     * is used in CALLBACK_URL and ORDER_ID. The Paytm callbacks, not this method, decide what
     * happens next.
     */
    public void startPaytmTransaction(final String orderId, String checksumHash, final Activity activity) {

        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();


        try {
            paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
            paramMap.put("CHECKSUMHASH", checksumHash);
            // The same mobile number is sent as cust_id in placePaytmOrder's checkout request.
            paramMap.put("CUST_ID", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            paramMap.put("INDUSTRY_TYPE_ID", "Retail108");
            paramMap.put("MID", "YOUR_PAYTM_MERCHANT_ID");
            paramMap.put("WEBSITE", "APPPROD");
            paramMap.put("ORDER_ID", orderId);
            paramMap.put("CHANNEL_ID", "WAP");
            // The charged amount is CheckoutState's getCouponDiscount as formatted by
            // formatTwoDecimals. This is the same source openRazorpayCheckout uses.
            paramMap.put("TXN_AMOUNT", String.valueOf(RentanoUtils.formatTwoDecimals(CheckoutState.getInstance().getCouponDiscount())));


            PaytmOrder Order = new PaytmOrder(paramMap);
            Service.initialize(Order, null);
            Service.startPaymentTransaction(activity, true, true, new PaytmPaymentTransactionCallback() {

                // This callback, networkNotAvailable, onErrorLoadingWebPage and
                // clientAuthenticationFailed have empty bodies, so the user sees no message for
                // those cases.
                @Override
                public void someUIErrorOccurred(String s) {
                }

                // Every Bundle entry is copied into metaData through JSONObject.wrap, so all
                // fields Paytm returned reach the server. An entry that fails to convert is
                // skipped while the rest continue. TXNID becomes the payment id, and the server
                // decides the outcome in handlePaymentResponse.
                @Override
                public void onTransactionResponse(Bundle bundle) {

                    JSONObject metaData = new JSONObject();
                    Log.d("LOG", "Payment Transaction is successful " + bundle);

                    for (String key : bundle.keySet()) {
                        try {
                            metaData.put(key, JSONObject.wrap(bundle.get(key)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        CartUiHelper.getInstance().handlePaymentResponse(bundle.getString("TXNID"), metaData, activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void networkNotAvailable() {


                }

                @Override
                public void onErrorLoadingWebPage(int i, String s, String s1) {

                }

                @Override
                public void clientAuthenticationFailed(String s) {

                }

                // Only a toast is shown; the server is not told about the cancellation here.
                @Override
                public void onBackPressedCancelTransaction() {
                    Toast.makeText(activity, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
                }

                // Logs and shows a toast without calling reportPaymentFailure.
                @Override
                public void onTransactionCancel(String s, Bundle bundle) {
                    Log.d("LOG", "Payment Transaction Failed " + s);
                    Toast.makeText(activity, "Payment Transaction Failed ", Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to confirm a gateway payment for the current orderId. Status 1 opens
     * PaymentSuccessActivity and runs PostPaymentHelper.process, then tracks and resets state
     * depending on transactionId. Any other status opens PaymentFailed with the server message.
     */
    public void handlePaymentResponse(String paymentId, JSONObject metaData, final Activity activity) {
        try {
            DialogHelper.getInstance().showProgressDialog("", activity);
            JSONObject request = new JSONObject();
            request.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod());
            request.put("payment_id", paymentId);
            // Read from the singleton, so this must run after the checkout response stored the
            // order and before another checkout overwrites it.
            request.put("order_id", CartUiHelper.getInstance().getOrderId());
            request.put("data", metaData);
            // Computed over the JSON text of the four fields above and stored beside them, so the
            // hash never covers itself. Any field added after this line would not be covered.
            String hash = RentanoUtils.md5Hex(new ByteArrayInputStream(request.toString().getBytes(StandardCharsets.UTF_8)));
            request.put("hash", hash);
            ApiJsonRequest paymentStatusRequest = new ApiJsonRequest(ApiUrls.paymentSuccessUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            Intent intent = new Intent(activity, PaymentSuccessActivity.class);
                            intent.putExtra("cartId", CartUiHelper.getInstance().getOrderId());
                            activity.startActivity(intent);
                            PostPaymentHelper.process(activity);
                            // "bookNow" selects express tracking and the book-now reset. Any other
                            // non-null value selects cart tracking, the Facebook purchase log and
                            // the ticket reset.
                            if (CartUiHelper.instance.getTransactionId().equals("bookNow")) {
                                RentanoUtils.trackExpressPurchase(CartUiHelper.getInstance().getOrderId(), activity);
                                RentanoUtils.resetBookNowState();
                            } else {
                                RentanoUtils.trackPurchase(CartUiHelper.getInstance().getOrderId(), activity);
                                RentanoUtils.logPurchaseFacebook(CartUiHelper.getInstance().getOrderId(), activity);
                                RentanoUtils.resetTicketState();
                            }

                        } else {
                            Intent intent = new Intent(activity, PaymentFailed.class);
                            intent.putExtra("paymentErrorMessage", response.getString("message"));
                            activity.startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                // The gateway step has already finished here, so a network failure shows a dialog
                // pointing the user to their orders instead of the PaymentFailed screen.
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    DialogHelper.getInstance().showMessageDialog("We could not confirm your order right now. Please check your orders shortly or contact support.", activity, "Order Confirmation", 2);
                }
            });

            VolleySingleton.getInstance(activity).addToRequestQueue(paymentStatusRequest);

        } catch (final Exception ex) {
            DialogHelper.getInstance().dismissProgressDialog();
            Toast.makeText(activity, "Payment received but could not be verified. Please contact support with payment id " + paymentId, Toast.LENGTH_LONG).show();
        }
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    /**
     * Opens Razorpay for the current orderId. It prefills the email and contact from the stored
     * profile and records the order id as merchant_order_id in the notes. The caller must already
     * have stored the order id, because the notes read the field directly.
     */
    public void openRazorpayCheckout(Activity activity) {
        final Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.rentano_logo);
        JSONObject options = null;
        try {
            options = new JSONObject();
            options.put("name", "Example Store");
            options.put("currency", "INR");
            JSONObject prefill = new JSONObject();
            prefill.put("email", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("email"));
            prefill.put("contact", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            options.put("prefill", prefill);
            JSONObject notes = new JSONObject();
            notes.put("merchant_order_id", orderId);
            options.put("notes", notes);


            // Razorpay expects subunits: 149.5 is formatted to two decimals, parsed back to a
            // double, multiplied to 14950.0 and rounded to 14950. Rounding keeps a product such as
            // 14949.999 from being cut down to 14949 by the cast. The formatted text must parse
            // with Double.parseDouble.
            options.put("amount", (int) Math.round(
                    (Double.parseDouble(RentanoUtils.formatTwoDecimals(CheckoutState.getInstance().getCouponDiscount())) * 100.0) //pass amount in currency subunits
            ));
            checkout.open(activity, options);
            checkout.setFullScreenDisable(true);

        } catch (Exception e) {
            Log.e("Error", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Razorpay's success callback. It wraps the payment id in a JSON object with status 1 and an
     * empty data object. setChanged is required first, because Observable.notifyObservers does
     * nothing otherwise.
     */
    @Override
    public void onPaymentSuccess(String s) {
        try {
            JSONObject metaData = new JSONObject();
            metaData.put("status", 1);
            metaData.put("paymentId", s);
            metaData.put("data", new JSONObject());
            this.setChanged();
            this.notifyObservers(metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as a success but with status 0. paymentId carries the error description s, and
     * the numeric code i is not forwarded to observers.
     */
    @Override
    public void onPaymentError(int i, String s) {
        try {
            JSONObject metaData = new JSONObject();
            metaData.put("status", 0);
            metaData.put("paymentId", s);
            metaData.put("data", new JSONObject());
            this.setChanged();
            this.notifyObservers(metaData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server that payment failed for the current orderId, sending an empty payment_id.
     * Every outcome, including a network error, ends on the PaymentFailed screen.
     */
    public void reportPaymentFailure(final Activity activity) {
        try {
            DialogHelper.getInstance().showProgressDialog("", activity);
            JSONObject request = new JSONObject();
            request.put("payment_id", "");
            request.put("order_id", CartUiHelper.getInstance().getOrderId());
            ApiJsonRequest paymentStatusRequest = new ApiJsonRequest(ApiUrls.paymentFailedUrl, request, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Done in both listeners, so the next startCheckout takes the branch
                        // without a payment method until something enables it again.
                        CheckoutState.getInstance().setPaymentMethodEnabled(false);
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Both status branches open PaymentFailed with the server message; the
                        // status only decides which branch runs.
                        if (response.getInt("status") == 1) {
                            Intent intent = new Intent(activity, PaymentFailed.class);
                            intent.putExtra("paymentErrorMessage", response.getString("message"));
                            activity.startActivity(intent);

                        } else {
                            Intent intent = new Intent(activity, PaymentFailed.class);
                            intent.putExtra("paymentErrorMessage", response.getString("message"));
                            activity.startActivity(intent);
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
                    Intent intent = new Intent(activity, PaymentFailed.class);
                    intent.putExtra("paymentErrorMessage", "Payment failed.");
                    activity.startActivity(intent);
                }
            });

            VolleySingleton.getInstance(activity).addToRequestQueue(paymentStatusRequest);

        } catch (final Exception ex) {

        }
    }
}
