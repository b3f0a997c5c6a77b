/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * HttpRequestTask, RzpAssist$Updater$4 and SmsPermissionManager need: written from its callers, with only the
 * members they use. It keeps nothing (the SDK's event reporting is not stood in for).
 */
package com.razorpay;

final class Logger {
    static void log(String level, String message) {
    }

    static void log(SmsPermissionEvent event) {
    }
}
