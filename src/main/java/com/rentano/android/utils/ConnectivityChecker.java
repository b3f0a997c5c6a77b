/*
 * Reports whether the device has a connected Wi-Fi or mobile-data network, using the per-type
 * NetworkInfo queries on ConnectivityManager.
 */
package com.rentano.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {

    private Context context;

    public ConnectivityChecker(Context context){
        this.context = context;
    }

    public static Boolean isNetworkAvailable(Context context) {
        // A null context reports the network as available, so callers carry on as if online.
        if (context == null) return true;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A device without Wi-Fi or mobile radio reports null for that network type
            boolean wifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
            boolean mobileConnected = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;

            // Only these two types are checked, so a device connected solely through another type,
            // such as Ethernet, reports false.
            if (!wifiConnected && !mobileConnected) {
                return false;
            }else{
                return true;
            }
        }
        // Reached only when the system returns no ConnectivityManager, which counts as offline.
        return false;
    }
}
