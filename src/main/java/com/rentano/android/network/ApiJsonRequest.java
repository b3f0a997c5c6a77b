package com.rentano.android.network;

import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentano.android.activities.ActivityLogin_Signup;
import com.rentano.android.activities.ApplicationController;
import com.rentano.android.events.EventState;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley JSON request that attaches the session headers to every call. A null body means GET, any
 * body means POST. HTTP 401 and 400 send the user to ActivityLogin_Signup (from "unaurthorize" or
 * "400", with the error body as "response"); no connection or a time-out sets EventState ready and
 * notifies, which shows the no-network panel of the screen that observes it.
 */
public class ApiJsonRequest extends JsonObjectRequest {

    public ApiJsonRequest(int method, String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public ApiJsonRequest(String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = sessionHeaders();
        headers.put("content-type", "application/json");
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {
        handOff(error);
        super.deliverError(error);
    }

    /** The session headers, read from AppPreferences each time so a new token is used at once. */
    static Map<String, String> sessionHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-mh-locale-lang", AppPreferences.getInstance().getLanguage());
        headers.put("x-mh-session-token", AppPreferences.getInstance().getSessionToken());
        headers.put("x-mh-app-version", "1.7");
        headers.put("x-mh-platform", "Android");
        headers.put("x-mh-imei", RentanoUtils.getDeviceId(ApplicationController.getInstance()));
        headers.put("x-mh-customer-token", AppPreferences.getInstance().getCustomerToken());
        return headers;
    }

    /** Signals what every screen waits for on a failed call (runs on the main thread). */
    static void handOff(VolleyError error) {
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            EventState.getInstance().setReady(true);
            EventState.getInstance().notifyWithPayload(null);
        } else if (error.networkResponse != null
                && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 400)) {
            Intent intent = new Intent(ApplicationController.getInstance(), ActivityLogin_Signup.class);
            intent.putExtra("from", error.networkResponse.statusCode == 401 ? "unaurthorize" : "400");
            intent.putExtra("response", new String(error.networkResponse.data));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ApplicationController.getInstance().startActivity(intent);
        }
    }
}
