// Stand-in for CleverTap 3.x's EventHandler (the SDK is not served by any registry): logs the events pushed
// to it; nothing is sent anywhere.
package com.clevertap.android.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventHandler {

    EventHandler() {
    }

    public void push(String eventName) {
        record(eventName + " {}");
    }

    public void push(String eventName, Map<String, ?> eventActions) {
        record(eventName + " " + eventActions);
    }

    /**
     * The "Charged" event: charge details and the items bought.
     */
    public void push(String chargedEventName, HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items) {
        record(chargedEventName + " " + chargeDetails + " items " + items);
    }

    private void record(String entry) {
        Log.d("CleverTap", "event " + entry);
    }
}
