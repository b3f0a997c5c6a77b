/*
 * Entry screen with one start button that opens WelcomeActivity and finishes this activity; it
 * logs a screen-view event to Firebase and Facebook when created. It also registers with the
 * UserState observable in onCreate and unregisters in onDestroy, and any notification from
 * UserState finishes the screen.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.UserState;
import com.rentano.android.utils.LocaleHelper;

import java.util.Observable;
import java.util.Observer;

public class StartProductTool extends Activity implements Observer{
    Context context;
    TextView startButton;
    //track screen view event
    public void trackScreenView(){
        // Both loggers share one try, so a Firebase failure skips the Facebook event.
        try{
            //track event using firebase analytics
            FirebaseAnalytics.getInstance(this).logEvent("VIEW_START_SCREEN",null);
            //track event using fb analytics
            AppEventsLogger.newLogger(this).logEvent("VIEW_START_SCREEN");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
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
        setContentView(R.layout.activity_start);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        // Kept for building the intent inside the click listener, where this refers to the
        // listener.
        context=this;
        //Observe state change
        UserState.getInstance().addObserver(this);
        //lay out content behind the status bar
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // The flag pair is set only on Lollipop (API 21) and above; older devices keep the
            // default layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        startButton=findViewById(R.id.bt_start);
        startButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Disabled on the first tap so repeated taps before finish do not start
                // WelcomeActivity twice; onResume re-enables it.
                startButton.setClickable(false);
                Intent intent=new Intent(context, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        trackScreenView();
    }
    @Override
    protected void onResume(){
        super.onResume();
        startButton.setClickable(true);
    }
    @Override
    protected void onDestroy(){
        // Pairs with the addObserver call in onCreate so the singleton stops notifying this
        // activity once it is destroyed.
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }
    @Override
    public void update(Observable observable,Object o){
        // Any update from UserState finishes the screen, whatever the argument o holds.
        if (observable instanceof UserState ) {
            finish();
        }
    }
}
