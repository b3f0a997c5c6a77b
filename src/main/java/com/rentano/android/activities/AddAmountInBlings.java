/*
 * Hosts SelectAmountFragment for recharging the wallet under a titled toolbar, with slide
 * animations on entry and on back. The activity observes the UserState singleton from onCreate
 * until onDestroy and closes itself on any notification from it.
 */
package com.rentano.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.events.UserState;
import com.rentano.android.fragments.SelectAmountFragment;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;
import java.util.Observer;

public class AddAmountInBlings extends FragmentActivity implements Observer {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.addAmounttoolbar);
        TextView tvToolbarTitle = toolbar.findViewById(R.id.PageHeaderTitle);
        tvToolbarTitle.setText(getResources().getString(R.string.RECHARGE_WALLET));

        LinearLayout leftSideLayout = toolbar.findViewById(R.id.Left_Side_Layout);
        leftSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so this slide replaces the default exit animation.
        AddAmountInBlings.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_amount_in_wallet);
        AddAmountInBlings.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Registered here and removed in onDestroy, so the singleton keeps no reference to a
        // destroyed activity.
        UserState.getInstance().addObserver(this);
        setupToolbar();
        RentanoUtils.setStatusBarColor(AddAmountInBlings.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(AddAmountInBlings.this, true);

        try {
            // If the transaction throws, the exception message is logged and the recharge
            // container stays empty.
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction().replace(R.id.rechargeContainer, new SelectAmountFragment());
            transaction.commit();
        } catch (Exception e) {
            Log.e("FragmentContainer: ", e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is ignored, so any change that UserState broadcasts closes the recharge
        // screen.
        if (o instanceof UserState) {
            finish();
        }

    }

}
