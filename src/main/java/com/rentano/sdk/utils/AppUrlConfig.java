/*
 * Process-wide holder for the API base URL and the install source, kept in static fields.
 * setUrlType picks one of three hosts from an environment name and appends the shared API version
 * path. getInstance lazily creates the instance through which the URL is read and written.
 */
package com.rentano.sdk.utils;

import android.util.Log;

public class AppUrlConfig {
    static AppUrlConfig instance = null;
    static String apiVersion = "v1.3/";
    public static String baseUrl;
    public static String installSource = "ORGANIC";

    public static AppUrlConfig getInstance() {
        if (instance == null) {
            instance = new AppUrlConfig();
        }
        Log.d("AppURLcall", "App url null instance");
        return instance;
    }

    public static AppUrlConfig setUrlType(String env) {
        // A host is chosen only while no base URL is stored; after that, calls return the existing
        // instance unchanged. env must not be null, and any name other than DEV_URL or QA_URL
        // selects the third host.
        if (getInstance().getBaseUrl() == null || instance == null) {
            Log.d("AppURLcall", "App url non null instance");
            instance = new AppUrlConfig();
            if (env.equals("DEV_URL")) {
                getInstance().setBaseUrl("http://apidev.vendor.example:8040/" + apiVersion);
            } else if (env.equals("QA_URL")) {
                getInstance().setBaseUrl("https://apiqa.vendor.example/" + apiVersion);
            } else {
                getInstance().setBaseUrl("https://api.vendor.example/" + apiVersion);
            }
        }

        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // baseUrl is static, so a value set through one instance is kept when a new instance
        // replaces it.
        this.baseUrl = baseUrl;
    }
}
