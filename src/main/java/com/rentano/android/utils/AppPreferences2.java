/*
 * Persists seven on/off settings (several push notification kinds, game music, game sound and
 * vibration) as booleans in one private SharedPreferences file. The file's name comes from the
 * APP_PREF_DATA string resource. Each setter opens an editor on that file, writes one key and
 * commits it, and the matching getter reads the same key back. Every getter returns true when
 * nothing has been stored yet. No value is cached in the object, so every call goes through
 * ApplicationController, which must already have an instance before any method here runs.
 */
package com.rentano.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentano.android.R;
import com.rentano.android.activities.ApplicationController;

public class AppPreferences2 {
    /**
     * Holds no settings itself; the shared instance only gives callers one object to call, while
     * the values live in SharedPreferences.
     */
    public static AppPreferences2 instance = null;

    /**
     * Creates the instance lazily on the first call and returns that same object on later calls.
     */
    public static AppPreferences2 getInstance() {
        if (instance == null)
            instance = new AppPreferences2();
        return instance;
    }
    public void setPushForResult(boolean PUSH_FOR_RESULT) {
        // ApplicationController.getInstance() is the Context both for looking up the file name and
        // for opening the file, so getters and setters reach the same file only while that
        // resource string stays the same.
        SharedPreferences.Editor editor =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit();
        // This key literal must match the one in isPushForResult exactly, or the getter falls back
        // to its default of true.
        editor.putBoolean("PUSH_FOR_RESULT", PUSH_FOR_RESULT);
        // commit writes synchronously on the calling thread before returning, so a read right
        // after this sees the new value; its boolean success result is ignored.
        editor.commit();
    }

    public void setPushForCancelTour(boolean PUSH_FOR_CANCEL_TOUR) {
        SharedPreferences.Editor editor =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit();
        editor.putBoolean("PUSH_FOR_CANCEL_TOUR", PUSH_FOR_CANCEL_TOUR);
        editor.commit();
    }


    public boolean isPushForResult() {
        SharedPreferences sharedPref =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        // Defaulting to true means a fresh install reports this notification kind as on until
        // setPushForResult(false) is stored.
        return sharedPref.getBoolean("PUSH_FOR_RESULT", true);
    }

    public void setPushNewDeals(boolean PUSH_NEW_DEALS) {
        SharedPreferences.Editor editor =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit();
        editor.putBoolean("PUSH_NEW_DEALS", PUSH_NEW_DEALS);
        editor.commit();
    }

    public boolean isPushForCancelTour() {
        SharedPreferences sharedPref =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        // Reads the key written by setPushForCancelTour; an absent key yields true.
        return sharedPref.getBoolean("PUSH_FOR_CANCEL_TOUR", true);
    }


    public void setPushForPromo(boolean PUSH_FOR_PROMO) {
        SharedPreferences.Editor editor =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit();
        editor.putBoolean("PUSH_FOR_PROMO", PUSH_FOR_PROMO);
        editor.commit();
    }

    public boolean isPushNewDeals() {
        SharedPreferences sharedPref =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        // Same default-true rule for the key written by setPushNewDeals.
        return sharedPref.getBoolean("PUSH_NEW_DEALS", true);
    }


    public void setGameMusic(boolean GAME_MUSIC) {
        SharedPreferences.Editor editor =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit();
        editor.putBoolean("GAME_MUSIC", GAME_MUSIC);
        editor.commit();
    }

    public boolean isPushForPromo() {
        SharedPreferences sharedPref =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        // Pairs with setPushForPromo through the "PUSH_FOR_PROMO" key.
        return sharedPref.getBoolean("PUSH_FOR_PROMO", true);
    }


    public void setGameSound(boolean GAME_SOUND) {
        SharedPreferences.Editor editor =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit();
        editor.putBoolean("GAME_SOUND", GAME_SOUND);
        editor.commit();
    }

    public boolean isGameMusic() {
        SharedPreferences sharedPref =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        // Music counts as on until setGameMusic(false) has been committed.
        return sharedPref.getBoolean("GAME_MUSIC", true);
    }


    public void setVibration(boolean VIBRATION) {
        SharedPreferences.Editor editor =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit();
        editor.putBoolean("VIBRATION", VIBRATION);
        editor.commit();
    }

    public boolean isGameSound() {
        SharedPreferences sharedPref =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        // Sound counts as on until setGameSound(false) has been committed.
        return sharedPref.getBoolean("GAME_SOUND", true);
    }




    public boolean isVibration() {
        SharedPreferences sharedPref =
                ApplicationController.getInstance().getSharedPreferences(ApplicationController.getInstance().getResources().getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE);
        // Vibration likewise reads true when no value was ever written.
        return sharedPref.getBoolean("VIBRATION", true);
    }




}
