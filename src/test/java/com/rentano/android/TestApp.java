package com.rentano.android;

import android.content.Context;

import com.rentano.android.activities.ApplicationController;
import com.rentano.standin.GameServer;

/**
 * The app as the tests start it: ApplicationController, with its server setting (the base URL that
 * SelectServerActivity stores through ServerConfig) pointed at the stand-in server before the app reads it.
 */
public class TestApp extends ApplicationController {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        getSharedPreferences(getString(R.string.SharedPref), 0).edit()
                .putString("urlType", "DEV_URL").putString("baseURL", GameServer.url()).commit();
    }
}
