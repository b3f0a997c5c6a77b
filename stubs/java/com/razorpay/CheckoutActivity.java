/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * CheckoutUtils needs: written from its callers, which only hand it on as a Context; no members. It keeps no
 * anonymous class, as the in-tree files name CheckoutActivity$1 themselves.
 */
package com.razorpay;

import android.app.Activity;

class CheckoutActivity extends Activity {
}
