/*
 * Callback contract for a payment's outcome: either an error code with a response string, or a
 * success response.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentError(int code, String response);

    void onPaymentSuccess(String response);
}
