/*
 * Hosts the book-now screen. It shows a cart fragment in one container, passes Razorpay checkout
 * results to PaymentHandler, and closes itself whenever the shared UserState reports a change. The
 * activity subscribes to UserState in onCreate and unsubscribes in onDestroy, so the subscription
 * lasts only as long as the activity. Razorpay delivers checkout outcomes to the activity that
 * implements PaymentResultListener, which is why onPaymentSuccess and onPaymentError live here.
 */
package com.rentano.android.booknow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentano.android.R;
import com.rentano.android.events.UserState;
import com.rentano.android.fragments.CartFragment;
import com.rentano.android.payment.PaymentHandler;
import com.rentano.android.utils.RentanoUtils;
import com.razorpay.PaymentResultListener;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class BookNow extends FragmentActivity implements

        PaymentResultListener , Observer {

    /**
     * Looks up views inside the toolbar of the content view, so it works only after
     * setContentView; onCreate calls it last for that reason. The back image reuses onBackPressed,
     * so both exits share the same slide animation.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.BookNowtool);
        TextView textPageHeader =(TextView) toolbar.findViewById(R.id.PageHeaderTitle);

        textPageHeader.setText(getResources().getString(R.string.BOOK_NOW));

        ImageView imgBack = (ImageView) toolbar.findViewById(R.id.left_side_img);

        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish comes first and the transition override right after it, so the slide-out
        // animation applies to this activity's exit. The fragment back stack is not popped one
        // entry at a time; the whole screen closes.
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_now);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Pairs with deleteObserver in onDestroy. Without that removal, the singleton would keep a
        // reference to a destroyed activity and still call finish on it.
        UserState.getInstance().addObserver(this);
        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this,true);
        FragmentManager fmgr = getSupportFragmentManager();
        FragmentTransaction transaction =fmgr.beginTransaction();
        CartFragment cartFrag  = new CartFragment("bookNow");
        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.container, cartFrag).addToBackStack("CartFragment").commit();
        setupToolbar();

    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onPaymentError(int i, String s) {

        try {
            // The error code and description are ignored; PaymentHandler alone decides how the
            // failure is reported for this activity.
            PaymentHandler.getInstance().handlePaymentError(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onPaymentSuccess(String s) {

        try {
           // Only the payment id is available on this path, so an empty JSON object is passed
           // where the Paytm path supplies the full gateway response.
           PaymentHandler.getInstance().verifyPayment(s , new JSONObject(),this);
        }catch (Exception e){
            e.printStackTrace();
            // When verification throws, the toast includes the payment id so the user can quote
            // it, because the message tells them the payment was received.
            Toast.makeText(this, "Payment received but could not be verified. Please contact support with payment id " + s, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification from UserState closes the screen, whatever arg it carries.
        if(o instanceof UserState) {
            finish();
        }
    }
}
