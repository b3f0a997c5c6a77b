package com.rentano.android.payment;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Finishes a book-now payment after the gateway answers (BookNow for Razorpay, PaymentManager for
 * Paytm and the no-gateway order). The order id and the server calls are CartUiHelper's: the
 * gateway result is verified with the server (PaymentSuccessActivity or PaymentFailed follows).
 */
public class PaymentHandler {

    public static PaymentHandler instance = null;

    public static PaymentHandler getInstance() {
        if (instance == null) {
            instance = new PaymentHandler();
        }
        return instance;
    }

    public void setOrderId(String orderId) {
        CartUiHelper.getInstance().setOrderId(orderId);
    }

    /**
     * paymentId is Razorpay's payment id or Paytm's TXNID; gatewayData is Paytm's whole answer
     * ({} for Razorpay).
     */
    public void verifyPayment(String paymentId, JSONObject gatewayData, Activity activity) {
        CartUiHelper.getInstance().handlePaymentResponse(paymentId, gatewayData, activity);
    }

    public void handlePaymentError(Activity activity) {
        CartUiHelper.getInstance().reportPaymentFailure(activity);
    }
}
