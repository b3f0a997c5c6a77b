/*
 * Stand-in for Razorpay's PaymentData (the checkout SDK is not served by any registry): the type the in-tree
 * PaymentResultWithDataListener hands to its callbacks. No caller reads a member of it.
 */
package com.razorpay;

public class PaymentData {
}
