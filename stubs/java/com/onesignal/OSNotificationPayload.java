// Stand-in for OneSignal 3.x's OSNotificationPayload (the SDK is not served by any registry): the fields a
// notification handler reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String notificationID;
    public JSONObject additionalData;

    OSNotificationPayload(String notificationID, JSONObject additionalData) {
        this.notificationID = notificationID;
        this.additionalData = additionalData;
    }
}
