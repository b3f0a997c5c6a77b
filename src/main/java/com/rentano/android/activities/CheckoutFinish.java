/*
 * Shows the screen after a checkout, with two buttons, and closes itself through UserState. The
 * more button sets UserState visible, and update finishes the activity when UserState notifies
 * while isVisible is true.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.events.UserState;

import java.util.Observable;
import java.util.Observer;

public class CheckoutFinish extends Activity implements Observer{

    TextView playButton;
    TextView moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_finish);
        // Registered here and removed in onDestroy, so a destroyed screen stops receiving
        // UserState updates.
        UserState.getInstance().addObserver(this);
        playButton = (TextView)findViewById(R.id.purchasePlay);
        moreButton = (TextView)findViewById(R.id.purchaseMore);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserState.getInstance().setVisible(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The notification argument is ignored; only the singleton's visible flag decides, so
        // notifications while it is false leave the screen open.
        if (UserState.getInstance().isVisible()){
            finish();
        }
    }
}
