/*
 * Keeps one shared manager that checks the RECEIVE_SMS permission, asks for it when needed, and
 * registers a high-priority SMS broadcast receiver once it is granted. setContext and setAssist
 * must be called before the other methods, since each of them uses both fields. The answer to the
 * request comes back through onPermissionResult with request code 1. There it either registers the
 * receiver or records the denial in shared preferences, so later checks do not ask again.
 */
package com.razorpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

final class SmsPermissionManager {
    private static SmsPermissionManager instance;

    private RzpAssist assist;
    private Context context;
    private SmsReceiver smsReceiver;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    static SmsPermissionManager getInstance() {
        if (instance == null) {
            instance = new SmsPermissionManager();
        }
        return instance;
    }

    final void checkAndRequestSmsPermission() {
        // The context must be an Activity, and this cast runs first, so any other context fails
        // here even when no request follows.
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= 23 && SharedPrefsHelper.getSharedPreferences(context)
                .getBoolean("rzp_sms_permission_asked", false)) {
            Logger.log(SmsPermissionEvent.SMS_PERMISSION_ALREADY_ASKED);
        } else {
            Logger.log(SmsPermissionEvent.SMS_PERMISSION_ALREADY_NOT_ASKED);
        }
        if (PermissionUtils.hasPermission(context, Manifest.permission.RECEIVE_SMS)) {
            assist.setSmsEnabled(true);
            registerSmsReceiver();
            // Permission that is held while no denial was ever recorded logs an extra event before
            // the general granted one.
            if (Build.VERSION.SDK_INT >= 23 && !SharedPrefsHelper.getSharedPreferences(context)
                    .getBoolean("rzp_sms_permission_asked", false)) {
                Logger.log(SmsPermissionEvent.SMS_PERMISSION_ALREADY_GRANTED_BY_MERCHANT);
            }
            Logger.log(SmsPermissionEvent.SMS_PERMISSION_ALREADY_GRANTED);
        } else {
            assist.setSmsEnabled(false);
            Logger.log(SmsPermissionEvent.SMS_PERMISSION_ALREADY_NOT_GRANTED);
            // Only ask once; a denial is remembered in the preferences
            if (Build.VERSION.SDK_INT >= 23
                    && !SharedPrefsHelper.getSharedPreferences(context)
                    .getBoolean("rzp_sms_permission_asked", false)) {
                // Request code 1 must match the case in onPermissionResult, and below API 23 no
                // request is made, so SMS stays disabled.
                activity.requestPermissions(new String[] {Manifest.permission.RECEIVE_SMS}, 1);
            }
        }
    }

    final void setContext(Context context) {
        this.context = context;
    }

    final void unregisterSmsReceiver() {
        // SMS is disabled even when no receiver is registered, and an unregister error is only
        // logged.
        assist.setSmsEnabled(false);
        if (smsReceiver != null) {
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                Logger.log("critical", e.getMessage());
            }
            // Clearing the field lets a later registerSmsReceiver call create a fresh receiver.
            smsReceiver = null;
        }
    }

    final void onPermissionResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty results array, as from a cancelled request, counts as a denial and sets
                // the flag.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    assist.setSmsEnabled(true);
                    registerSmsReceiver();
                    Logger.log(SmsPermissionEvent.SMS_PERMISSION_NOW_GRANTED);
                } else {
                    SharedPrefsHelper.getEditor((Activity) context)
                            .putBoolean("rzp_sms_permission_asked", true).apply();
                    assist.setSmsEnabled(false);
                    Logger.log(SmsPermissionEvent.SMS_PERMISSION_NOW_DENIED);
                }
                break;
            default:
                break;
        }
    }

    final void setAssist(RzpAssist assist) {
        this.assist = assist;
    }

    final void registerSmsReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (smsReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            smsReceiver = new SmsReceiver(assist);
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // Only senders holding BROADCAST_SMS can deliver here, and the null handler runs
            // onReceive on the main thread.
            context.registerReceiver(smsReceiver, intentFilter,
                    Manifest.permission.BROADCAST_SMS, null);
        }
    }
}
