/*
 * Persists login state, tokens, profile and section data and assorted flags as key-value pairs,
 * behind a lazily created singleton reached through getInstance. Most setters open the
 * preferences, write one key with an Editor and commit it, and the matching getter reads the same
 * key back with a default. Writer and reader are linked only by the literal key string, so both
 * must change together. Methods that catch an exception print it and return their starting value,
 * usually null or false; uncaught ones let it reach the caller.
 */
package com.rentano.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentano.android.R;
import com.rentano.android.activities.ApplicationController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value lives in one SharedPreferences file, named by the APP_PREF_DATA string resource and
 * opened with MODE_PRIVATE. ApplicationController's instance must exist before any method
 * here is called. jsonData and count are held only in memory and are gone when the process ends.
 */
public class AppPreferences {

    public static AppPreferences instance = null;
    /**
     * Set and returned as the same reference, with no copy, so a change made through one holder is
     * seen by every other.
     */
    JSONObject jsonData;
    public int count;
    boolean pending=false;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the public
     * instance field can also be read or replaced directly.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Overwrites any earlier token; getCustomerToken reads the same key.
     */
    public void setCustomerToken(String value){
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("customerToken", value);
            // commit() writes synchronously, so the token is on disk by the time this method
            // returns.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Translates the caller's section name into the stored key: "Vault" becomes VAULT, "Profile"
     * PROFILE, "PurchaseTickets" GAMEDETAIL and "Lobby" LOBBY, while TOURDETAIL and LEADERBOARD
     * are stored as given. An unknown name writes nothing, and a null key throws since nothing
     * here catches it. getSectionValue takes the stored keys, so a value saved as
     * "PurchaseTickets" is read back with "GAMEDETAIL".
     */
    public void saveSectionValue(String key,String value){
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if(key.equals("Vault"))
            editor.putString("VAULT", value);
        else if(key.equals("Profile"))
            editor.putString("PROFILE", value);
        else if(key.equals("PurchaseTickets"))
            editor.putString("GAMEDETAIL", value);
        else if(key.equals("Lobby"))
            editor.putString("LOBBY", value);
        else if(key.equals("TOURDETAIL"))
            editor.putString("TOURDETAIL", value);
        else if(key.equals("LEADERBOARD"))
            editor.putString("LEADERBOARD", value);
        // Runs even when no branch matched, in which case there is nothing to write.
        editor.commit();
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Read back by isLoggedIn, which returns false until this has stored true.
     */
    public void setLoginStatus(boolean value) {
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("loginStatus", value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSessionToken(String value){
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("sessionToken", value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSyncData(JSONObject value) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.commit();
        // A null value throws NullPointerException at toString(), which this method does not
        // catch.
        editor.putString("syncData", value.toString());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getSyncData sees the new value immediately.
        editor.apply();
    }

    /**
     * Stored under "isScoreAbl", the same key isScoreAble reads.
     */
    public void setScoreAble(boolean bool) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isScoreAbl", bool);
        editor.commit();
    }

    public boolean isLoggedIn() {
        boolean loginStatus = false;
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            loginStatus = pref.getBoolean("loginStatus", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginStatus;
    }

    /**
     * Returns "" when no token was saved; null comes back only if reading the preferences threw.
     */
    public String getCustomerToken(){
        String token=null;
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            token = pref.getString("customerToken", "");

        }catch (Exception e){
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Uses its own key, sessionTokenSync, so setting it leaves sessionToken unchanged and the
     * reverse.
     */
    public void setSessionTokenSync(String value){
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("sessionTokenSync", value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setShippingAddress(JSONObject jsonAddress) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // String.valueOf turns a null address into the text "null", which getShippingAddress
        // cannot parse into an object and so returns null for.
        editor.putString("ShippingAddress", String.valueOf(jsonAddress));
        editor.commit();
    }


    public void setUserFirstFlow(boolean value){
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("userFirstFlow", value);
        editor.commit();
    }



    /**
     * Like getCustomerToken, gives "" when unset and null only after an exception.
     */
    public String getSessionToken(){
        String token=null;
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            token = pref.getString("sessionToken","");

        }catch (Exception e){
            e.printStackTrace();
        }
        return token;
    }

    public void setCustomerData(String value){
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("customerData", value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public JSONObject getCustomerDataJson() {
        JSONObject jsonData = null;
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            // An absent value defaults to "", which the JSONObject constructor rejects, so with no
            // saved customer data this returns null rather than an empty object; malformed text
            // also gives null.
            jsonData = new JSONObject(pref.getString("customerData",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Paired with getLanguage; the display name lives under a separate key written by
     * setLanguageName.
     */
    public void setLanguage(String value){
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("language", value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getLanguage(){
        String value=null;
        try {
            SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
            // Defaults to "" when unset, unlike getLanguageName, which defaults to "English".
            value = pref.getString("language","");
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }
    public void setTicId(String ticId) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ticId", ticId);
        editor.commit();
    }

    public void setFirstStoragePermission(boolean value) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FirstStoragePermission", value);
        editor.commit();
    }
    /**
     * Stored as text and read back by getBuildProfileStatus, which defaults to "".
     */
    public void setBuildProfileStatus(String buildprofilestatus) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("BuildProfileStatus", buildprofilestatus);
        editor.commit();
    }

    public void setLanguageName(String languageName) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("languageName", languageName);
        editor.commit();
    }
    /**
     * Accepts only the stored key names VAULT, PROFILE, GAMEDETAIL, LOBBY, LEADERBOARD and
     * TOURDETAIL, returning "" for one never saved. Any other name returns null, and a null name
     * throws inside the try, is printed and also yields null.
     */
    public String getSectionValue(String keyVal) {
        String value = null;
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        try {
            if(keyVal.equals("VAULT"))
                value = pref.getString("VAULT", "");
            else if(keyVal.equals("PROFILE"))
                value = pref.getString("PROFILE", "");
            else if(keyVal.equals("GAMEDETAIL"))
                value = pref.getString("GAMEDETAIL", "");
            else if(keyVal.equals("LOBBY"))
                value = pref.getString("LOBBY", "");
            else if(keyVal.equals("LEADERBOARD"))
                value = pref.getString("LEADERBOARD", "");
            else if(keyVal.equals("TOURDETAIL"))
                value = pref.getString("TOURDETAIL", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }




    public JSONObject getSyncData() {
        JSONObject obj = null;
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        String array = pref.getString("syncData", "");
        // No saved data gives a new empty object, while text that fails to parse gives null, so
        // callers must handle both results.
        if (array.equals("")) {
            obj = new JSONObject();
        } else {
            try {
                obj = new JSONObject(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public boolean isScoreAble() {
        boolean isScoreAbl = false;
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        try {
            isScoreAbl = pref.getBoolean("isScoreAbl", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isScoreAbl;
    }

    public String getLanguageName() {
        String language = null;
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        try {
            language = pref.getString("languageName", "English");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }




    public JSONObject getShippingAddress(){
        JSONObject jsonAddress = null;
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        try {
            // Both an unset address, read as the default "", and one saved as "null" fail to parse
            // here, so the result is null in either case.
            jsonAddress = new JSONObject(pref.getString("ShippingAddress", ""));
        }catch (JSONException e ){
            e.printStackTrace();
        }
        return jsonAddress;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public int getCount() {
        return count;
    }

    /**
     * Defaults to true, so this reads true until setUserFirstFlow(false) has been stored.
     */
    public boolean isUserFirstFlow() {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        return pref.getBoolean("userFirstFlow", true);
    }

    public boolean isFirstTimeWinner() {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        return pref.getBoolean("firstTimeWinner", true);
    }

    /**
     * Paired with isFirstTimeWinner, which reads true until this stores false.
     */
    public void setFirstTimeWinner(boolean status) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("firstTimeWinner", status);
        editor.commit();
    }


    public String getBuildProfileStatus(){
        String buildpro_status=null;
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        try {
            buildpro_status = pref.getString("BuildProfileStatus", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return buildpro_status;
    }


    public void setImiAllowed(boolean allowed) {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("imiAllowed", allowed);
        editor.commit();
    }

    /**
     * Returns a boxed Boolean that is never null here, since it wraps a primitive that starts
     * false and is replaced only by the stored value.
     */
    public Boolean isImiAllowed(){
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        boolean allowed = false;
        try {
            allowed = pref.getBoolean("imiAllowed", false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return allowed;
    }

    public Boolean isFirstStoragePermission() {
        SharedPreferences pref = ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        boolean allowed = false;
        try {
            // The stored default is true, so this reports true until
            // setFirstStoragePermission(false) is saved; the initial false is returned only if
            // reading throws.
            allowed = pref.getBoolean("FirstStoragePermission", true);
        }catch (Exception e){
            e.printStackTrace();
        }
        return allowed;
    }
}
