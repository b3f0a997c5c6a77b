package com.rentano.android;

import android.content.Context;

import com.rentano.android.activities.ApplicationController;
import com.rentano.standin.GameServer;

import io.branch.referral.Branch;

/**
 * The app as the tests start it: ApplicationController, with its server setting (the base URL that
 * SelectServerActivity stores through ServerConfig) pointed at the stand-in server before the app reads it,
 * and Branch's tracking off, so that Branch sends nothing to its own servers (no host but this machine's).
 */
public class TestApp extends ApplicationController {

    @Override
    public void onCreate() {
        super.onCreate();
        Branch.getInstance().disableTracking(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        getSharedPreferences(getString(R.string.SharedPref), 0).edit()
                .putString("urlType", "DEV_URL").putString("baseURL", GameServer.url()).commit();
    }

    /**
     * The app with its server setting at a local address nothing listens on. ApiUrls is built once per sandbox from
     * the setting, so a test started as this app names SANDBOX (a package with no classes) to get a sandbox of its own.
     */
    public static class Unreachable extends TestApp {
        public static final String SANDBOX = "com.rentano.unreachable";

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            getSharedPreferences(getString(R.string.SharedPref), 0).edit().putString("baseURL", "http://127.0.0.1:1/v1.3/").commit();
        }
    }
}
