package com.rentano.android.rewards;

/**
 * Told by StateListAdapter which state was picked: its name as shown in the list, and its row.
 */
public interface OnStateSelectedListener {
    void showMessage(String stateName, int position);
}
