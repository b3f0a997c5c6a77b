/*
 * Loads a bitmap for a plain or HTML-embedded URL and reports the outcome to a Handler: what 1
 * with a Bitmap on success, what 0 with error text on failure. load copies its arguments into
 * fields and resolves the URL. It then starts a thread that looks up the request's entry in the
 * shared Volley cache. A fresh entry is decoded at once, while a missing or expired one sends the
 * request through the Volley queue, whose listeners post the result.
 */
package com.rentano.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.rentano.android.network.VolleySingleton;

import java.net.HttpURLConnection;

/**..
 *
 * Load image from cache or network to the handler
 *
 */

public class NetworkImageLoader {

    String url;
    String tag;
    int resourceId;
    Activity activity;
    double width, height;
    boolean fromHtml;
    /**
     * Set by load before the worker thread starts; the thread reads this field when it runs, not a
     * local copy.
     */
    String resolvedUrl = "";

    /*..To extract the image url from the HTML data..*/
    private String extractSrcUrl(String data) {
        // Finds the first "src" anywhere in the text, not only as an attribute name.
        int indexOf = data.indexOf("src");
        if (indexOf < 0) {
            return "";
        }

        // Skips the 5 characters of src=" to reach the URL, so <img src="a.png"> yields a.png
        // after the cut at the next double quote. If no quote follows, substring throws
        // StringIndexOutOfBoundsException, which this method does not catch.
        data = data.substring(indexOf + 5);
        Log.v("Debug", "2ndedit: url.indexof" + data.indexOf("\"") + "     returnUrl: " + data);
        String endUrl = data.substring(0, data.indexOf("\""));
        Log.v("Debug", "2ndedit returnUrl: " + endUrl);

        return endUrl;


    }

    /**
     * Returns without posting anything when url is null or empty, or when HTML input holds no src.
     */
    public void load(String url, String tag, final Handler handler, int resourceId, final Activity context, double width, double height, boolean fromHtml) {

        this.url = url;
        this.tag = tag;
        this.resourceId = resourceId;
        this.activity = context;
        this.width = width;
        this.height = height;
        this.fromHtml = fromHtml;

        if (url != null && url.length() > 0) {

            if ( fromHtml ) {
                resolvedUrl = extractSrcUrl( url );
            }
            else {
                resolvedUrl = url;
            }

            if ( resolvedUrl != null && resolvedUrl.length() > 0 ) {
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Volley decodes the response within width by height pixels using
                        // FIT_CENTER scaling and RGB_565, which takes 2 bytes per pixel.
                        ImageRequest imageRequest = new ImageRequest(resolvedUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                Message message = new Message();
                                message.obj = response;
                                message.what = 1;
                                // Handler.sendMessage queues the message on the handler's own
                                // thread, so the caller's handleMessage runs there rather than on
                                // this worker thread.
                                handler.sendMessage(message);
                            }
                        }, (int) width, (int) height, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Message message = new Message();
                                if (error != null && error.getMessage() != null) {
                                    message.obj = error.getMessage();
                                } else {
                                    // Uses fixed text when Volley supplies no message, so obj is
                                    // never null on what 0 from this listener.
                                    message.obj = "Network Error";
                                }
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        });
                        imageRequest.setShouldCache(true);
        /* Use the cached image while it is still fresh, else queue the request.*/
                        Cache.Entry cacheValue = VolleySingleton.getInstance(context).getRequestQueue().getCache().get(imageRequest.getCacheKey());
                        if (cacheValue != null) {
                            if (!cacheValue.isExpired()) {
                                    /*..converting byte array cached response to bitmap..*/
                                try {
                                    // Decodes the cached bytes as RGB_565 to match the config the
                                    // network request uses.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    options.inDither = false;                     //Disable Dithering mode
                                    options.inJustDecodeBounds = false;
                                    options.outWidth = (int) width;            //Image width
                                    options.outHeight = (int) height;
                                    Bitmap bitmap;

                                    bitmap = BitmapFactory.decodeByteArray(cacheValue.data, 0, cacheValue.data.length, options);
                                    Message message = new Message();
                                    message.obj = bitmap;
                                    message.what = 1;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message = new Message();
                                    message.obj = e.getMessage();
                                    message.what = 0;
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            } else {
                                // An expired entry is not decoded; the request is queued under the
                                // tag image_req, by which the queue can cancel it.
                                VolleySingleton.getInstance(context).addToRequestQueue(imageRequest, "image_req");
                            }
                        } else {
                            VolleySingleton.getInstance(context).addToRequestQueue(imageRequest, "image_req");
                        }

                    }
                });
                t.start();
            }

        }

    }

    HttpURLConnection connection = null;
}
