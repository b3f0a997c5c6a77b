/*
 * Two static helpers. One saves or clears a merchant's options string in shared preferences, under
 * a key built from the merchant key. The other appends a query parameter to a URL.
 */
package com.razorpay;

import android.content.SharedPreferences;

final class CheckoutUtils {

    static void storeMerchantOption(CheckoutActivity checkoutActivity, String merchantKey, String options) {
        SharedPreferences.Editor editor = SharedPrefs.getEditor(checkoutActivity);
        if (options == null) {
            editor.remove("pref_merchant_options_" + merchantKey);
        } else {
            editor.putString("pref_merchant_options_" + merchantKey, options);
        }
        editor.apply();
    }

    static String appendQueryParam(String url, String name, String value) {
        if (url == null) {
            return null;
        }
        // Example: appendQueryParam("a?x=1", "b", "2") gives "a?x=1&b=2", while
        // appendQueryParam("a", "b", null) gives "a?b" with no equals sign.
        String result = url + (url.contains("?") ? "&" : "?") + name;
        if (value != null) {
            return result + "=" + value;
        }
        return result;
    }
}
