/*
 * Runs the payment step of a Blings purchase: it shows the subtotal with tax added, lists the
 * enabled payment options passed in by the caller, opens the chosen payment library, and reports
 * the outcome to the server. onCreate reads the amount and option list, fetches tax lines to
 * compute the payable total, and draws one tappable row per enabled option. Tapping a row stores
 * the option key in CheckoutState, asks the server for an order, and then hands that order to
 * Razorpay or Paytm. The library's result flows to submitPaymentResult or reportPaymentFailure,
 * whose server reply picks the success or failure dialog. Fields such as serverOrderId,
 * payableTotal and paymentGatewayName carry state between these asynchronous steps, so the calls
 * must happen in that order.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.UserState;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddBlingsPaymentMethod extends Activity implements PaymentResultListener,Observer{

    ImageView closePhoneErrorButton,walletCheckedIcon;
    RelativeLayout phoneErrorLayout;
    TextView subtotalAmountText,walletBalanceText,lowWalletBalanceText,paymentWithCardText,taxText,walletText,taxAmountText,totalPaymentAmountText;
    ScrollView buyBlingsScroll;
    /**
     * Last successful tax response; drawTaxRows reads its "data" array to list each tax line.
     */
    JSONObject taxDetails;
    LinearLayout continuePurchaseButton,taxRowContainer,taxBreakupLayout,noNetworkLayout,
            netBankingHeader,cardHeader,netBankingContainer,cardContainer,walletContainer,
            closeTaxButton,walletHeader,emptyTaxView;
    /**
     * amount is the untaxed subtotal from the intent extras; taxPercent is the sum of all tax line
     * values; payableTotal is the tax-inclusive total that both payment libraries charge.
     */
    Double amount,payableTotal,taxPercent;
    Context activityContext;
    TextView errorText;
    FrameLayout taxDetailPopup;
    Dialog taxDialog;
    CardView paymentContainer;
    JSONObject paymentMethods;
    /**
     * serverOrderId comes from the order request and is echoed back when confirming;
     * razorpayOrderId is the copy used when reporting a failure; paymentGatewayName labels
     * analytics events.
     */
    String serverOrderId,razorpayOrderId,paymentGatewayName;

    TextView payAmountText,taxLabelText;


    /**
     * Shows a modal result dialog; resultType 1 means success and any other value means failure,
     * which picks the title color, the icon and what OK does.
     */
    private void showResultDialog(final String message, final AddBlingsPaymentMethod activity, String title, final int resultType)
    {
        View layout = LayoutInflater.from(this).inflate(R.layout.blings_success_failed_dialog, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Makes the activity window behind the dialog ignore touches while the result is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        TextView messageView = (TextView) dialog.findViewById(R.id.popupMessageText);

        TextView cancelButton = (TextView) dialog.findViewById(R.id.popupCancel);

        ImageView closeImage = (ImageView) dialog.findViewById(R.id.img_verified);
        cancelButton.setVisibility(View.GONE);
        messageView.setText(message);

        TextView titleText = (TextView) layout.findViewById(R.id.popupTittle);
        titleText.setText(title);
        if(resultType==1) {
            titleText.setTextColor(Color.parseColor("#16d358"));
            closeImage.setBackgroundResource(R.drawable.icon_done_global);
        }
        else
        {
            titleText.setTextColor(Color.parseColor("#ff8585"));
            closeImage.setBackgroundResource(R.drawable.icon_failed_global);
        }

        TextView dialogButton = (TextView) dialog.findViewById(R.id.popupOk);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the success path clears the touch block and sends a refresh through
                // UserState; both paths finish the activity with the same slide-out animation.
                if(resultType==1) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    dialog.dismiss();
                    activity.finish();
                    UserState.getInstance().notifyRefresh();
                    activity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
                else {
                    dialog.dismiss();
                    activity.finish();
                    activity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consuming the release of the back key keeps the dialog open even though it is
                // cancelable, so OK is the only way out; outside touches are disabled as well.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true","************************");


                    return true;
                }
                Log.e("dialog false","************************");
                return false;
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Rebuilds the tax breakdown popup from taxDetails: one row per entry in "data", titled with
     * its display name and percent, with the amount computed from the subtotal.
     */
    private void drawTaxRows()
    {
        try {
            // Clearing first stops rows from piling up each time the breakdown is opened.
            taxRowContainer.removeAllViews();
            Log.e("drawTax", "*******************" + taxDetails.toString());
            for (int i = 0; i < taxDetails.getJSONArray("data").length(); i++) {
                View row = getLayoutInflater().inflate(R.layout.tax_row, null, false);
                TextView taxTitle = (TextView) row.findViewById(R.id.taxTitle);
                TextView taxAmount = (TextView) row.findViewById(R.id.taxAmount);
                taxTitle.setText(taxDetails.getJSONArray("data").getJSONObject(i).getString("display_name") + " " + taxDetails.getJSONArray("data").getJSONObject(i).getString("value") + "%");
                double taxValuePercentage = taxDetails.getJSONArray("data").getJSONObject(i).getDouble("value");
                // Each line is the subtotal times its own rate, e.g. amount 500 and value 9 shows
                // 45.00 after the currency symbol.
                taxAmount.setText(RentanoUtils.getCurrencySymbol()+ RentanoUtils.formatTwoDecimals(amount * taxValuePercentage /100));
                taxRowContainer.addView(row);

            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Derives the tax and grand total from amount and taxPercent, e.g. 500 at 18 gives tax 90.00
     * and total 590.00; the label reads "(18.0%)" because a Double is concatenated.
     */
    private void updateTaxTotals()
    {
        taxLabelText.setText(getResources().getString(R.string.TAX)+" ("+taxPercent+"%)");
        double totalAmountForMember = amount + (amount*taxPercent/100);
        taxAmountText.setText(RentanoUtils.getCurrencySymbol()+RentanoUtils.formatTwoDecimals(amount * taxPercent /100));
        totalPaymentAmountText.setText(RentanoUtils.getCurrencySymbol()+ RentanoUtils.formatTwoDecimals(totalAmountForMember));
        // payableTotal is parsed back from the displayed text with the currency symbol removed, so
        // the charged amount equals the shown two-decimal total, e.g. 590.00 becomes 590.0.
        payableTotal = Double.parseDouble(totalPaymentAmountText.getText().toString().replace(RentanoUtils.getCurrencySymbol(),""));
    }

    /**
     * Requests the tax lines, shows a progress dialog until the reply, and on status 1 sums their
     * rates and refreshes the totals; any other status or a network error leaves taxPercent and
     * payableTotal unchanged.
     */
    public void fetchTaxDetails()
    {
        try{

            DialogHelper.getInstance().showProgressDialog(getString(R.string.PLEASE_WAIT),this);
            ApiJsonRequest fetchCartDetail = new ApiJsonRequest(ApiUrls.cartInfoUrl, null, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Tax response","********************"+response.toString());
                        if(response.getInt("status")==1)
                        {
                            // Reset before summing so the total is rebuilt rather than added to;
                            // two lines of 9 give 18.0.
                            taxPercent = 0.0;
                            for(int i=0;i<response.getJSONArray("data").length();i++){
                                 taxPercent+= response.getJSONArray("data").getJSONObject(i).getDouble("value");
                            }
                            taxDetails = response;
                            updateTaxTotals();

                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(fetchCartDetail);
            // Recorded as soon as the request is queued, before any reply has arrived.
            EventState.getInstance().setData("getTaxDetails");
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Chooses the payment library from the option key stored in CheckoutState; keys other than the
     * two handled show the error banner instead of starting a payment.
     */
    public void startPaymentByGateway(String checksumHash)
    {
        // serverOrderId must already be set by createPaymentOrder; the checksum is only used by
        // the Paytm path.
        if(CheckoutState.getInstance().getPaymentMethod().equals("razorpay")) {
            openRazorpayCheckout(serverOrderId);
            paymentGatewayName = "Razorpay";
        }
        else if(CheckoutState.getInstance().getPaymentMethod().equals("paytm_wallet"))
        {
            startPaytmTransaction(serverOrderId,checksumHash);
            paymentGatewayName = "Paytm";
        }
        else
        {
            phoneErrorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.PAYMENT_METHOD_ERROR));
        }
    }

    /**
     * Starts a Paytm transaction for the given order with the tax-inclusive payableTotal and the
     * server-supplied checksum, then forwards any transaction response to the server for
     * confirmation.
     */
    public void startPaytmTransaction(String orderId,String checksumHash){

        PaytmPGService Service = PaytmPGService.getProductionService();
        Map< String,String > paramMap = new HashMap< String,String >();

        try {
            paramMap.put( "CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
            paramMap.put("ORDER_ID",orderId);
            // Amount is sent with two decimals, matching the total shown on screen.
            paramMap.put( "TXN_AMOUNT", String.valueOf(RentanoUtils.formatTwoDecimals(payableTotal)));
            paramMap.put("CHECKSUMHASH",checksumHash);
            // The customer id is the mobile number from the stored profile; if that lookup throws,
            // the entries below it are not added but the order is still built and started.
            paramMap.put("CUST_ID", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));

            paramMap.put( "INDUSTRY_TYPE_ID", "Retail108" );
            paramMap.put( "MID" , "YOUR_PAYTM_MERCHANT_ID");
            paramMap.put( "WEBSITE" , "APPPROD");
            paramMap.put( "CHANNEL_ID" , "WAP");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order,null);


        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onBackPressedCancelTransaction() {
            }

            @Override
            public void someUIErrorOccurred(String s) {
            }

            @Override
            public void onTransactionResponse(Bundle bundle)
            {
                Log.d("LOG","Payment Transaction : "+ bundle);
                JSONObject responsePaytm = new JSONObject();
                Log.d("LOG","Payment Transaction is successful "+ bundle);
                for(String key:bundle.keySet()){
                    try {
                        responsePaytm.put(key,JSONObject.wrap(bundle.get(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The bundle's status fields are not checked here; the server's reply to
                // submitPaymentResult decides which dialog appears.
                submitPaymentResult(bundle.getString("TXNID"),responsePaytm);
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

            @Override
            public void onTransactionCancel(String s, Bundle bundle)
            {
                Log.d("LOG", "Payment Transaction Failed " + s);
                Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Confirms a payment with the server using the gateway's payment id and raw data, then shows
     * the success dialog and logs analytics on status 1, or the failure dialog otherwise.
     */
    public void submitPaymentResult(String paymentId,JSONObject data)
    {
        try{
            DialogHelper.getInstance().showProgressDialog("",this);
            JSONObject paramsBlingsBuy = new JSONObject();
            paramsBlingsBuy.put("payment_id",paymentId);
            paramsBlingsBuy.put("paymentMethod", CheckoutState.getInstance().getPaymentMethod());
            paramsBlingsBuy.put("order_id",serverOrderId);
            paramsBlingsBuy.put("data", data);
            // The hash is taken over the JSON text before the "hash" key is added, so that key is
            // not part of its own input.
            byte[] hash = paramsBlingsBuy.toString().getBytes(StandardCharsets.UTF_8);
            ByteArrayInputStream arr = new ByteArrayInputStream(hash);
            String md5Hex = RentanoUtils.md5Hex(arr);
            paramsBlingsBuy.put("hash",md5Hex);
            ApiJsonRequest blingsPurchased = new ApiJsonRequest(ApiUrls.blingsPurchasedUrl, paramsBlingsBuy, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        // Any server reply, success or not, turns the payment method off in
                        // CheckoutState.
                        CheckoutState.getInstance().setPaymentMethodEnabled(false);
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            showResultDialog(getString(R.string.BLINGS_SUCCESS_MESSAGE),AddBlingsPaymentMethod.this,getString(R.string.PAYMENT_SUCCESS),1);
                            logPurchaseCleverTap();

                        } else
                            {
                              showResultDialog(getString(R.string.BLINGS_FAILED_MESSAGE),AddBlingsPaymentMethod.this,getString(R.string.PAYMENT_FAILED),2);

                            }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // A network or server error gets a message dialog instead of the result
                    // dialog, so the activity stays open.
                    DialogHelper.getInstance().showMessageDialog("We could not confirm your payment right now. Please check your Blings shortly or contact support.", AddBlingsPaymentMethod.this, getString(R.string.POPUP_ERROR), 2);
                }
            });

            VolleySingleton.getInstance(this).addToRequestQueue(blingsPurchased);
        }
        catch (Exception e){}
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the app's locale before any resources or strings are
        // loaded.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed()
    {
        // Back only leaves the screen while taxDialog is not showing.
        if(!taxDialog.isShowing())
        {
            super.onBackPressed();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    /**
     * Builds rows for the "wallet", "gateway" and "netbanking" arrays in that order; each entry
     * needs "status", "name" and "key", and only entries with status true are added and make their
     * section header visible.
     */
    public void renderPaymentMethods()
    {
        try
        {

            // A missing array throws and ends the whole method, so for example no "wallet" key
            // means no card or netbanking rows either.
            for(int i=0;i<paymentMethods.getJSONArray("wallet").length();i++)
            {
                View row = getLayoutInflater().inflate(R.layout.row_payment_method,null,false);
                final TextView walletText = (TextView)row.findViewById(R.id.paymentMethodText);
                ImageView indicatorIcon = (ImageView)row.findViewById(R.id.paymentSelected);
                final JSONObject walletJson = paymentMethods.getJSONArray("wallet").getJSONObject(i);
                if(walletJson.getBoolean("status"))
                {
                    walletText.setText(walletJson.getString("name"));
                    // The option key is kept as the text view's tag and read back on tap as the
                    // payment method sent to the server.
                    walletText.setTag(walletJson.getString("key"));
                    walletContainer.addView(row);
                    walletHeader.setVisibility(View.VISIBLE);
                }
                // Every tap starts a new server order for the tapped option.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try {
                            CheckoutState.getInstance().setPaymentMethod(walletText.getTag().toString());
                            createPaymentOrder();
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                });

            }

            for(int i=0;i<paymentMethods.getJSONArray("gateway").length();i++)
            {
                View row = getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                final TextView cardNameText = (TextView) row.findViewById(R.id.paymentMethodText);
                ImageView indicatorIcon = (ImageView) row.findViewById(R.id.paymentSelected);
                // Card rows differ only by their icon; netbanking rows below also hide the
                // separator.
                indicatorIcon.setImageResource(R.drawable.credit_card);
                final JSONObject cardJson = paymentMethods.getJSONArray("gateway").getJSONObject(i);
                if(cardJson.getBoolean("status"))
                {
                    cardNameText.setText(cardJson.getString("name"));
                    cardNameText.setTag(cardJson.getString("key"));
                    cardContainer.addView(row);
                    cardHeader.setVisibility(View.VISIBLE);
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try {
                            CheckoutState.getInstance().setPaymentMethod(cardNameText.getTag().toString());
                            createPaymentOrder();
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                });

            }

            for(int i=0;i<paymentMethods.getJSONArray("netbanking").length();i++)
            {

                final JSONObject bankJson = paymentMethods.getJSONArray("netbanking").getJSONObject(i);
                View row = getLayoutInflater().inflate(R.layout.row_payment_method,null,false);
                final TextView bankNameText = (TextView)row.findViewById(R.id.paymentMethodText);
                ImageView indicatorIcon = (ImageView)row.findViewById(R.id.paymentSelected);
                TextView separator = (TextView)row.findViewById(R.id.seprator);
                separator.setVisibility(View.GONE);
                indicatorIcon.setImageResource(R.drawable.world);
                if(bankJson.getBoolean("status"))
                {
                    bankNameText.setText(bankJson.getString("name"));
                    bankNameText.setTag(bankJson.getString("key"));
                    netBankingContainer.addView(row);
                    netBankingHeader.setVisibility(View.VISIBLE);
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            CheckoutState.getInstance().setPaymentMethod(bankNameText.getTag().toString());
                            createPaymentOrder();
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                });

            }


        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Opens Razorpay checkout for the order with the customer's email and mobile prefilled; the
     * result comes back through onPaymentSuccess or onPaymentError.
     */
    public void openRazorpayCheckout(String orderId)
    {
        // Saved so reportPaymentFailure can name the same order.
        razorpayOrderId = orderId;
        final Activity activity = this;

        /**
         * Instantiate Checkout
         */
        Checkout checkout = new Checkout();

        /**
         * Set your logo here
         */
        checkout.setImage(R.drawable.rentano_logo);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();

            options.put("name", "Sample Store");

            options.put("currency", "INR");

            JSONObject preFill = new JSONObject();
            preFill.put("email", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("email"));
            preFill.put("contact", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));


            options.put("prefill", preFill);

            JSONObject notes = new JSONObject();
            notes.put("merchant_order_id", orderId);
            options.put("notes",notes);

            Log.e("Last payment","***************************"+payableTotal);
            // Razorpay takes the amount in the smallest currency unit, so 590.5 becomes
            // round(59050.0) = 59050; payableTotal must already be set by updateTaxTotals.
            options.put("amount", (int)Math.round(payableTotal * 100));
            checkout.open(activity, options);
            checkout.setFullScreenDisable(true);
        } catch(Exception e) {
            // Any failure while building options or opening checkout is only logged, so no
            // checkout appears and no result callback follows.
            Log.e("Error", "Error in starting Razorpay Checkout", e);
        }

    }


    /**
     * Asks the server to create an order for the subtotal and chosen option; on status 1 it stores
     * the returned order id and starts the gateway with the returned checksum, otherwise it only
     * removes the progress dialog.
     */
    public void createPaymentOrder()
    {
        try
        {
            DialogHelper.getInstance().showProgressDialog("Please wait...",AddBlingsPaymentMethod.this);
            JSONObject paramOrder = new JSONObject();
            // The untaxed subtotal is sent as the text of a Double, e.g. "500.0"; the
            // tax-inclusive total is only given to the payment library.
            paramOrder.put("amount",String.valueOf(amount));
            paramOrder.put("paymentMethod",CheckoutState.getInstance().getPaymentMethod());
            paramOrder.put("cust_id",AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("mobile_number"));
            ApiJsonRequest orderRequest = new ApiJsonRequest(ApiUrls.blingsOrderUrl, paramOrder, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Response","***************"+response.toString());
                        if(response.getInt("status")==1)
                        {
                            serverOrderId = response.getJSONObject("data").getString("order_id");
                            startPaymentByGateway(response.getJSONObject("data").getString("checksum_hash"));
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(AddBlingsPaymentMethod.this).addToRequestQueue(orderRequest);
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Tells the server that the Razorpay order failed, then shows a failure dialog whose title
     * depends on whether the server accepted the report; a network error also ends in a failure
     * dialog.
     */
    public void reportPaymentFailure(String error)
    {
        try{
            DialogHelper.getInstance().showProgressDialog("",this);
            JSONObject params = new JSONObject();
            // The payment id is sent empty; the order is identified by razorpayOrderId alone.
            params.put("payment_id","");
            params.put("order_id",razorpayOrderId);
            ApiJsonRequest paymentReverse = new ApiJsonRequest(ApiUrls.paymentFailedUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        CheckoutState.getInstance().setPaymentMethodEnabled(false);
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            showResultDialog(getString(R.string.BLINGS_FAILED_MESSAGE),AddBlingsPaymentMethod.this,getResources().getString(R.string.POPUP_MAX_TIC),2);

                    } else
                    {
                        showResultDialog(getString(R.string.BLINGS_FAILED_MESSAGE),AddBlingsPaymentMethod.this,"Payment Failed",2);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    CheckoutState.getInstance().setPaymentMethodEnabled(false);
                    DialogHelper.getInstance().dismissProgressDialog();
                    showResultDialog(getString(R.string.BLINGS_FAILED_MESSAGE),AddBlingsPaymentMethod.this,"Payment Failed",2);
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(paymentReverse);
        }
        catch (Exception e){}


    }

    /**
     * Sets the toolbar title, hides its right-side text, and routes its left button through
     * onBackPressed so it obeys the same tax-dialog rule.
     */
    public void setupToolbar()
    {
        Toolbar buyProductToolbar = (Toolbar) findViewById(R.id.paymentToolbar);
        final TextView PageHeaderTitle = (TextView) buyProductToolbar.findViewById(R.id.PageHeaderTitle);
        TextView passwordText = (TextView)buyProductToolbar.findViewById(R.id.right_side_text);
        passwordText.setVisibility(View.GONE);
        PageHeaderTitle.setText(getResources().getString(R.string.BUY_BLINGS));
        LinearLayout menuBtn = (LinearLayout)buyProductToolbar.findViewById(R.id.Left_Side_Layout);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });



    }

    /**
     * Logs a successful purchase with the subtotal and gateway label to CleverTap and the host
     * analytics tracker, then chains to the Facebook and Firebase loggers.
     */
    public void logPurchaseCleverTap()
    {

        try
        {
            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
            prodViewedAction.put("Purchase_Blings_Amount", String.valueOf(amount));
            prodViewedAction.put("Purchase_Blings_Method", paymentGatewayName);
            CleverTapAPI.getDefaultInstance(AddBlingsPaymentMethod.this).event.push("Blings_Purchased_Success",prodViewedAction);
            AnalyticsTracker.getInstance(AddBlingsPaymentMethod.this, ApiUrls.organicLabel).trackEvent("Blings_Purchased_Success", ApiUrls.hostEventsUrl);
            // The next logger is called inside this try, so an exception earlier in this method
            // skips it and the Firebase logger as well.
            logPurchaseFacebook();
        }catch (Exception e) {}

    }

    /**
     * Sends the same event name and parameters to the Facebook app events logger, then calls the
     * Firebase logger.
     */
    public void logPurchaseFacebook() {
        try {
            Bundle params = new Bundle();
            params.putString("Purchase_Blings_Amount", String.valueOf(amount));
            params.putString("Purchase_Blings_Method", paymentGatewayName);
            AppEventsLogger.newLogger(AddBlingsPaymentMethod.this).logEvent("Blings_Purchased_Success", params);
            logPurchaseFirebase();
        } catch (Exception e) {

        }
    }

    /**
     * Last logger in the chain; its exceptions are ignored.
     */
    public void logPurchaseFirebase() {
        try {
            Bundle params = new Bundle();
            params.putString("Purchase_Blings_Amount", String.valueOf(amount));
            params.putString("Purchase_Blings_Method", paymentGatewayName);
            FirebaseAnalytics.getInstance(AddBlingsPaymentMethod.this).logEvent("Blings_Purchased_Success", params);
        } catch (Exception e) {

        }
    }

    /**
     * Binds the views, reads the "getways" option JSON and the "amount" extra, fetches tax when
     * online, wires the popup buttons and draws the payment options.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_blings_payment_method);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Like AddAmountInBlings, closes on any UserState notification (see update()).
        UserState.getInstance().addObserver(this);
        activityContext = this;
        RentanoUtils.setStatusBarColor(AddBlingsPaymentMethod.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(AddBlingsPaymentMethod.this, true);
        // Clears any option left in the shared CheckoutState from an earlier checkout, so only a
        // tap on this screen chooses one.
        CheckoutState.getInstance().setPaymentMethod("");
        walletContainer = (LinearLayout)findViewById(R.id.paymentMethodContainer);
        buyBlingsScroll = (ScrollView)findViewById(R.id.layout_buy_blings);
        noNetworkLayout = (LinearLayout)findViewById(R.id.nonetworkLayoutMain);
        continuePurchaseButton = (LinearLayout)findViewById(R.id.continuePurchase);
        payAmountText = (TextView)findViewById(R.id.payAmount);
        walletCheckedIcon = (ImageView)findViewById(R.id.isWalletChecked);
        walletBalanceText = (TextView)findViewById(R.id.walletBalance);
        lowWalletBalanceText = (TextView)findViewById(R.id.walletBalance_low);
        walletText = (TextView)findViewById(R.id.walletText);
        subtotalAmountText = (TextView)findViewById(R.id.subtotalAmount);
        taxLabelText = (TextView)findViewById(R.id.taxText);
        taxBreakupLayout = (LinearLayout)findViewById(R.id.layout_tax_breakup);
        taxAmountText = (TextView)findViewById(R.id.taxAmount);
        totalPaymentAmountText = (TextView)findViewById(R.id.totalPaymentAmount);
        phoneErrorLayout = (RelativeLayout)findViewById(R.id.phoneErrorLayout);
        errorText = (TextView)findViewById(R.id.errorText);
        closePhoneErrorButton = (ImageView)findViewById(R.id.closePhoneErrorPopup);
        taxDetailPopup = (FrameLayout)findViewById(R.id.taxDetailPopup);
        taxDialog = new Dialog(this);
        taxText = (TextView)findViewById(R.id.taxText);
        emptyTaxView = (LinearLayout)findViewById(R.id.emptyView_Tax);
        closeTaxButton = (LinearLayout)findViewById(R.id.closeTaxPopup);
        taxRowContainer = (LinearLayout)findViewById(R.id.container);
        paymentWithCardText = (TextView)findViewById(R.id.paymentWithCard);
        netBankingContainer = (LinearLayout)findViewById(R.id.netbankingContainer);
        cardContainer = (LinearLayout)findViewById(R.id.cardContainer);
        paymentContainer = (CardView) findViewById(R.id.paymentContainer);
        walletHeader = (LinearLayout)findViewById(R.id.walletHeader);
        netBankingHeader = (LinearLayout)findViewById(R.id.netBankingHeader);
        cardHeader = (LinearLayout)findViewById(R.id.cardHeader);

        setupToolbar();

        Bundle extras = getIntent().getExtras();
        if(null!=extras)
        {

            try
            {
                paymentMethods = new JSONObject(getIntent().getStringExtra("getways"));
                // If either extra is missing or malformed, the exception is logged, amount stays
                // null and the subtotal is not shown.
                amount = Double.parseDouble(extras.getString("amount"));
                subtotalAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(amount));

            }
            catch (Exception e){e.printStackTrace();}
        }

        if(ConnectivityChecker.isNetworkAvailable(activityContext))
        {
            buyBlingsScroll.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            // Offline, tax is not fetched, so the totals stay empty; the payment rows are still
            // drawn below.
            fetchTaxDetails();
        }
        else
        {
                noNetworkLayout.setVisibility(View.VISIBLE);
                buyBlingsScroll.setVisibility(View.GONE);
        }


        phoneErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneErrorLayout.setVisibility(View.GONE);
            }
        });

        taxBreakupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                taxDetailPopup.setVisibility(View.VISIBLE);
                // Rows are drawn from the last tax response each time the popup opens.
                drawTaxRows();
            }
        });

        closeTaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                taxDetailPopup.setVisibility(View.GONE);
            }
        });
        renderPaymentMethods();
    }

    /**
     * Razorpay failure callback; the reason text is handed to reportPaymentFailure, which reports
     * by the stored order id.
     */
    @Override
    public void onPaymentError(int code, String response) {
        reportPaymentFailure(response);
    }

    @Override
    public void onPaymentSuccess(String response) {
        // Razorpay success passes the payment id, with an empty data object since there is no
        // extra gateway payload.
        submitPaymentResult(response,new JSONObject());
    }

    @Override
    protected void onDestroy() {
        // Removing the observer here keeps the UserState singleton from holding and notifying a
        // destroyed activity.
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Any notification from the observed UserState finishes this screen, whatever the argument.
     */
    @Override
    public void update(Observable o, Object arg) {
        finish();
    }
}
