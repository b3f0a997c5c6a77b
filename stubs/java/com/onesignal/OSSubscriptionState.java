// Stand-in for OneSignal 3.x's OSSubscriptionState (the SDK is not served by any registry): the ids
// OneSignal made at init and the subscription setting.
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;
    private final String pushToken;
    private final boolean userSubscriptionSetting;

    OSSubscriptionState(String userId, String pushToken, boolean userSubscriptionSetting) {
        this.userId = userId;
        this.pushToken = pushToken;
        this.userSubscriptionSetting = userSubscriptionSetting;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }

    public boolean getUserSubscriptionSetting() {
        return userSubscriptionSetting;
    }
}
