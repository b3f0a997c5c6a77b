/*
 * Logs the description of every broadcast intent it receives at verbose level under the tag
 * "Install Tracker", printing the stack trace if that fails.
 */
package com.rentano.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallTracker extends BroadcastReceiver {

    /**
     * This broadcast receiver logs the received intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Log.v("Install Tracker", intent.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
