package com.rentano.android.gameresult;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rentano.android.R;
import com.rentano.android.utils.LocaleHelper;

/**
 * Declared result of a ticket. Hosts WinnerScreenFragment, which reads the extras (response,
 * ticket_id, badgeColor, tour_type, gradient_up, gradient_down, tour_name) through this intent.
 */
public class WinnerScreen extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WinnerScreenFragment(getIntent().getStringExtra("response"), getIntent().getStringExtra("ticket_id")))
                    .commit();
        }
    }

    /**
     * While the result panel is shown, back only hides it.
     */
    @Override
    public void onBackPressed() {
        if (WinnerScreenFragment.resultShownState == 1) {
            WinnerScreenFragment.resultLayout.setVisibility(View.GONE);
            WinnerScreenFragment.resultShownState = 0;
        } else {
            finish();
        }
    }
}
