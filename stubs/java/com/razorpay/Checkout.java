// Stand-in for the Razorpay Android checkout SDK's Checkout (not served by any registry). A billing stand-in:
// no payment can be taken here, so open() answers unpaid - the activity's PaymentResultListener gets
// onPaymentError(PAYMENT_CANCELED, ...) on the main looper, as a real checkout reports back later. Only a
// test's own call to answerNextWithPayment sets one paid answer.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    private static final String TAG = "Checkout";

    private static String nextPaymentId;

    public static void preload(Context context) {
        Log.d(TAG, "preload");
    }

    /**
     * Test hook: the next open() answers paid with this payment id, once; then answers are unpaid again.
     */
    public static synchronized void answerNextWithPayment(String paymentId) {
        nextPaymentId = paymentId;
    }

    private static synchronized String takePaymentId() {
        String paymentId = nextPaymentId;
        nextPaymentId = null;
        return paymentId;
    }

    public void setImage(int image) {
    }

    public void setFullScreenDisable(boolean fullScreenDisable) {
    }

    /**
     * Reports the outcome to the activity when it is a PaymentResultListener.
     */
    public void open(final Activity activity, JSONObject options) {
        Log.d(TAG, "open " + options);
        final String paymentId = takePaymentId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener)) {
                    Log.d(TAG, activity.getClass().getName() + " is not a PaymentResultListener; no result delivered");
                    return;
                }
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (paymentId != null) {
                    listener.onPaymentSuccess(paymentId);
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled");
                }
            }
        });
    }
}
