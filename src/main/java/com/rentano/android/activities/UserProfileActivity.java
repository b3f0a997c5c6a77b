/*
 * Shows the user's profile by placing a UserProfileFragment into the activity's container, under a
 * toolbar whose left image closes the screen. The activity registers with the shared UserState
 * singleton in onCreate and unregisters in onDestroy, so any UserState notification while it is
 * alive finishes it. Its base context is wrapped by LocaleHelper before any resource is read, so
 * the layout and toolbar title are resolved in that context's locale.
 */
package com.rentano.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.events.UserState;
import com.rentano.android.fragments.UserProfileFragment;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;
import java.util.Observer;

public class UserProfileActivity extends FragmentActivity implements Observer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        showProfileFragment();
        setupToolbar();
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Paired with deleteObserver in onDestroy; without that, the singleton's observer list
        // would keep holding this activity after it is destroyed.
        UserState.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    public void showProfileFragment() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            UserProfileFragment fragment = new UserProfileFragment();
            ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
            // The transaction goes on the back stack under "ProfileFragment", but onBackPressed
            // below finishes the activity instead of popping it. Any exception thrown while
            // building or committing the transaction is only printed.
            ft.replace(R.id.userProfileView, fragment).addToBackStack("ProfileFragment").commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.userProfileToolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        ImageView leftImg = (ImageView) toolbar.findViewById(R.id.left_side_img);
        title.setText(getResources().getString(R.string.USER_PROFILE));
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the toolbar image and the system back key close
                // the screen the same way.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any notification from UserState finishes the screen; the argument o is not inspected.
        if (observable instanceof UserState) {
            if (this != null) {
             finish();
            }
        }
    }
}
