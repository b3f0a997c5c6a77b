/*
 * Single-method callback that Magic accepts through setRestoreViewCallback for view restore
 * notices.
 */
package com.razorpay;

public interface RestoreViewCallback {
    void onViewRestore();
}
