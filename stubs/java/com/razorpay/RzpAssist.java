/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * Magic, RzpAssist$1 and SmsPermissionManager need: written from its callers, with only the members they use.
 * It keeps no nested or anonymous class, as the in-tree files name RzpAssist$1 and RzpAssist$Updater$2/$4.
 */
package com.razorpay;

class RzpAssist {
    void setSmsEnabled(boolean enabled) {
    }
}
