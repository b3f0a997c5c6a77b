/*
 * Displays the activity_card_detail layout and adds no behaviour of its own beyond that.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.os.Bundle;

import com.rentano.android.R;

public class CardDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);

    }
}
