// Stand-in for OneSignal 3.x's OSNotificationOpenResult (the SDK is not served by any registry).
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
