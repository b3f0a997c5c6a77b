package com.rentano.android.notificationhandler;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.rentano.android.activities.ApplicationController;
import com.rentano.android.activities.SplashPage;

import org.json.JSONObject;

/**
 * A tapped push starts the app from SplashPage with the push's data (JSON string) as extra
 * "notificationData"; SplashPage parks it in NotificationDispatcher for the main screen.
 */
public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Intent intent = new Intent(ApplicationController.getInstance(), SplashPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            intent.putExtra("notificationData", data.toString());
        }
        ApplicationController.getInstance().startActivity(intent);
    }
}
