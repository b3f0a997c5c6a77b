/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * SmsPermissionManager needs: written from its callers, with only the events it logs.
 */
package com.razorpay;

enum SmsPermissionEvent {
    SMS_PERMISSION_ALREADY_ASKED,
    SMS_PERMISSION_ALREADY_NOT_ASKED,
    SMS_PERMISSION_ALREADY_GRANTED_BY_MERCHANT,
    SMS_PERMISSION_ALREADY_GRANTED,
    SMS_PERMISSION_ALREADY_NOT_GRANTED,
    SMS_PERMISSION_NOW_GRANTED,
    SMS_PERMISSION_NOW_DENIED
}
