/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * HttpRequestTask names (the callback of CheckoutActivity's request): written from its callers, which store it
 * as a StringCallback. Nothing makes one here; its answer is ignored.
 */
package com.razorpay;

final class CheckoutActivity$1 implements StringCallback {
    @Override
    public void onResult(String response) {
    }
}
