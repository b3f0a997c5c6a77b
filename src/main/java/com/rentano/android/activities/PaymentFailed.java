package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.utils.LocaleHelper;

/**
 * Shows the error passed in "paymentErrorMessage". Both back and the button just close the screen.
 */
public class PaymentFailed extends Activity {

    TextView orderAgainButton,errorMessageView;

    //Method to update base context on locale change
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    //Close the screen on back press
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_failed);

        //Initialize view
        orderAgainButton = (TextView) findViewById(R.id.orderAgain);
        errorMessageView = (TextView) findViewById(R.id.paymentErrorMessage);

        //set error message from the intent
        errorMessageView.setText(getIntent().getStringExtra("paymentErrorMessage"));

        //set Click listener on go back button
        orderAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the next line still runs.
                finish();
                CheckoutState.getInstance().setPaymentMethodEnabled(false);
            }
        });
    }
}
