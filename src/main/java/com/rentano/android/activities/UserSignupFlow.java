/*
 * Hosts the signup steps as fragments in R.id.fragmentContainer. The launching intent's
 * "defaultFragment" and "action" extras decide which fragment starts. The "action" string is read
 * once in onCreate and handed to the fragment it creates. Like the profile screen, it observes the
 * UserState singleton from onCreate to onDestroy and finishes on any notification. Back presses
 * check an app preference and the static overlayShown flag before falling back to the normal
 * fragment back stack.
 */
package com.rentano.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.rentano.android.R;
import com.rentano.android.events.UserState;

import com.rentano.android.fragments.BuildProfileFragment;
import com.rentano.android.fragments.CreateProfileFragment;
import com.rentano.android.fragments.MobileUpdateFragment;
import com.rentano.android.fragments.PhoneNumberVerificationFragment;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;
import java.util.Observer;

public class UserSignupFlow extends FragmentActivity implements Observer {

    /**
     * Starts as an empty string so the equals checks below have a value to compare when the intent
     * carries no "action" extra.
     */
    String action = "";
    /**
     * Static, so its value is shared across instances and outlives any one activity. When it is 1,
     * the next back press hides CreateProfileFragment.avatarLayout and resets the flag to 0
     * instead of leaving the screen.
     */
    public static int overlayShown = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_signup_flow);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        UserState.getInstance().addObserver(this);
        if (getIntent().hasExtra("action")) {
            action = getIntent().getStringExtra("action");
        }
        // Only "onlyBuild" opens BuildProfileFragment directly. A missing extra, any other value,
        // or an exception while reading it falls back to showInitialFragment. A recreated screen
        // keeps its restored fragment, except "updateMobile", whose fragment is replaced with its action.
        if (savedInstanceState == null || action.equals("updateMobile")) {
        try {
            if (getIntent().hasExtra("defaultFragment")) {
                if (getIntent().getStringExtra("defaultFragment").equals("onlyBuild")) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new
                            BuildProfileFragment()).commit();
                } else {
                    showInitialFragment();
                }
            } else {
                showInitialFragment();
            }
        } catch (Exception ex) {
            showInitialFragment();
        }
        }
        RentanoUtils.setMiuiDarkStatusBar(this, true);
    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    public void showInitialFragment() {
        try {
            if (action.equals("updateMobile")) {
                // Uses replace rather than add because this branch also runs on a recreated
                // screen, where the container already holds a restored fragment. Any other action
                // adds a PhoneNumberVerificationFragment built with the same action string.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new
                        MobileUpdateFragment(action)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new
                        PhoneNumberVerificationFragment(action)).commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to whichever fragment currently occupies the container, so the
        // fragment that started the request receives it.
        Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        visibleFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the build-profile status is "Enable", finish is requested, but the method still
        // continues into the overlay check below. An open overlay is still hidden, or the back
        // stack is still popped.
        if (AppPreferences.getInstance().getBuildProfileStatus().equals("Enable")) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            finish();
        }
        if (overlayShown == 1) {
            if (CreateProfileFragment.avatarLayout != null)
                CreateProfileFragment.avatarLayout.setVisibility(View.GONE);
            overlayShown = 0;
        } else
            super.onBackPressed();
    }

    @Override
    public void update(Observable observable, Object o) {
        Log.e("UserSignupFlow press", "****************************");
        // Closes the flow on any notification, whichever observable or argument triggered it.
        finish();
    }

}
