// Stand-in for the in-house AnalyticsTracker library (no artifact exists): one tracker that keeps the ids it is
// given and logs each event with them, the source and the endpoint URL the event names; nothing is posted.
package com.millionhereanalytics.millionhereanalytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private String source;
    private String advertisingId;
    private String customerId;
    private String deviceId;
    private String language;
    private String sessionId;
    private String appVersion;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance(Context context, String source) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        instance.source = source;
        return instance;
    }

    public static AnalyticsTracker getTracker(Context context, String source) {
        return getInstance(context, source);
    }

    public static AnalyticsTracker create(Context context, String source) {
        return getInstance(context, source);
    }

    public static AnalyticsTracker forActivity(Context context, String source) {
        return getInstance(context, source);
    }

    public synchronized void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public synchronized void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized void setLanguage(String language) {
        this.language = language;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * A player event sent to url, carrying only the tracker's ids.
     */
    public void trackEvent(String url) {
        record(null, null, url);
    }

    public void trackEvent(String name, String url) {
        record(name, null, url);
    }

    public void trackEvent(String name, JSONObject data, String url) {
        record(name, data, url);
    }

    public void trackEventWithData(String name, JSONObject data, String url) {
        record(name, data, url);
    }

    public void logEvent(String name, String url) {
        record(name, null, url);
    }

    public void track(String name, String url) {
        record(name, null, url);
    }

    private synchronized void record(String name, JSONObject data, String url) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("data", data);
            event.put("url", url);
            event.put("source", source);
            event.put("advertising_id", advertisingId);
            event.put("customer_id", customerId);
            event.put("device_id", deviceId);
            event.put("language", language);
            event.put("session_id", sessionId);
            event.put("app_version", appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("AnalyticsTracker", "event " + event);
    }
}
