package com.razorpay;

// Callback that receives a string
interface l__d$ {
    /**
     * Single-method callback; the result arrives as one string.
     */
    void d__1_(String result);
}
