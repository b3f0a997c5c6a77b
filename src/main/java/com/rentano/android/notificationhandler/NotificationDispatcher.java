package com.rentano.android.notificationhandler;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Keeps the data of an opened push (received before sign-in is checked) until the main screen
 * shows, which hands it to NotificationHandler once.
 */
public class NotificationDispatcher {

    private static NotificationDispatcher instance;
    private JSONObject pending;

    public static NotificationDispatcher getInstance() {
        if (instance == null)
            instance = new NotificationDispatcher();
        return instance;
    }

    public void handleNotification(JSONObject data) {
        pending = data;
    }

    /** Opens what a parked push points at, from the main screen. */
    public void dispatch(Activity activity) {
        if (pending != null) {
            JSONObject data = pending;
            pending = null;
            new NotificationHandler(data, activity);
        }
    }
}
