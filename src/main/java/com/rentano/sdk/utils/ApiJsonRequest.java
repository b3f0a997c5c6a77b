/*
 * Volley JSON object request that chooses GET or POST depending on whether a body is given, and
 * sends a set of session and device headers with every call. Volley asks for the headers when it
 * sends the request, and the values are read then from static CurrencyHelper getters, so each
 * request carries the values current at that time.
 */
package com.rentano.sdk.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentano.sdk.activities.CurrencyHelper;

public class ApiJsonRequest  extends JsonObjectRequest {
    public ApiJsonRequest(int method, String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public ApiJsonRequest(String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body selects GET; any body selects POST.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map getHeaders() {
        HashMap headers = new HashMap();
        new CurrencyHelper();
        headers.put("x-mh-locale-lang", CurrencyHelper.getLanguage());
        headers.put("x-mh-session-token", CurrencyHelper.getSessionToken());
        headers.put("x-mh-app-version", CurrencyHelper.getAppVersion());
        headers.put("x-mh-platform", "Android");
        headers.put("x-mh-imei", CurrencyHelper.getDeviceId());
        headers.put("x-mh-customer-token", CurrencyHelper.getCustomerToken());
        // The content type is given here as a plain header and again by getBodyContentType, which
        // adds the UTF-8 charset.
        headers.put("content-type", "application/json");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
