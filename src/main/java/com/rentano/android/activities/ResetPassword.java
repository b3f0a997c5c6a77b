/*
 * Hosts VerifyPasswordFragment in the passwordContainer view under a toolbar titled
 * CHANGE_PASSWORD. onCreate adds the fragment only on a fresh start, then styles the status bar
 * and sets up the toolbar, whose back image calls onBackPressed so it plays the same exit
 * animation as the system back key.
 */
package com.rentano.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.fragments.VerifyPasswordFragment;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.LocaleHelper;

public class ResetPassword extends FragmentActivity{
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        try{
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // On recreation savedInstanceState is non-null and the fragment manager restores the
            // earlier fragment, so replacing only on first creation avoids building a second copy.
            if (savedInstanceState == null) {
               fragmentTransaction.replace(R.id.passwordContainer, new VerifyPasswordFragment()).commit();
            }
            // These calls share the try with the transaction, so if it throws they are skipped and
            // only the message is logged.
            RentanoUtils.setStatusBarColor(this, R.color.white);
            RentanoUtils.setMiuiDarkStatusBar(this,true);
        }
        catch(Exception e){
            Log.e("FragmentContainer: ",e.getMessage());
        }
        // Runs outside the try, so the toolbar is set up even when the fragment step fails.
        setupToolbar();
    }
    /*
      * Setup toolbar
      * */
    public void setupToolbar(){
        try {
            // Each lookup expects its id in activity_resetpassword; any exception is swallowed and
            // skips the remaining steps.
            Toolbar toolbar = (Toolbar) findViewById(R.id.changePassword);
            TextView headerTitle = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
            headerTitle.setText(getResources().getString(R.string.CHANGE_PASSWORD));
            ImageView backBtn = (ImageView) toolbar.findViewById(R.id.left_side_img);
            headerTitle.setTextColor(getResources().getColor(R.color.darker_gray));
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            TextView rightSideText = (TextView) toolbar.findViewById(R.id.right_side_text);
            rightSideText.setVisibility(TextView.GONE);
        } catch (Exception e) {
        }
    }
}
