/*
 * Like the plain result listener, but each outcome also carries a PaymentData object.
 */
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentError(int code, String response, PaymentData paymentData);

    void onPaymentSuccess(String response, PaymentData paymentData);
}
