/*
 * Lets the user switch the backend server the app talks to. onCreate reads the stored URL type
 * from ServerConfig and checks the matching radio button, then attaches the listener. Picking a
 * button stores that server's URL type, API base URL and image base URL in ServerConfig, clears
 * the login status, customer token, session token and language in AppPreferences, shows a restart
 * toast and closes the screen.
 */
package com.rentano.android.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rentano.android.R;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;

public class SelectServerActivity extends Activity {

    RadioGroup serverSettingGroup;
    RadioButton productionButton, devUrlButton, qaUrlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_server);
        serverSettingGroup = (RadioGroup) findViewById(R.id.serverSetting);

        productionButton = (RadioButton) findViewById(R.id.production);
        devUrlButton = (RadioButton) findViewById(R.id.devUrl);
        qaUrlButton = (RadioButton) findViewById(R.id.qaUrl);

        // getUrlType re-reads preferences on each call, up to three times here; if it returns none
        // of the three names, for example an empty string after a failed lookup, no button starts
        // checked.
        if (ServerConfig.getInstance().getUrlType().equals("PRODUCTION_URL")) {
            productionButton.setChecked(true);
        } else if (ServerConfig.getInstance().getUrlType().equals("DEV_URL")) {
            devUrlButton.setChecked(true);
        } else if (ServerConfig.getInstance().getUrlType().equals("QA_URL")) {
            qaUrlButton.setChecked(true);
        }

        // The listener is attached only after the initial setChecked call, so restoring the
        // current choice does not fire it; firing it would log the user out and finish the screen
        // at once.
        serverSettingGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The three branches are separate ifs, but a checked id matches at most one; each
            // writes its own URL type and base URLs and then runs the same logout steps.
            if (checkedId == R.id.production) {
                ServerConfig.getInstance().setUrlType("PRODUCTION_URL");
                Toast.makeText(SelectServerActivity.this, "Please restart app for changes.", Toast.LENGTH_LONG).show();
                ServerConfig.getInstance().setBaseUrl("https://api.sample.example/" + RentanoUtils.getApiVersion());
                ServerConfig.getInstance().setBaseUrlForImage("https://s3.amazonaws.com/sample.s3.dev/");
                // Sets the login flag to false and the tokens and language to empty strings, so no
                // session data from the previously selected server stays stored.
                AppPreferences.getInstance().setLoginStatus(false);
                AppPreferences.getInstance().setCustomerToken("");
                AppPreferences.getInstance().setSessionToken("");
                AppPreferences.getInstance().setLanguage("");
                // Closing after the first change means each visit to this screen applies exactly
                // one selection.
                finish();
            }

            if (checkedId == R.id.devUrl) {
                ServerConfig.getInstance().setUrlType("DEV_URL");
                ServerConfig.getInstance().setBaseUrl("http://apidev.sample.example:8040/" + RentanoUtils.getApiVersion());
                ServerConfig.getInstance().setBaseUrlForImage("https://s3.amazonaws.com/sample.s3.dev/");
                Toast.makeText(SelectServerActivity.this, "Please restart app for changes.", Toast.LENGTH_LONG).show();
                AppPreferences.getInstance().setLoginStatus(false);
                AppPreferences.getInstance().setCustomerToken("");
                AppPreferences.getInstance().setSessionToken("");
                AppPreferences.getInstance().setLanguage("");
                finish();
            }

            if (checkedId == R.id.qaUrl) {
                ServerConfig.getInstance().setUrlType("QA_URL");
                Toast.makeText(SelectServerActivity.this, "Please restart app for changes.", Toast.LENGTH_LONG).show();
                ServerConfig.getInstance().setBaseUrl("https://apiqa.sample.example/" + RentanoUtils.getApiVersion());
                ServerConfig.getInstance().setBaseUrlForImage("https://s3.amazonaws.com/sample.s3.qa/");
                AppPreferences.getInstance().setLoginStatus(false);
                AppPreferences.getInstance().setCustomerToken("");
                AppPreferences.getInstance().setSessionToken("");
                AppPreferences.getInstance().setLanguage("");
                finish();
            }
        }
    };
}
