// Stand-in for OneSignal 3.x's OSNotificationPayload (the SDK is not served by any registry): the fields a
// notification handler reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;

    OSNotificationPayload(JSONObject additionalData) {
        this.additionalData = additionalData;
    }
}
