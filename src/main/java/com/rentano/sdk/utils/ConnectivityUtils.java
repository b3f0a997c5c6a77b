/*
 * Reports whether the device has a connected Wi-Fi or mobile network, using the
 * ConnectivityManager lookup for each network type. It returns true when either type is in the
 * CONNECTED state, and false otherwise, including when neither type exists on the device.
 */
package com.rentano.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityUtils {

    public static Boolean isNetworkConnected(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final android.net.NetworkInfo wifi = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        final android.net.NetworkInfo mobile = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Devices without a radio of a given type return null for it
        if ((wifi != null && wifi.getState() == android.net.NetworkInfo.State.CONNECTED)
                || (mobile != null && mobile.getState() == android.net.NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

}
