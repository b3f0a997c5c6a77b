// Stand-in for OneSignal 3.x's OSNotification (the SDK is not served by any registry).
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
