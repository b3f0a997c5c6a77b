/*
 * Keeps the chosen server type and API base URL in the shared preferences file named by
 * R.string.SharedPref, and reads a few string values from the app's manifest meta-data. Setters
 * write one key each and commit; getUrlType and getBaseUrl fall back, when their key is empty, to
 * the manifest ServerMode value: "D" selects development, "Q" selects QA and anything else
 * production. The two getters derive their fallbacks separately, so they agree only while both
 * keys are stored or both are empty. The instance holds no fields, so all state lives in
 * preferences and the manifest.
 */
package com.rentano.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rentano.android.R;
import com.rentano.android.activities.ApplicationController;
import com.rentano.android.utils.RentanoUtils;

public class ServerConfig {

    /**
     * Created lazily on the first getInstance call and shared by every caller; the field is
     * public, so it can also be read or replaced directly.
     */
    public static ServerConfig instance = null;

    public static ServerConfig getInstance(){
        if(instance == null){
            instance = new ServerConfig();
        }

        return instance;
    }


    /**
     * This method is used to set current url type set by the user
     */
    public void setUrlType(String urlType){
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before returning, and its
        // success flag is ignored.
        SharedPreferences.Editor editor = ApplicationController.getInstance().getApplicationContext().getSharedPreferences
                (ApplicationController.getInstance().getApplicationContext().getResources().getString(R.string.SharedPref), 0).edit();

        editor.putString("urlType", urlType);
        editor.commit();
    }


    /**
     * This method is used to get current url type set by the user
     */
    public String getUrlType(){
        String urlType = "";

        try{
            SharedPreferences preferences = ApplicationController.getInstance().getApplicationContext().getSharedPreferences
                    (ApplicationController.getInstance().getApplicationContext().getResources().getString(R.string.SharedPref),
                            Context.MODE_PRIVATE);
            urlType = preferences.getString("urlType", "");

            // An empty stored value means nothing was chosen yet; the fallback is computed on each
            // call and never written back. Example: with nothing stored and ServerMode "Q", the
            // result is "QA_URL".
            if(urlType.equals("")) {
                ApplicationInfo ai = ApplicationController.getInstance().getPackageManager()
                        .getApplicationInfo(ApplicationController.getInstance().getPackageName(), PackageManager.GET_META_DATA);

                // If the meta-data bundle or the ServerMode entry is missing, the null dereference
                // is caught below and the method returns an empty string.
                String serverMode = ai.metaData.getString("ServerMode");

                if(serverMode.equals("D")) {
                    urlType = "DEV_URL";
                } else if(serverMode.equals("Q")) {
                    urlType = "QA_URL";
                } else {
                    urlType = "PRODUCTION_URL";
                }
            } else {
                urlType = preferences.getString("urlType", "");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return  urlType;
    }


    /**
     * This method is used ro set base url.
     */
    public void setBaseUrl(String baseURL){
        SharedPreferences.Editor editor = ApplicationController.getInstance().getApplicationContext().getSharedPreferences
                (ApplicationController.getInstance().getApplicationContext().getResources().getString(R.string.SharedPref), 0).edit();

        editor.putString("baseURL", baseURL);
        editor.commit();
    }


    /**
     * This method is used to return base url.
     */
    public String getBaseUrl(){
        String baseURL = "";

        try{
            SharedPreferences preferences = ApplicationController.getInstance().getApplicationContext().getSharedPreferences
                    (ApplicationController.getInstance().getApplicationContext().getResources().getString(R.string.SharedPref), Context.MODE_PRIVATE);
            baseURL = preferences.getString("baseURL", "");

            // Same fallback as getUrlType: with nothing stored and ServerMode "D", the result is
            // the development host followed by RentanoUtils.getApiVersion().
            if(baseURL.equals("")) {
                ApplicationInfo ai = ApplicationController.getInstance().getPackageManager()
                        .getApplicationInfo(ApplicationController.getInstance().getPackageName(), PackageManager.GET_META_DATA);

                String serverMode = ai.metaData.getString("ServerMode");

                if(serverMode.equals("D")) {
                    baseURL = "http://apidev.sample.example:8040/" + RentanoUtils.getApiVersion();
                } else if(serverMode.equals("Q")) {
                    baseURL = "https://apiqa.sample.example/" + RentanoUtils.getApiVersion();
                } else {
                    baseURL = "https://api.sample.example/" + RentanoUtils.getApiVersion();
                }
            } else {
                // The default here is never used, since this branch runs only when the key already
                // holds a non-empty value.
                baseURL = preferences.getString("baseURL", "https://api.sample.example/" + RentanoUtils.getApiVersion());
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        return baseURL;
    }


    /**
     * This method is used to set base url for image.
     */
    public void setBaseUrlForImage(String baseURL){
        // Written to its own key, baseURLForImage, separate from the API base URL, and committed
        // the same way.
        SharedPreferences.Editor editor = ApplicationController.getInstance().getApplicationContext().getSharedPreferences
                (ApplicationController.getInstance().getApplicationContext().getResources().getString(R.string.SharedPref), 0).edit();

        editor.putString("baseURLForImage", baseURL);
        editor.commit();
    }


    /**
     * This method is used to return iV key for encryption.
     */
    public String getIvForEncryption() {
        String value = "";

        try {
            ApplicationInfo ai = ApplicationController.getInstance().getPackageManager()
                    .getApplicationInfo(ApplicationController.getInstance().getPackageName(), PackageManager.GET_META_DATA);

            // Returns an empty string only if the lookup throws; when the meta-data exists but
            // lacks this key, getString yields null and that null is returned.
            value = ai.metaData.getString("IV_FOR_ENCRYPTION");
        } catch (Exception e) {}

        return value;
    }


    /**
     * This method is used to return cloudinary api key
     */
    public String getCloudinaryApiKey() {
        String value = "";

        try {
            ApplicationInfo ai = ApplicationController.getInstance().getPackageManager()
                    .getApplicationInfo(ApplicationController.getInstance().getPackageName(), PackageManager.GET_META_DATA);

            // Same lookup as getIvForEncryption: an empty string on any exception, null if the key
            // is absent from existing meta-data.
            value = ai.metaData.getString("CLOUDINARY_API_KEY");
        } catch (Exception e) {}

        return value;
    }


    /**
     * This method is used to return cloudinary secret key
     */
    public String getCloudinarySecretKey() {
        String value = "";

        try {
            ApplicationInfo ai = ApplicationController.getInstance().getPackageManager()
                    .getApplicationInfo(ApplicationController.getInstance().getPackageName(), PackageManager.GET_META_DATA);

            // Same pattern again: a missing bundle gives an empty string, a missing key gives
            // null.
            value = ai.metaData.getString("CLOUDINARY_SECRET_KEY");
        } catch (Exception e) {}

        return value;
    }
}
