// Stand-in for OneSignal 3.x's OSSubscriptionState (the SDK is not served by any registry): the ids
// OneSignal made at init.
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;
    private final String pushToken;

    OSSubscriptionState(String userId, String pushToken) {
        this.userId = userId;
        this.pushToken = pushToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
