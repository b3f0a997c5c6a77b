// Stand-in for the OneSignal 3.x push SDK (not served by any registry): keeps the handlers it is given, makes a
// user id and push token once per install, and lets a test deliver a push (deliverOpened) to the registered
// handlers as a device would when a notification arrives and is tapped.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {

        private final Context context;
        private OSInFocusDisplayOption displayOption;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder autoPromptLocation(boolean enable) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static Builder settings;
    private static String userId;
    private static String pushToken;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Takes the builder's settings; the user id and push token are made on the first start and kept in the
     * app's preferences from then on.
     */
    private static synchronized void init(Builder builder) {
        settings = builder;
        SharedPreferences prefs = builder.context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", null);
        pushToken = prefs.getString("push_token", null);
        if (userId == null || pushToken == null) {
            userId = UUID.randomUUID().toString();
            pushToken = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).putString("push_token", pushToken).apply();
        }
        Log.d(TAG, "init: user id " + userId + ", in focus " + builder.displayOption);
    }

    public static synchronized void setSubscription(boolean enable) {
        Log.d(TAG, "subscription " + enable);
    }

    /**
     * Null until init has run.
     */
    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
        if (settings == null) {
            return null;
        }
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId, pushToken));
    }

    /**
     * A push with this additional data arrives and the user taps it: the received handler, then the opened
     * handler, are called (those init registered). Does nothing before init.
     */
    public static void deliverOpened(JSONObject additionalData) {
        Builder current;
        synchronized (OneSignal.class) {
            current = settings;
        }
        if (current == null) {
            return;
        }
        OSNotification notification = new OSNotification(new OSNotificationPayload(additionalData));
        if (current.receivedHandler != null) {
            current.receivedHandler.notificationReceived(notification);
        }
        if (current.openedHandler != null) {
            current.openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        }
    }
}
