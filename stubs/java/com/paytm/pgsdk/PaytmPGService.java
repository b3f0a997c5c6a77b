// Stand-in for the Paytm PG SDK's PaytmPGService (not served by any registry). A billing stand-in: no payment
// can be taken here, so a transaction answers unpaid - onTransactionCancel on the main looper, with the order
// id and STATUS TXN_FAILURE. Only a test's own call to answerNextWithPayment sets one paid answer.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class PaytmPGService {

    private static final String TAG = "PaytmPGService";

    private static String nextTransactionId;

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * Test hook: the next transaction answers paid with this transaction id, once; then answers are unpaid
     * again.
     */
    public static synchronized void answerNextWithPayment(String transactionId) {
        nextTransactionId = transactionId;
    }

    private static synchronized String takeTransactionId() {
        String transactionId = nextTransactionId;
        nextTransactionId = null;
        return transactionId;
    }

    public synchronized void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                                     final PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order != null ? order.getRequestParamMap() : null;
        final Bundle response = new Bundle();
        response.putString("ORDERID", params != null ? params.get("ORDER_ID") : null);
        response.putString("TXNAMOUNT", params != null ? params.get("TXN_AMOUNT") : null);
        final String transactionId = takeTransactionId();
        Log.d(TAG, "transaction for order " + response.getString("ORDERID"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (transactionId != null) {
                    response.putString("TXNID", transactionId);
                    response.putString("STATUS", "TXN_SUCCESS");
                    callback.onTransactionResponse(response);
                } else {
                    response.putString("STATUS", "TXN_FAILURE");
                    callback.onTransactionCancel("Transaction cancelled", response);
                }
            }
        });
    }
}
