/*
 * Turns the shared cart and checkout choices into a server order and then hands off to a payment
 * gateway. startPayment picks the route. With a payment method enabled, it posts the order and
 * opens Razorpay or Paytm from the response. Otherwise a zero total posts a credits-only order
 * that goes straight to the success screen. Each order request is built from CheckoutState,
 * CartItems and TicketCounter and sent once through the shared Volley queue. On success the
 * returned order id is stored in PaymentHandler before any gateway opens, and gateway results are
 * passed to PaymentHandler for verification.
 */
package com.rentano.android.booknow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.activities.PaymentSuccessActivity;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.payment.PaymentHandler;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager extends Observable {
    public static PaymentManager instance = null;

    public static PaymentManager getInstance() {
        if(instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }


    /**
     * Any exception raised while routing is printed and dropped, leaving the user with no dialog.
     */
    public void startPayment(Activity activity) {
        try{
            if(CheckoutState.getInstance().getPaymentMethodEnabled()) {

                // Methods are matched by exact string. An enabled method that matches neither
                // value, such as CheckoutState's initial empty string, starts nothing and shows
                // nothing.
                if (CheckoutState.getInstance().getPaymentMethod().equals("razorpay")) {
                    placeRazorpayOrder(activity);
                }

                if (CheckoutState.getInstance().getPaymentMethod().equals("paytm_wallet")) {
                    placePaytmOrder(activity);
                }


            }else {
                // getTotal's value is compared exactly with 0.0. Any other total, when no payment
                // method is enabled, gets the error dialog instead of an order.
                if(PriceSummary.getInstance().getTotal()==0.0){
                    placeCreditsOrder(activity);
                }else{
                    DialogHelper.getInstance().showMessageDialog(activity.getResources().getString(R.string.PAYMENT_METHOD_ERROR),activity,activity.getResources().getString(R.string.POPUP_PAYMENT_ERROR), 2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from placeRazorpayOrder once the server has returned an order id. That id is sent
     * both as the description and as merchant_order_id in notes, so it travels with the payment.
     * Errors only reach the log, so a failure here leaves the user on the screen with no checkout.
     */
    public void openRazorpayCheckout(String transactionId, final Activity activity) {
        final Checkout co = new Checkout();
        co.setImage(R.drawable.rentano_logo);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Merchant");
            options.put("description", transactionId);
            options.put("currency", "INR");
            // Prefill values come from the stored customer profile. If user_profile, email or
            // mobile_number is missing, getJSONObject or getString throws and the checkout is not
            // opened.
            JSONObject prefill = new JSONObject();
            // set customer email
            prefill.put("email", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("email"));
            // set customer mobile number
            prefill.put("contact", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            options.put("prefill", prefill);
            JSONObject notes = new JSONObject();
            notes.put("merchant_order_id", transactionId);
            options.put("notes", notes);
            // The amount goes to Razorpay as an integer count of the smallest currency unit. The
            // total is formatted to two decimals, parsed back, multiplied by 100 and rounded. For
            // 149.99 the product can land just below 14999; Math.round still yields 14999, where a
            // plain int cast could give 14998.
            double total = Double.parseDouble(RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal()));
            options.put("amount", (int)Math.round(total*100));
            // open launches the checkout over the given activity. Its outcome comes back through
            // that activity's PaymentResultListener methods, as implemented in BookNow.
            co.open(activity, options);
            co.setFullScreenDisable(true);
        } catch (Exception e) {
            Log.e("Error", "Error in starting Razorpay Checkout", e);
        }
    }


    /**
     * Called from placePaytmOrder with the server's order id and checksum, against the production
     * service. The checksum is passed through unchanged, so the fields sent here must agree with
     * those the server used when it produced it.
     */
    public void openPaytmCheckout( String transactionId, String hashChecksum, final Activity activity) {
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> bodyParams = new HashMap<String, String>();

        try {
            bodyParams.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID="+transactionId);
            bodyParams.put("CHECKSUMHASH", hashChecksum);
            bodyParams.put("CUST_ID", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            bodyParams.put("INDUSTRY_TYPE_ID","Retail108");
            bodyParams.put("MID", "YOUR_PAYTM_MERCHANT_ID");
            bodyParams.put("WEBSITE", "APPPROD");
            bodyParams.put("ORDER_ID", transactionId);

            bodyParams.put("CHANNEL_ID", "WAP");
            // Unlike the Razorpay amount, TXN_AMOUNT is sent as the two-decimal string form of the
            // total, not as a count of smallest units.
            bodyParams.put("TXN_AMOUNT",String.valueOf(RentanoUtils.formatTwoDecimals(PriceSummary.getInstance().getTotal())));

            PaytmOrder Order = new PaytmOrder(bodyParams);

            // initialize binds the order to the service and must run before
            // startPaymentTransaction.
            Service.initialize(Order, null);
            Service.startPaymentTransaction(activity, true, true, new PaytmPaymentTransactionCallback() {
                @Override
                public void onTransactionResponse(Bundle bundle) {
                    Log.d("LOG", "Payment Transaction is successful "+bundle);
                    JSONObject resultObj = new JSONObject();
                    Log.d("LOG", "Payment Transaction is successful " + bundle);
                    // Each bundle entry is copied into resultObj with JSONObject.wrap, so the
                    // whole gateway response travels with the verification call. A key that fails
                    // to convert is skipped, and the rest still go through.
                    for(String s: bundle.keySet()) {
                        try {
                            resultObj.put(s, JSONObject.wrap(bundle.get(s)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try{
                        // TXNID from the bundle is the payment reference. If it is absent,
                        // getString returns null and PaymentHandler receives null.
                        PaymentHandler.getInstance().verifyPayment(bundle.getString("TXNID") , resultObj , activity);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void networkNotAvailable() {
                }

                @Override
                public void onErrorLoadingWebPage(int iniErrorCode,
                                                  String inErrorMessage, String inFailingUrl) {
                    // Page-load, authentication and UI errors are only logged; these three
                    // callbacks show the user no message.
                    Log.d("ErrorLoadingPage: ", inErrorMessage+ " Failing url: "+ inFailingUrl);
                }

                @Override
                public void clientAuthenticationFailed(String inErrorMessage) {
                    Log.d("AuthenticationFailed", inErrorMessage);
                }

                @Override
                public void someUIErrorOccurred(String inErrorMessage) {
                    Log.d("UIErrorOccurred", inErrorMessage);
                }

                @Override
                public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                    // Only a toast is shown; PaymentHandler is not called on cancellation or back
                    // press.
                    Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                    Toast.makeText(activity, "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onBackPressedCancelTransaction() {
                    Toast.makeText(activity, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when no payment method is enabled and the total is zero, so transId and paymentMethod
     * are sent empty. On status 1 the returned order id becomes the cart id for
     * PaymentSuccessActivity, analytics fire, PostPaymentHelper runs and the book-now state is
     * reset. Any other status shows the server message and finishes the activity.
     */
    public void placeCreditsOrder(final Activity activity) {
        try {
            // The progress dialog opened here is closed in both the response listener and the
            // error listener.
            DialogHelper.getInstance().showProgressDialog("Please wait...", activity);

            JSONObject params = new JSONObject();
            params.put("transId", "");
            params.put("couponCode",CheckoutState.getInstance().getCouponCode());
            params.put("isCredits", CheckoutState.getInstance().getUseCredits());
            params.put("paymentMethod", "" );
            params.put("isPaymentMethod", CheckoutState.getInstance().getPaymentMethodEnabled());
            params.put("ismWallet", CheckoutState.getInstance().getUseMWallet());

            JSONObject cartObj;
            JSONArray list = new JSONArray();
            JSONObject tournamentObj = null;
            String type = "";
            boolean show_express_prompt = false;
            // getItemList builds a fresh copy on each call, so the loop relies on CartItems not
            // changing while it runs to keep index i and the size in step. Each entry needs tid,
            // is_free and type, or getString or getInt throws and no request is sent.
            for(int i=0; i<CartItems.getInstance().getItemList().size(); i++) {
                cartObj = CartItems.getInstance().getItemList().get(i);
                tournamentObj = new JSONObject();
                tournamentObj.put("tournamentId", cartObj.getString("tid"));
                // qty is the TicketCounter count for the same tid; getCount records and returns 0
                // for a tid it has not seen.
                tournamentObj.put("qty", TicketCounter.getInstance().getCount(cartObj.getString("tid")));
                tournamentObj.put("is_free",cartObj.getInt("is_free"));
                list.put(tournamentObj);
                // type is overwritten on each pass, so finalType holds the type of whichever entry
                // came last in the map's iteration order.
                type = cartObj.getString("type");
                if(cartObj.getInt("is_free") == 1){
                    show_express_prompt =true;
                }
            }

            // is_free is true when at least one entry has is_free equal to 1. A cart with entries
            // 0 and 1 gives true; an empty cart gives false.
            params.put("is_free",show_express_prompt);
            params.put("tournaments", list);

            Log.e("credits" , "**************************"+params.toString());
            final String finalType = type;
            JsonObjectRequest jsObjRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject res) {
                    try {

                        DialogHelper.getInstance().dismissProgressDialog();
                        if(res.getInt("status") == 1){
                            PaymentHandler.getInstance().setOrderId(res.getJSONObject("data").getString("order_id"));
                            // This request is sent only when no payment method is enabled, so the
                            // check holds unless CheckoutState changed while the request was in
                            // flight.
                            if(!CheckoutState.getInstance().getPaymentMethodEnabled()) {
                                Intent intent = new Intent(activity , PaymentSuccessActivity.class);
                                intent.putExtra("cartId" , res.getJSONObject("data").getString("order_id"));
                                activity.startActivity(intent);
                                // Only the type checked here logs the purchase to the analytics
                                // loggers below; every other type goes through
                                // trackExpressPurchase with the order id.
                                if(finalType.toLowerCase().equals("t006")){
                                    com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push("Ticket_Purchased_Blings");
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                                    mFirebaseAnalytics.logEvent("Ticket_Purchased_Blings", null);
                                    AppEventsLogger.newLogger(activity).logEvent("Ticket_Purchased_Blings");

                                    AnalyticsTracker.getInstance(activity, ApiUrls.organicLabel).trackEvent("Ticket_Purchased_Blings_Express" , ApiUrls.hostEventsUrl);
                                }else{
                                    RentanoUtils.trackExpressPurchase(res.getJSONObject("data").getString("order_id") , activity);
                                }
                                PostPaymentHelper.process(activity);
                                RentanoUtils.resetBookNowState();
                            }
                        }else{
                            // A status other than 1 shows the server's message under a Checkout
                            // Error title and finishes the activity.
                            DialogHelper.getInstance().showMessageDialogAndFinish(res.getString("message"),activity,"Checkout Error", 2);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only hides the progress dialog, with no message to the
                    // user.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });

            // Sets a 20 second timeout with zero retries, so a slow order request is sent once and
            // not resent automatically. This keeps a timeout from posting the same order twice.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            VolleySingleton.getInstance(activity).addToRequestQueue (jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as placeCreditsOrder, plus the chosen payment method and cust_id.
     * cust_id is the profile mobile number, which openPaytmCheckout also sends as CUST_ID. On
     * status 1 the order id and the server's checksum_hash feed openPaytmCheckout.
     */
    public void placePaytmOrder(final Activity activity) {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", activity);

            JSONObject params = new JSONObject();
            params.put("transId", "");
            params.put("couponCode",CheckoutState.getInstance().getCouponCode());
            params.put("isCredits", CheckoutState.getInstance().getUseCredits());
            params.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod() );
            params.put("isPaymentMethod", CheckoutState.getInstance().getPaymentMethodEnabled());
            params.put("ismWallet", CheckoutState.getInstance().getUseMWallet());
            params.put("cust_id", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));

            JSONObject cartObj;  JSONArray list = new JSONArray();
            JSONObject tournamentObj;
            boolean show_express_prompt = false;
            for(int i=0; i<CartItems.getInstance().getItemList().size(); i++) {
                cartObj = CartItems.getInstance().getItemList().get(i);
                tournamentObj = new JSONObject();
                tournamentObj.put("tournamentId", cartObj.getString("tid"));
                tournamentObj.put("qty", TicketCounter.getInstance().getCount(cartObj.getString("tid")));
                tournamentObj.put("is_free",cartObj.getInt("is_free"));
                list.put(tournamentObj);
                if(cartObj.getInt("is_free") == 1){
                    show_express_prompt =true;
                }
            }

            params.put("is_free",show_express_prompt);
            params.put("tournaments", list);

            Log.e("credits" , "**************************"+params.toString());

            JsonObjectRequest jsObjRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject res) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if(res.getInt("status") == 1){
                            PaymentHandler.getInstance().setOrderId(res.getJSONObject("data").getString("order_id"));

                            // The order id is stored first. The gateway opens only while a payment
                            // method is still enabled.
                            if(CheckoutState.getInstance().getPaymentMethodEnabled()) {
                                openPaytmCheckout(res.getJSONObject("data").getString("order_id"), res.getJSONObject("data").getString("checksum_hash"), activity);
                            }

                        }else{
                            DialogHelper .getInstance().showMessageDialogAndFinish(res.getString("message"),activity,"Checkout Error", 2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });

            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            VolleySingleton.getInstance(activity).addToRequestQueue (jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same order request as placePaytmOrder but without cust_id. On status 1 the order
     * id is stored and passed to openRazorpayCheckout, which reads the amount from PriceSummary
     * again rather than from the response.
     */
    public void placeRazorpayOrder(final Activity activity) {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", activity);

            JSONObject params = new JSONObject();
            params.put("transId", "");
            params.put("couponCode",CheckoutState.getInstance().getCouponCode());
            params.put("isCredits", CheckoutState.getInstance().getUseCredits());
            params.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod() );
            params.put("isPaymentMethod", CheckoutState.getInstance().getPaymentMethodEnabled());
            params.put("ismWallet", CheckoutState.getInstance().getUseMWallet());

            JSONObject cartObj;  JSONArray list = new JSONArray();
            JSONObject tournamentObj;
            boolean show_express_prompt = false;
            for(int i=0; i<CartItems.getInstance().getItemList().size(); i++) {
                cartObj = CartItems.getInstance().getItemList().get(i);
                tournamentObj = new JSONObject();
                tournamentObj.put("tournamentId", cartObj.getString("tid"));
                tournamentObj.put("qty", TicketCounter.getInstance().getCount(cartObj.getString("tid")));
                tournamentObj.put("is_free",cartObj.getInt("is_free"));
                list.put(tournamentObj);
                if(cartObj.getInt("is_free") == 1){
                    show_express_prompt =true;
                }
            }

            params.put("is_free",show_express_prompt);
            params.put("tournaments", list);

            Log.e("credits" , "**************************"+params.toString());
            JsonObjectRequest jsObjRequest = new ApiJsonRequest(ApiUrls.checkoutOrderUrl, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject res) {
                    try {

                        DialogHelper.getInstance().dismissProgressDialog();

                        if(res.getInt("status") == 1){
                            PaymentHandler.getInstance().setOrderId(res.getJSONObject("data").getString("order_id"));
                            openRazorpayCheckout(res.getJSONObject("data").getString("order_id"), activity);
                        }else{
                            DialogHelper.getInstance().showMessageDialogAndFinish(res.getString("message"),activity,"Checkout Error", 2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });

            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            VolleySingleton.getInstance(activity).addToRequestQueue (jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
