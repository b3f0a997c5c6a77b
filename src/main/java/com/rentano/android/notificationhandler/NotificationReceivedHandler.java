package com.rentano.android.notificationhandler;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * OneSignal's callback for a push that arrives; OneSignal shows it, the app has nothing to add.
 */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
    }
}
