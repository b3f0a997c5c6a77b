/*
 * Runs one HTTP request off the main thread and hands the response text to a callback on the main
 * thread. A static factory (post or one of the get overloads) builds a task, sets the method,
 * headers and optional body, then starts it with the URL as its only argument. doInBackground
 * calls executeRequest, which opens the connection, writes any body and reads either the normal or
 * the error stream into a string. onPostExecute then passes that string to the callback, if there
 * is one. Exceptions during the request are logged and become an empty string.
 */
package com.razorpay;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpRequestTask extends AsyncTask {
    private String body;
    private StringCallback callback;
    /**
     * The constructor starts this as an empty map, so a task made by get(url, callback) sends no
     * headers. post and the three-argument get replace it with the caller's map.
     */
    private HashMap headers;
    private String method;

    private HttpRequestTask(StringCallback stringCallback) {
        this.headers = new HashMap();
        this.body = null;
        this.callback = stringCallback;
    }

    public static AsyncTask post(String url, String body, HashMap headers, StringCallback stringCallback) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(stringCallback);
        httpRequestTask.method = "POST";
        httpRequestTask.body = body;
        httpRequestTask.headers = headers;
        return httpRequestTask.execute(new String[]{url});
    }

    static AsyncTask get(String url, HashMap headers, CheckoutActivity$1 checkoutActivity$1) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(checkoutActivity$1);
        httpRequestTask.method = "GET";
        httpRequestTask.headers = headers;
        return httpRequestTask.execute(new String[]{url});
    }

    /**
     * Joins the lines with no separator, so line breaks in the body are dropped: "a\nb" comes back
     * as "ab".
     */
    private static String readStream(InputStream inputStream) throws IOException {
        String readLine;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        while (true) {
            readLine = bufferedReader.readLine();
            if (readLine == null) {
                break;
            }
            sb.append(readLine);
        }
        bufferedReader.close();
        return sb.toString();
    }

    public static AsyncTask get(String url, StringCallback stringCallback) {
        HttpRequestTask httpRequestTask = new HttpRequestTask(stringCallback);
        httpRequestTask.method = "GET";
        return httpRequestTask.execute(new String[]{url});
    }

    // Returns the response body (the error body for status codes of 400 and above), or "" on failure.
    private String executeRequest(String... urls) {
        InputStream inputStream = null;
        String response;
        try {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Headers must be set before connect and before the body is written, since the
                // request properties are fixed once the connection is used.
                for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
                    httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
                httpURLConnection.setRequestMethod(this.method);
                // Timeouts are in milliseconds: 15 s to connect and 20 s for each read.
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setReadTimeout(20000);
                // Output must be enabled before writing. Only post sets a body, so GET requests
                // skip this block.
                if (this.body != null) {
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.getOutputStream().write(this.body.getBytes("UTF-8"));
                }
                httpURLConnection.connect();
                // For status codes of 400 and above, getInputStream would throw, so the error
                // stream is read instead and its body returned like a normal response.
                if (httpURLConnection.getResponseCode() >= 400) {
                    inputStream = httpURLConnection.getErrorStream();
                } else {
                    inputStream = httpURLConnection.getInputStream();
                }
                response = readStream(inputStream);
            } catch (Exception e) {
                e.getLocalizedMessage();
                Logger.log("error", e.getMessage());
                response = "";
            }
        } catch (Throwable th) {
            // Anything not caught above, such as an Error, still closes the stream before it
            // propagates.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Logger.log("error", e.getMessage());
                }
            }
            throw th;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                Logger.log("error", e.getMessage());
            }
        }
        return response;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        return executeRequest((String[]) objArr);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        String str = (String) obj;
        StringCallback stringCallback = this.callback;
        if (stringCallback != null) {
            stringCallback.onResult(str);
        }
    }
}
