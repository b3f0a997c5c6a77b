/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * SmsPermissionManager needs: written from its callers, which register and unregister it; it reads no SMS.
 */
package com.razorpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsReceiver extends BroadcastReceiver {
    SmsReceiver(RzpAssist assist) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
