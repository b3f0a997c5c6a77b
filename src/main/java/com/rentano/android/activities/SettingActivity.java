/*
 * Shows seven switches that mirror boolean settings in AppPreferences2, plus a language entry that
 * opens a picker filled from the server. onCreate binds the views, copies the stored values into
 * the switches, and only then attaches listeners. Each toggle writes its preference, posts a
 * snapshot of all settings through saveSettings, and reports the change to several analytics
 * services through trackSettingChange. Tapping the language text calls fetchLanguageList, whose
 * reply feeds showLanguageDialog. Picking a row stores the new language and calls setLanguage,
 * which recreates the activity so the new locale applies.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.AppPreferences2;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
    /**
     * Each switch is bound in onCreate to a layout id that does not always match its field name
     * (this one uses pushMemory). Each maps to one AppPreferences2 flag in loadSwitchStates and
     * setupSwitchListeners.
     */
    SwitchCompat tournamentResultSwitch;
    SwitchCompat newDealsSwitch;
    SwitchCompat promoSwitch;
    SwitchCompat tournamentCancelSwitch;
    SwitchCompat gameSoundSwitch;
    SwitchCompat gameMusicSwitch;
    SwitchCompat vibrationSwitch;
    /**
     * Shows the stored language name and opens the language picker when tapped.
     */
    TextView languageText;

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
        setContentView(R.layout.activity_setting);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        setupToolbar();
        languageText=findViewById(R.id.language);
        tournamentResultSwitch=findViewById(R.id.pushMemory);
        newDealsSwitch=findViewById(R.id.pushNewDeals);
        promoSwitch=findViewById(R.id.pushOccPromos);
        tournamentCancelSwitch=findViewById(R.id.pushCancelTour);
        gameMusicSwitch=findViewById(R.id.gameMusic);
        gameSoundSwitch=findViewById(R.id.gameSound);
        vibrationSwitch=findViewById(R.id.vibration);
        // Order matters: switch states are set before any listener exists, so filling them
        // triggers no saveSettings or tracking. Swapping these two calls would send one save and
        // one event per switch at startup.
        loadSwitchStates();
        setupSwitchListeners();
        // Reads the stored name, which a pick in showLanguageDialog updates before the activity is
        // recreated.
        languageText.setText(AppPreferences.getInstance().getLanguageName());
        languageText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                fetchLanguageList();
            }
        });
    }
    /*
	 * Load switch states
	 * */
    public void loadSwitchStates(){
        // Each if/else sets a switch to its stored flag, the same as setChecked(flag). If this
        // were called after setupSwitchListeners, each change would fire those listeners.
        if(AppPreferences2.getInstance().isPushForResult()){
            tournamentResultSwitch.setChecked(true);
        }
        else{
            tournamentResultSwitch.setChecked(false);
        }

        if(AppPreferences2.getInstance().isPushNewDeals()){
            newDealsSwitch.setChecked(true);
        }
        else{
            newDealsSwitch.setChecked(false);
        }

        if(AppPreferences2.getInstance().isPushForPromo()){
            promoSwitch.setChecked(true);
        }
        else{
            promoSwitch.setChecked(false);
        }

        if(AppPreferences2.getInstance().isPushForCancelTour()){
            tournamentCancelSwitch.setChecked(true);
        }
        else{
            tournamentCancelSwitch.setChecked(false);
        }

        if(AppPreferences2.getInstance().isGameMusic()){
            gameMusicSwitch.setChecked(true);
        }
        else{
            gameMusicSwitch.setChecked(false);
        }

        if(AppPreferences2.getInstance().isGameSound()){
            gameSoundSwitch.setChecked(true);
        }
        else{
            gameSoundSwitch.setChecked(false);
        }

        if(AppPreferences2.getInstance().isVibration()){
            vibrationSwitch.setChecked(true);
        }
        else{
            vibrationSwitch.setChecked(false);
        }

    }

	/*
	 * change application language
	 * */

    public void setLanguage(String lang){
        // Receives only the language code, without the country part kept in preferences. recreate
        // then rebuilds the activity, so attachBaseContext and onCreate run again through
        // LocaleHelper.
        RentanoUtils.prefetchResources(lang, SettingActivity.this);
        recreate();
    }
    //Track events
    public void trackSettingChange(String event,boolean ison){
        // All the trackers share one try, so an exception in any of them skips those after it and
        // is only printed.
        try{
            // The only property is one Is_Applied boolean, sent under the same event name to
            // CleverTap, to the in-house tracker as JSON, and to Facebook and Firebase as a
            // Bundle.
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put("Is_Applied",ison);
            //track event using clevertap
            CleverTapAPI.getDefaultInstance(SettingActivity.this).event.push(event, props);
            //track event using in-house analytics
            AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent(event, new JSONObject(props), ApiUrls.hostEventsUrl);
            //track events using fb analytics
            Bundle fbparams=new Bundle();
            // The same Bundle serves both the Facebook and the Firebase calls.
            fbparams.putBoolean("Is_Applied",ison);
            AppEventsLogger.newLogger(SettingActivity.this).logEvent(event,fbparams);
            //track events using firebase analytics
            FirebaseAnalytics.getInstance(SettingActivity.this).logEvent(event,fbparams);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
/*
	 * show language selection dialog
	 * */

    public void showLanguageDialog(final JSONArray languages){
        LayoutInflater factory=LayoutInflater.from(this);
        // The popup layout is reused for this list: its numberContainer receives one row per
        // language and its pageTitle gets SELECT_LANGUAGE.
        final View trackAccountView=factory.inflate(R.layout.multiple_account_popup, null);
        final Dialog dialog=new Dialog(SettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(trackAccountView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout numberContainer=dialog.findViewById(R.id.numberContainer);
        TextView pageHeader=dialog.findViewById(R.id.pageTitle);
        pageHeader.setText(getResources().getString(R.string.SELECT_LANGUAGE));
        for(int i=0;i<languages.length();i++){
            try{
                TextView language=new TextView(this);
                // Row height is 40 dp converted to pixels, for example 80 px at density 2.0; the
                // separator below uses a raw 4 px height instead.
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(40*getResources().getDisplayMetrics().density));
                language.setLayoutParams(lp);
                language.setText(languages.getJSONObject(i).getString("langname"));
                language.setPadding(10, 0, 0, 0);
                language.setGravity(Gravity.CENTER);
                // The font is loaded from assets again for each row.
                Typeface typeFace=Typeface.createFromAsset(getAssets(), "FaktPro-Normal.otf");
                language.setTypeface(typeFace);
                TextView separator=new TextView(this);
                LinearLayout.LayoutParams slp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,4);
                separator.setLayoutParams(slp);
                separator.setBackgroundColor(getResources().getColor(R.color.SEPERATOR_COLOR));
                // A final copy of i, so each click listener reads its own entry.
                final int index=i;
                language.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        try{
                            // Stores langcode joined to the user's country_iso_code with "_", so
                            // "en" and "IN" give "en_IN". If any key is missing, the JSONException
                            // stops the remaining steps, but the dialog is still dismissed.
                            AppPreferences.getInstance().setLanguage(languages.getJSONObject(index).getString("langcode")+"_"+AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("country_iso_code"));
                            AppPreferences.getInstance().setLanguageName(languages.getJSONObject(index).getString("langname"));
                            // Reached only after both preference writes succeed.
                            setLanguage(languages.getJSONObject(index).getString("langcode"));
                        }
                        catch(JSONException e){
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                numberContainer.addView(language);
                // Separators go only between rows, so n languages give n−1 separators.
                if(i!=languages.length()-1) numberContainer.addView(separator);
            }
            catch(Exception e){
                // A bad entry is skipped with its stack trace printed, and later entries are still
                // added.
                e.printStackTrace();;
            }
        }
        // Besides a pick, the back key or a tap outside also closes the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /*
	 * setup switchlisteners
	 * */

    public void setupSwitchListeners(){
        try{
            // Each listener follows the same three steps: write the flag from isChecked, post all
            // settings through saveSettings, then track the event with the flag read back from
            // preferences.
            tournamentResultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(isChecked){
                        AppPreferences2.getInstance().setPushForResult(true);
                    }
                    else{
                        AppPreferences2.getInstance().setPushForResult(false);
                    }
                    // saveSettings reads the flag just written, so the write must come first.
                    saveSettings();
                    trackSettingChange("Update_Notifications_TournamentResult",AppPreferences2.getInstance().isPushForResult());
                }
            });
            newDealsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(isChecked){
                        AppPreferences2.getInstance().setPushNewDeals(true);
                    }
                    else{
                        AppPreferences2.getInstance().setPushNewDeals(false);
                    }
                    saveSettings();
                    trackSettingChange("Update_Notifications_Deals",AppPreferences2.getInstance().isPushNewDeals());
                }
            });
            promoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(isChecked){
                        AppPreferences2.getInstance().setPushForPromo(true);
                    }
                    else{
                        AppPreferences2.getInstance().setPushForPromo(false);
                    }
                    saveSettings();
                    trackSettingChange("Update_Notifications_Promo",AppPreferences2.getInstance().isPushForPromo());
                }
            });
            tournamentCancelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(isChecked){
                        AppPreferences2.getInstance().setPushForCancelTour(true);
                    }
                    else{
                        AppPreferences2.getInstance().setPushForCancelTour(false);
                    }
                    saveSettings();
                    trackSettingChange("Update_Notifications_TournamentCancel",AppPreferences2.getInstance().isPushForCancelTour());
                }
            });
            // The sound and music switches appear as game_sound and game_music in the snapshot
            // that saveSettings sends.
            gameSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(isChecked){
                        AppPreferences2.getInstance().setGameSound(true);
                    }
                    else{
                        AppPreferences2.getInstance().setGameSound(false);
                    }
                    saveSettings();
                    trackSettingChange("Update_Game_Sound",AppPreferences2.getInstance().isGameSound());
                }
            });
            gameMusicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(isChecked){
                        AppPreferences2.getInstance().setGameMusic(true);
                    }
                    else{
                        AppPreferences2.getInstance().setGameMusic(false);
                    }
                    saveSettings();
                    trackSettingChange("Update_Game_Music",AppPreferences2.getInstance().isGameMusic());
                }
            });
            vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                    if(isChecked){
                        AppPreferences2.getInstance().setVibration(true);
                    }
                    else{
                        AppPreferences2.getInstance().setVibration(false);
                    }
                    saveSettings();
                    trackSettingChange("Update_Game_Vibration",AppPreferences2.getInstance().isVibration());
                }
            });
       }
       catch(Exception e){
           e.printStackTrace();
       }
    }
    /*
  	 * Setup  toolbar
  	 * */

    public void setupToolbar(){
        // The title is drawn in white, and the right-side text shows LOGOUT.
        Toolbar toolBar=findViewById(R.id.settingToolbar);
        TextView titleText=toolBar.findViewById(R.id.PageHeaderTitle);
        titleText.setText(getResources().getString(R.string.SETTINGS));
        titleText.setTextColor(Color.parseColor("#ffffff"));
        TextView rightText=(TextView)toolBar.findViewById(R.id.right_side_text);
        rightText.setText(getResources().getString(R.string.LOGOUT));
        rightText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });
        ImageView backBtn=(ImageView)toolBar.findViewById(R.id.left_side_img);
        // Sets the back arrow image; its tap follows the same path as the system back key,
        // including the exit animation.
        backBtn.setImageResource(R.drawable.arrow_back);
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
    }

	/*
	 * Get language list from server
	 * */
    public void fetchLanguageList(){
        try{
            DialogHelper.getInstance().showProgressDialog("Please Wait", SettingActivity.this);
            // The URL ends with the stored language string, for example "en_IN". Only status 1
            // opens the picker; other statuses and errors just close the progress dialog.
            ApiJsonRequest apiJsonRequest=new ApiJsonRequest(ApiUrls.languageUrl+AppPreferences.getInstance().getLanguage(),null, new  Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response){
                    try{
                        DialogHelper.getInstance().dismissProgressDialog();
                        if(response.getInt("status")==1){
                           showLanguageDialog(response.getJSONArray("lang_list"));
                        }
                    }
                    catch(Exception e) {e.printStackTrace();}
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error){
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(SettingActivity.this).addToRequestQueue(apiJsonRequest);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /*
    * save user game settings on server
    * */
    public void saveSettings(){
        try{
            // Each toggle opens a progress dialog that either reply closes. The reply body is
            // never read, so local preferences keep the new value whatever the server returns.
            DialogHelper.getInstance().showProgressDialog(getResources().getString(R.string.PLEASE_WAIT), SettingActivity.this);
            JSONObject obj=new JSONObject();
            // The body is a full snapshot: the stored language string plus all seven flags under
            // server key names, for example promoSwitch maps to occasional_promos_notification.
            obj.put("locale_lang",AppPreferences.getInstance().getLanguage());
            obj.put("result_notification",AppPreferences2.getInstance().isPushForResult());
            obj.put("new_deals_notification",AppPreferences2.getInstance().isPushNewDeals());
            obj.put("cancel_tour_notification",AppPreferences2.getInstance().isPushForCancelTour());
            obj.put("occasional_promos_notification",AppPreferences2.getInstance().isPushForPromo());
            obj.put("game_sound",AppPreferences2.getInstance().isGameSound());
            obj.put("game_music",AppPreferences2.getInstance().isGameMusic());
            obj.put("vibration",AppPreferences2.getInstance().isVibration());
            ApiJsonRequest apiJsonRequest=new ApiJsonRequest(ApiUrls.settingsUrl, obj, new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response){
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error){
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
