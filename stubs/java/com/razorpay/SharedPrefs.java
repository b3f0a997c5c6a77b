/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * CheckoutUtils needs: written from its callers, with only the members they use. The editor is the one of
 * SharedPrefsHelper's preferences.
 */
package com.razorpay;

import android.content.Context;
import android.content.SharedPreferences;

final class SharedPrefs {
    static SharedPreferences.Editor getEditor(Context context) {
        return SharedPrefsHelper.getSharedPreferences(context).edit();
    }
}
