/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * SmsPermissionManager needs: written from its callers, with only the members they use. One private preferences
 * file of the app's context.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

final class SharedPrefsHelper {
    static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("rzp_checkout", Context.MODE_PRIVATE);
    }

    static SharedPreferences.Editor getEditor(Activity activity) {
        return getSharedPreferences(activity).edit();
    }
}
