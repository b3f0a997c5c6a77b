/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * HttpRequestTask, RzpAssist$1 and RzpAssist$Updater$2/$4 need: written from its callers, with only the members
 * they use.
 */
package com.razorpay;

interface StringCallback {
    void onResult(String response);
}
