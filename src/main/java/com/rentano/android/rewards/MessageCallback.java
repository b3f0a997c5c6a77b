/*
 * Single-method callback passing a message and an int request case.
 */
package com.rentano.android.rewards;

public interface MessageCallback {
    void showMessage(String message, int requestCase);
}
