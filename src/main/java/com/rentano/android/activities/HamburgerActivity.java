package com.rentano.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.razorpay.PaymentResultListener;
import com.rentano.android.R;
import com.rentano.android.events.OfferFilterState;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.events.UserState;
import com.rentano.android.fragments.CartFragment;
import com.rentano.android.fragments.MoreFragment;
import com.rentano.android.fragments.TournamentFragment;
import com.rentano.android.fragments.VaultFragment;
import com.rentano.android.history.PurchaseHistoryFragment;
import com.rentano.android.notificationhandler.NotificationDispatcher;
import com.rentano.android.payment.CartUiHelper;
import com.rentano.android.utils.LocaleHelper;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * The main screen: the tab shown in R.id.container (lobby, my tickets, cart, vault, menu) and the
 * tab buttons under it. "Browse tournaments" (RefreshNotifier) and a changed filter
 * (OfferFilterState) go to a new lobby tab, and the UserState message "forPurchased" to my
 * tickets; other UserState notifications are ignored. Razorpay reports the payment of the cart to
 * this activity, which hands it to CartUiHelper.
 */
public class HamburgerActivity extends FragmentActivity implements View.OnClickListener, Observer,
        PaymentResultListener {

    private static final int[] TABS = {R.id.home, R.id.tickets, R.id.cart, R.id.wallet, R.id.more};

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hamburger);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        RefreshNotifier.getInstance().addObserver(this);
        UserState.getInstance().addObserver(this);
        OfferFilterState.getInstance().addObserver(this);
        showTab(R.id.home);
        // A push opened before the app started is handled once the main screen is up.
        NotificationDispatcher.getInstance().dispatch(this);
    }

    @Override
    protected void onDestroy() {
        RefreshNotifier.getInstance().deleteObserver(this);
        UserState.getInstance().deleteObserver(this);
        OfferFilterState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        showTab(view.getId());
    }

    /**
     * Shows the tab of the given tab button (R.id.home when unknown) and marks its button selected.
     */
    private void showTab(int tabId) {
        Fragment fragment;
        if (tabId == R.id.tickets) {
            fragment = new PurchaseHistoryFragment();
        } else if (tabId == R.id.cart) {
            fragment = new CartFragment("addCart");
        } else if (tabId == R.id.wallet) {
            fragment = new VaultFragment();
        } else if (tabId == R.id.more) {
            fragment = new MoreFragment();
        } else {
            tabId = R.id.home;
            fragment = new TournamentFragment(getSupportFragmentManager());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        for (int tab : TABS) {
            findViewById(tab).setSelected(tab == tabId);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof UserState) {
            if (UserState.getInstance().getMessage().equals("forPurchased")) {
                // Cleared first, so later UserState notifications do not switch tabs again.
                UserState.getInstance().setMessage("");
                showTab(R.id.tickets);
            }
        } else {
            showTab(R.id.home);
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        CartUiHelper.getInstance().handlePaymentResponse(paymentId, new JSONObject(), this);
    }

    @Override
    public void onPaymentError(int code, String description) {
        CartUiHelper.getInstance().reportPaymentFailure(this);
    }
}
