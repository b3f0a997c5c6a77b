package com.rentano.android.utils;

import android.app.Activity;

/**
 * Work done after a purchase and after each lobby load: hands the analytics tracker the current
 * customer, session and language.
 */
public class PostPaymentHelper {

    public static void process(Activity activity) {
        RentanoUtils.sendUserAnalytics(activity);
    }
}
