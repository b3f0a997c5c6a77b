/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * SmsPermissionManager needs: written from its callers, with only the members they use.
 */
package com.razorpay;

import android.content.Context;
import android.content.pm.PackageManager;

final class PermissionUtils {
    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
