/*
 * Static helpers shared across the app's screens: parsing and reformatting server timestamps,
 * formatting numbers, building image URLs, reading device and app identity, and setting up view
 * backgrounds and window styling. Many methods read or reset shared singletons such as
 * CheckoutState, CartStore, CartManager, CartItems, TicketCounter, PriceSummary and
 * AppPreferences. A purchase-tracking method reports whatever those singletons hold when it is
 * called, so running a reset method first would report cleared values. Network helpers build an
 * ApiJsonRequest, queue it on VolleySingleton, and update views or preferences later from the
 * response listener. Analytics helpers send one event to several sinks: CleverTap, the Facebook
 * app-events logger, Firebase Analytics and AnalyticsTracker. Most methods catch their own
 * exceptions and return a fallback such as null, false, an empty string or a placeholder date.
 */
package com.rentano.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloudinary.android.MediaManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.activities.ActivityLogin_Signup;
import com.rentano.android.activities.ApplicationController;
import com.rentano.android.booknow.CartItems;
import com.rentano.android.booknow.PriceSummary;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.events.EventState;
import com.rentano.android.events.OfferFilterState;
import com.rentano.android.events.UserState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CartManager;
import com.rentano.android.payment.CartStore;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.settings.ServerConfig;
import com.rentano.sdk.activities.CurrencyHelper;
import com.rentano.sdk.utils.AppUrlConfig;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RentanoUtils {
    public static int pendingRequests = 0;
    /**
     * Process-wide value set by setToken and read by getToken; it is null until setToken is first
     * called, and each call replaces the previous value for every caller.
     */
    public static String token;

    /**
     * Rounds f to the given number of decimal places with HALF_UP rounding and converts back to
     * double, so roundDouble(3.14159, 2) gives 3.14 and roundDouble(2.5, 0) gives 3.0.
     */
    public static double roundDouble(double f, int places) {
        // A negative scale would round to tens, hundreds and so on, so negative places are
        // rejected outright.
        if (places < 0) throw new IllegalArgumentException();

        // The double constructor keeps the exact binary value of f, so rounding works on that
        // value rather than on its shortest decimal form; for example, 1.005 is stored just below
        // 1.005 and rounds to 1.0 at two places.
        java.math.BigDecimal bd = new BigDecimal(f);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Parses a server timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS followed by a zone, and
     * returns epoch milliseconds. It returns 0 when the string is null or does not match the
     * pattern.
     */
    public static long parseToMillis(String d1) {
        long diff = 0;
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            // The Z pattern letter accepts a numeric offset such as +0000 but not a literal
            // trailing Z, so a UTC designator at the end is rewritten first; for example,
            // ...:00.000Z becomes ...:00.000+0000. The explicit offset fixes the instant, so the
            // parser's own time zone does not affect the result.
            Date startDate = sdf.parse(d1.replaceAll("Z$", "+0000"));

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(startDate);

            // A failed parse leaves diff at 0, which cannot be told apart from a real timestamp at
            // the epoch.
            diff = calendar1.getTimeInMillis();

            Log.d("MiliSec: ", String.valueOf(diff));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * Returns d1 minus d2 in milliseconds, parsing both strings the same way as parseToMillis. It
     * returns 0 if either string fails to parse.
     */
    public static long millisBetween(String d1, String d2) {
        long diff = 0;
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date startDate = sdf.parse(d1.replaceAll("Z$", "+0000"));
            Date endDate = sdf.parse(d2.replaceAll("Z$", "+0000"));

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(startDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);

            // The sign follows the argument order: if d1 is one hour after d2 the result is
            // 3600000, and if d1 is one hour before d2 it is -3600000.
            diff = (calendar1.getTimeInMillis() - calendar.getTimeInMillis());

            Log.d("MiliSec: ", String.valueOf(diff));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * Decodes a drawable resource and crops a strip of the given height, starting 10 pixels from
     * its top and as wide as the image. It then runs the RenderScript intrinsic blur over the
     * strip and returns a new bitmap holding the result.
     */
    public static Bitmap blurBitmap(Activity activity, int height, int resId) {
        Matrix matrix;
        matrix = new Matrix();
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);

        int width = Math.round(bitmap.getWidth());

        matrix.postScale(width, height);

        // Bitmap.createBitmap throws IllegalArgumentException unless the decoded image is at least
        // height + 10 pixels tall, so height must respect the resource's size.
        bitmap = Bitmap.createBitmap(bitmap, 0, 10, width, height);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        // The blur writes into a separate copy because the intrinsic reads from one allocation and
        // writes into another; the copy also fixes the size and config of the output.
        Bitmap bitmapBlur = Bitmap.createBitmap(resizedBitmap);
        RenderScript mRenderScript = RenderScript.create(activity);
        ScriptIntrinsicBlur mBlur = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));

        Allocation input = Allocation.createFromBitmap(mRenderScript, resizedBitmap);
        Allocation output = Allocation.createFromBitmap(mRenderScript, bitmapBlur);
        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25.
        mBlur.setRadius(20.5f);
        mBlur.setInput(input);
        mBlur.forEach(output);
        // forEach writes only into the output allocation; copyTo moves the pixels back into the
        // Java-side bitmap that is returned.
        output.copyTo(bitmapBlur);

        return bitmapBlur;
    }

    /**
     * Reads user_profile.currency_symbol from the cached customer JSON. It returns null if the
     * profile or the key is missing.
     */
    public static String getCurrencySymbol() {
        String symbol = null;
        try {
            JSONObject userJson = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile");
            symbol = userJson.getString("currency_symbol");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return symbol;
    }

    /**
     * Appends an English ordinal suffix to i, choosing by the last digit except for 11 to 13. For
     * example, 1 becomes "1st", 22 becomes "22nd", 12 becomes "12th" and 40 becomes "40th".
     */
    public static String ordinalSuffix(int i) {
        String ordinal;
        // 11, 12 and 13 end in 1, 2 and 3 but take "th", so they are handled before the last-digit
        // switch.
        if (i >= 11 && i <= 13) {
            ordinal = i + "th";
        } else {
            switch (i % 10) {
                case 1:
                    ordinal = i + "st";
                    break;
                case 2:
                    ordinal = i + "nd";
                    break;
                case 3:
                    ordinal = i + "rd";
                    break;
                default:
                    ordinal = i + "th";
                    break;
            }
        }

        return ordinal;
    }

    public static void setToken(String tkn) {
        token = tkn;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Type 1 produces a signed URL for a private Cloudinary asset using a client built from the
     * app's credentials. Any other type produces a plain URL from the globally initialised
     * MediaManager, which must be set up before this is called.
     */
    public static String buildImageUrl(int type, String path) {
        if (type == 1) {
            // signed(true) adds a signature computed from the API secret, which private delivery
            // type requires. A new client is created on every call.
            return createCloudinary().url().signed(true).type("private").generate(path);
        } else {
            return MediaManager.get().url().generate(path);
        }
    }

    /**
     * Returns the telephony device identifier, or an empty string when there is no telephony
     * service or the call throws, for example with a SecurityException when the phone-state
     * permission has not been granted.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr != null) {
            try {
                deviceId = mTelephonyMgr.getDeviceId();
            } catch (Exception exception) {
            }
        }

        return deviceId;
    }

    /**
     * Reads the stream to its end and returns the MD5 digest as 32 lowercase hex characters. It
     * returns an empty string if reading or hashing fails. The stream is left open and fully
     * consumed.
     */
    public static String md5Hex(InputStream inputStream) {
        String ret = "";
        char[] hexDigits = "0123456789abcdef".toCharArray();
        try {
            byte[] buffer = new byte[4096];
            MessageDigest digest = MessageDigest.getInstance("MD5");

            int n = 0;
            // read returns -1 only at end of stream; each pass hashes just the n bytes actually
            // read, so a short final read does not hash stale bytes from the buffer.
            while ((n = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }

            byte[] array = digest.digest();
            StringBuilder builder = new StringBuilder(32);
            for (byte byt : array) {
                // Java bytes are signed, so each nibble is masked with 0xf before indexing. For
                // byte -1 (0xff), (-1 >> 4) & 0xf is 15 and -1 & 0xf is 15, giving "ff".
                builder.append(hexDigits[(byt >> 4) & 0xf]).append(hexDigits[byt & 0xf]);  // NOSONAR
            }
            ret = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Formats with exactly two decimals in the device locale, so the separator may be a comma; for
     * example, 3.456 gives "3.46" in an English locale and "3,46" in a German one.
     */
    public static String formatTwoDecimals(Double number) {
        return String.format(Locale.getDefault(), "%.2f", number);
    }

    /**
     * Builds the account-settings form model from the bundled account_form.json template. It fills
     * user_values from respObject and from the cached user_profile. Verification flags are the
     * strings "1" or "-1". Any exception stops the build and returns whatever formObject holds at
     * that point.
     */
    public static JSONObject buildAccountForm(JSONObject respObject, Activity activity) {
        JSONObject formObject = null;
        try {
            // A null template from readAccountFormJson makes this constructor throw, and the
            // method then returns null.
            formObject = new JSONObject(RentanoUtils.readAccountFormJson(activity));
            JSONObject userValuesObject = new JSONObject();
            userValuesObject.put("email", respObject.getJSONObject("user_values").getJSONObject("email"));
            userValuesObject.put("mobile", respObject.getJSONObject("user_values").getJSONObject("mobile"));
            // Putting a null value into a JSONObject removes the key, so a null uid leaves
            // user_values with no uid entry at all.
            if (respObject.getJSONObject("user_values").isNull("uid")) {
                userValuesObject.put("uid", null);
            } else {
                userValuesObject.put("uid", respObject.getJSONObject("user_values").getJSONObject("uid"));
            }

            // The date of birth counts as verified only when the response's uid object has
            // isVerified equal to 1; a missing uid or any other value gives "-1".
            JSONObject dobObject = new JSONObject();
            if (!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("birthday")) {
                dobObject.put("no", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("birthday"));
                if (respObject.getJSONObject("user_values").isNull("uid")) {
                    dobObject.put("isVerified", "-1");
                } else if (respObject.getJSONObject("user_values").getJSONObject("uid").getInt("isVerified") == 1) {
                    dobObject.put("isVerified", "1");
                } else {
                    dobObject.put("isVerified", "-1");
                }
            } else {
                // Without a stored birthday, the literal placeholder text is shown as the value.
                dobObject.put("no", "MMM-DD-YYYY");
                dobObject.put("isVerified", "-1");
            }
            userValuesObject.put("dob", dobObject);

            JSONObject genderObject = new JSONObject();
            if (!AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").isNull("gender")) {
                String gender = AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("gender");
                // Only "m" in any letter case maps to "Male"; every other non-null value,
                // including an empty string, maps to "Female".
                if (gender.toLowerCase().equals("m")) {
                    genderObject.put("no", "Male");
                } else {
                    genderObject.put("no", "Female");
                }
                genderObject.put("isVerified", "-1");
            } else {
                genderObject.put("no", "Not Available");
                genderObject.put("isVerified", "-1");
            }
            userValuesObject.put("gender", genderObject);

            // The name uses the same verification rule as the date of birth, based on the
            // response's uid.isVerified.
            JSONObject nameObject = new JSONObject();
            nameObject.put("name", AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name"));
            if (respObject.getJSONObject("user_values").isNull("uid")) {
                nameObject.put("isVerified", "-1");
            } else if (respObject.getJSONObject("user_values").getJSONObject("uid").getInt("isVerified") == 1) {
                nameObject.put("isVerified", "1");
            } else {
                nameObject.put("isVerified", "-1");
            }
            userValuesObject.put("name", nameObject);

            formObject.put("user_values", userValuesObject);

            // When the user has no password yet, the sixth entry (index 5) of form.fields is
            // turned into a create-password field. The template must have at least six fields, or
            // the resulting JSONException ends the build early.
            if (AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getInt("passwordset") == 0) {
                formObject.getJSONObject("form").getJSONArray("fields").getJSONObject(5).put("name", "createpassword");
                formObject.getJSONObject("form").getJSONArray("fields").getJSONObject(5).put("label", "Create Password");
                formObject.getJSONObject("form").getJSONArray("fields").getJSONObject(5).put("sub_label", "Not Set");
            }

        } catch (Exception ignored) {
        }

        // Returns null if the template could not be read or parsed. If a later step throws, it
        // returns the template with only some of the changes applied.
        return formObject;
    }

    /**
     * Copies the customer token, device id, language and session token from preferences into the
     * AnalyticsTracker, along with a fixed app-version string. The device id comes from the
     * application context, not from the activity.
     */
    public static void sendUserAnalytics(Activity activity) {
        try {
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).setCustomerId(AppPreferences.getInstance().getCustomerToken());
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).setDeviceId(getDeviceId(ApplicationController.getInstance().getApplicationContext()));
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).setLanguage(AppPreferences.getInstance().getLanguage());
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).setSessionId(AppPreferences.getInstance().getSessionToken());
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).setAppVersion("1.7");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the translucent-status flag and lets the window draw the system bar background, then
     * sets the bar to the colour resource id passed as color. Nothing changes on API level 21 or
     * below.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        try {
            Window window = activity.getWindow();
            // The condition is strictly greater than 21, so API level 21 itself skips the change
            // even though it supports setStatusBarColor.
            if (Build.VERSION.SDK_INT > 21) {
                Window window1 = activity.getWindow();
                window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window1.setStatusBarColor(ContextCompat.getColor(activity, color));
            }
        } catch (Exception ignore) {
            ;
        }
    }

    /**
     * Fetches the unused-ticket counters for a logged-in user and shows the value stored under the
     * tickCount key of response.counter on countView. The view is hidden when that value is 0 or
     * the request fails.
     */
    public static void loadCounter(Activity activity, TextView countView, final String tickCount) {
        try {


            // Guests never send the request, so countView keeps whatever visibility it already
            // had.
            if (AppPreferences.getInstance().isLoggedIn()) {
                ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.unuseTicketUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.getInt("status") == 1) {
                                        // A status other than 1 leaves the view untouched. A
                                        // missing counter key throws and is caught here, which
                                        // also leaves the view unchanged.
                                        if (response.getJSONObject("counter").getInt(tickCount) != 0) {
                                            countView.setText("" + response.getJSONObject("counter").getString(tickCount));
                                            countView.setVisibility(View.VISIBLE);
                                        } else {
                                            countView.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, such as a timeout or a non-2xx status, hides the
                        // counter instead of showing a stale number.
                        countView.setVisibility(View.GONE);
                    }
                });

                VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the OneSignal push token and OneSignal user id to the given url. The response and any
     * network error are ignored.
     */
    public static void sendPushToken(Context context, String url) {

        // The odd variable name is only a local label; the type is the one returned by getPermissionSubscriptionState().
        OSPermissionSubscriptionState OSPermissionSubscriptionState = null;
        try {
            // If OneSignal cannot supply its state, for example before it is initialised, the
            // method returns without sending anything.
            OSPermissionSubscriptionState = OneSignal.getPermissionSubscriptionState();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        try {
            JSONObject bodyObject = new JSONObject();
            // Either id may be null before the device finishes subscribing; putting a null value
            // into JSONObject drops the key, so the body may omit it.
            bodyObject.put("push_token", OSPermissionSubscriptionState.getSubscriptionStatus().getPushToken());
            bodyObject.put("one_signal_id", OSPermissionSubscriptionState.getSubscriptionStatus().getUserId());

            ApiJsonRequest jsonRequest = new ApiJsonRequest(url, bodyObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the image at path through NetworkImageLoader and sets the resulting bitmap as the
     * frame's background with a fade-in. The bitmap arrives as Message.obj on the handler.
     */
    public static void loadBlurredFrame(FrameLayout frame, String path, Activity activity) {
        try {
            // A Handler built with no arguments binds to the looper of the calling thread, so this
            // must be called from a thread with a looper (normally the main thread) for the view
            // updates to run there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        frame.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

                        // The deprecated BitmapDrawable(Bitmap) constructor does not apply the
                        // display density; setBackground then stretches the drawable to the
                        // frame's bounds.
                        BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                        frame.setBackground(bmpDrawable);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            NetworkImageLoader imageLoader = new NetworkImageLoader();
            imageLoader.load(path, "", handler, 1, activity, 440, 860, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same load-and-fade sequence as loadBlurredFrame, but the bitmap is set as the ImageView's
     * content rather than its background, and a different size argument is passed to the loader.
     */
    public static void loadBlurredImage(ImageView frame, String path, Activity activity) {
        try {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        frame.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

                        frame.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            NetworkImageLoader imageLoader = new NetworkImageLoader();
            imageLoader.load(path, "", handler, 1, activity, 440, 700, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as loadBlurredFrame, applied as the background of a LinearLayout with the same
     * loader arguments.
     */
    public static void loadBlurredLayout(LinearLayout layout, String path, Activity activity) {
        try {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        layout.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

                        BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                        layout.setBackground(bmpDrawable);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            NetworkImageLoader imageLoader = new NetworkImageLoader();
            imageLoader.load(path, "", handler, 1, activity, 440, 860, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a completed cart purchase to CleverTap as a "Charged" event and to AnalyticsTracker
     * as "Ticket_Purchased_Cart". Amounts come from CheckoutState and PriceSummary, and the line
     * items come from CartStore with quantities from CartManager. It must run before
     * resetTicketState clears those singletons.
     */
    public static void trackPurchase(String txnId, Activity activity) {
        try {
            HashMap<String, Object> chargeDetails = new HashMap<>();
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();

            chargeDetails.put("Transaction_ID", txnId);
            chargeDetails.put("Ticket_Purchase_Coupon_Used", CheckoutState.getInstance().getCouponCode());
            chargeDetails.put("Ticket_Purchase_Blings_Used", CheckoutState.getInstance().getUseCredits());
            chargeDetails.put("Ticket_Purchase_Method", CheckoutState.getInstance().getPaymentMethod());
            chargeDetails.put("Ticket_Purchase_Payment_Method", CheckoutState.getInstance().getPaymentMethodEnabled());
            chargeDetails.put("Ticket_Purchase_Winnings_Used", CheckoutState.getInstance().getUseMWallet());
            chargeDetails.put("Purchase By", "Cart");
            chargeDetails.put("Pay_With_Blings", CheckoutState.getInstance().getTotalPrice());
            chargeDetails.put("Pay_With_Winnings", CheckoutState.getInstance().getWalletBalance());
            // The gateway amount is taken from PriceSummary.getTotal, while the other amounts come
            // from CheckoutState.
            chargeDetails.put("Pay_With_Gateway", PriceSummary.getInstance().getTotal());
            chargeDetails.put("Ticket_Purchase_Amount", CheckoutState.getInstance().getBlings());

            boolean free = false;
            // Builds one map per cart entry with its tid, quantity and is_free flag. The free flag
            // becomes true if any entry has is_free equal to 1, so a single free ticket marks the
            // whole purchase. An entry missing tid or is_free throws and aborts all reporting.
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject object = CartStore.getInstance().getItemList().get(i);

                HashMap<String, Object> subItem = new HashMap<>();
                subItem.put("tournamentId", object.getString("tid"));
                subItem.put("qty", CartManager.getInstance().getCount(object.getString("tid")));
                subItem.put("is_free", object.getInt("is_free"));

                items.add(subItem);

                if (object.getInt("is_free") == 1) {
                    free = true;
                }
            }

            chargeDetails.put("Ticket_Purchase_Free_Ticket_Contains", free);

            // CleverTap's charged event takes the transaction details and the list of item maps as
            // separate arguments.
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push("Charged", chargeDetails, items);

            // The same details map is converted to JSON for AnalyticsTracker, which posts to the
            // host events URL. The per-item list is not included in this event.
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).trackEvent("Ticket_Purchased_Cart", new JSONObject(chargeDetails), ApiUrls.hostEventsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the chosen language through LocaleHelper and then touches that context's resources.
     * The returned context is discarded, so only side effects that LocaleHelper itself makes
     * persist.
     */
    public static void prefetchResources(String language, Context context) {
        try {
            Context contextNew;
            contextNew = LocaleHelper.setLocale(context, language);
            contextNew.getResources();
        } catch (Exception ignore) {
            ;
        }
    }

    /**
     * Returns true when the MIUI extra flag was applied, and false on any device or build where
     * the class, field or method is missing or the call fails.
     */
    public static boolean setMiuiDarkStatusBar(Activity activity, boolean darkmode) {
        Class clazz = activity.getWindow().getClass();
        try {
            // MIUI only exposes the dark status bar flag through reflection
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            // setExtraFlags takes a value and a mask; passing darkModeFlag as the mask changes
            // only that bit, setting it when darkmode is true and clearing it otherwise.
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true if any CartStore entry has the same tid string as the given tournament. It
     * returns false when nothing matches, or when either object lacks a tid, which throws and is
     * caught.
     */
    public static boolean containsTournament(JSONObject tournament) {
        try {
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject obj = CartStore.getInstance().getItemList().get(i);
                if (obj.getString("tid").equals(tournament.getString("tid"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return false;
    }

    /**
     * Builds a top-to-bottom two-colour gradient from colour strings such as "#FF0000" or "red".
     * It returns null if either string cannot be parsed, since Color.parseColor throws
     * IllegalArgumentException.
     */
    public static GradientDrawable createGradient(String color1, String color2) {
        GradientDrawable drawable = null;
        try {
            int[] colors = {
                    Color.parseColor(color1),
                    Color.parseColor(color2)};

            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        } catch (Exception ignore) {
            ;
        }

        return drawable;
    }

    /**
     * Loads the app's own fadein animation resource; each call returns a new Animation instance.
     */
    public static Animation getFadeInAnimation(Context activity) {
        return AnimationUtils.loadAnimation(activity,
                R.anim.fadein);
    }

    /**
     * Reads the whole account_form.json asset into a string. It returns null on an IOException,
     * such as a missing asset.
     */
    public static String readAccountFormJson(Activity activity) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open("account_form.json");

            // The buffer is sized from available(), and a single read fills it; the result is the
            // string of those bytes.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The asset's bytes are decoded as UTF-8.
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Like formatTwoDecimals but with six decimal places; for example, 1.5 gives "1.500000" in an
     * English locale.
     */
    public static String formatSixDecimals(Double number) {
        return String.format(Locale.getDefault(), "%.6f", number);
    }

    /**
     * Converts a server timestamp to "yyyy-MM-dd HH:mm:ss" in the device's time zone. For example,
     * 12:00:00.000Z on a device set to UTC+05:30 gives 17:30:00.
     */
    public static String formatDateTime(String apiUpdatedOn) {
        // This placeholder is returned unchanged when parsing fails; it does not follow the
        // successful output format.
        String formattedDate = "00-00-0000 00:00";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date apiTime = sdf.parse(apiUpdatedOn.replaceAll("Z$", "+0000"));

            // Using the default zone means the same input shows different wall-clock times on
            // devices in different zones.
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            serverFormat.setTimeZone(TimeZone.getDefault());
            formattedDate = serverFormat.format(apiTime);
            Log.e("OurDate", formattedDate);
        } catch (Exception ignore) {

        }

        return formattedDate;
    }

    /**
     * Empties the cart (CartStore and CartManager) and returns the checkout flags, credits, blings
     * and coupon to their starting values. It also makes UserState visible again.
     */
    public static void resetTicketState() {
        try {
            CartStore.getInstance().clearItems();
            CartManager.getInstance().clearAll();
            CheckoutState.getInstance().setUseCredits(false);
            UserState.getInstance().setVisible(true);
            CheckoutState.getInstance().setUseMWallet(false);
            CheckoutState.getInstance().setPaymentMethodEnabled(false);
            CheckoutState.getInstance().setCredits(0);
            CheckoutState.getInstance().setBlings(0);
            CheckoutState.getInstance().setCouponCode("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a cart purchase to the Facebook app-events logger twice: "Ticket_Purchased" with the
     * full checkout flags and a free-ticket indicator, and "Ticket_Purchased_Paid" with the price
     * fields only. Values are read from CheckoutState and CartStore.
     */
    public static void logPurchaseFacebook(String txnId, Activity activity) {
        try {
            Bundle purchaseDetails = new Bundle();
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();

            purchaseDetails.putString("Purchase_Coupon_Used", CheckoutState.getInstance().getCouponCode());
            purchaseDetails.putBoolean("Ticket_Purchase_Blings_Used", CheckoutState.getInstance().getUseCredits());
            purchaseDetails.putString("Ticket_Purchase_Method", CheckoutState.getInstance().getPaymentMethod());
            purchaseDetails.putBoolean("Ticket_Purchase_Payment_Method", CheckoutState.getInstance().getPaymentMethodEnabled());
            purchaseDetails.putBoolean("Ticket_Purchase_Winnings_Used", CheckoutState.getInstance().getUseMWallet());
            purchaseDetails.putString("Purchase_By", "Cart");
            purchaseDetails.putDouble("Pay_With_Blings", CheckoutState.getInstance().getTotalPrice());
            purchaseDetails.putDouble("Pay_With_Winnings", CheckoutState.getInstance().getWalletBalance());
            // Here the gateway field carries CheckoutState's coupon discount, unlike the CleverTap
            // version, which uses PriceSummary's total.
            purchaseDetails.putDouble("Pay_With_Gateway", CheckoutState.getInstance().getCouponDiscount());
            purchaseDetails.putDouble("Ticket_Purchase_Amount", CheckoutState.getInstance().getBlings());

            boolean free = false;
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject object = CartStore.getInstance().getItemList().get(i);

                HashMap<String, Object> subItem = new HashMap<>();
                subItem.put("tournamentId", object.getString("tid"));
                subItem.put("qty", CartManager.getInstance().getCount(object.getString("tid")));
                subItem.put("is_free", object.getInt("is_free"));

                items.add(subItem);

                // The free indicator is true if any CartStore entry has is_free equal to 1.
                if (object.getInt("is_free") == 1) {
                    free = true;
                }
            }

            purchaseDetails.putBoolean("Ticket_Purchase_Free_Ticket_Contains", free);

            com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent("Ticket_Purchased", purchaseDetails);

            // The second bundle labels the purchase as "Express Checkout" even though this method
            // reads the cart store.
            Bundle priceDetails = new Bundle();

            priceDetails.putString("Purchase_Coupon_Used", CheckoutState.getInstance().getCouponCode());
            priceDetails.putString("Ticket_Purchase_Method", CheckoutState.getInstance().getPaymentMethod());
            priceDetails.putDouble("Pay_With_Blings", CheckoutState.getInstance().getTotalPrice());
            priceDetails.putDouble("Pay_With_Winnings", CheckoutState.getInstance().getWalletBalance());
            priceDetails.putDouble("Pay_With_Gateway", CheckoutState.getInstance().getCouponDiscount());
            priceDetails.putString("Purchase_By", "Express Checkout");
            priceDetails.putDouble("Ticket_Purchase_Amount", CheckoutState.getInstance().getBlings());

            com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent("Ticket_Purchased_Paid", priceDetails);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the app's own fadeout animation resource; each call returns a new Animation instance.
     */
    public static Animation getFadeOutAnimation(Context activity) {
        return AnimationUtils.loadAnimation(activity,
                R.anim.fadeout);
    }

    /**
     * Formats a server timestamp as "hh:mm a, dd MMMyy" in the device zone: a 12-hour time with AM
     * or PM, then the day, abbreviated month and two-digit year with no space before the year. The
     * month and AM/PM text follow the default locale.
     */
    public static String formatTimeAndDate(String apiUpdatedOn) {
        String formattedDate = "00-00-0000 00:00";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date apiTime = sdf.parse(apiUpdatedOn.replaceAll("Z$", "+0000"));

            SimpleDateFormat serverFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMyy");
            formatDate.setTimeZone(TimeZone.getDefault());
            serverFormat.setTimeZone(TimeZone.getDefault());

            formattedDate = serverFormat.format(apiTime) + ", " + formatDate.format(apiTime);
            Log.e("OurDate", formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Resets express-checkout state: clears CartItems and TicketCounter, zeroes the PriceSummary
     * base price and quantity, and clears the checkout flags and coupon. Unlike resetTicketState,
     * it leaves credits and blings unchanged.
     */
    public static void resetBookNowState() {
        try {
            CartItems.getInstance().clearItems();
            TicketCounter.getInstance().clearAll();
            CheckoutState.getInstance().setUseCredits(false);
            UserState.getInstance().setVisible(true);
            CheckoutState.getInstance().setUseMWallet(false);
            CheckoutState.getInstance().setPaymentMethodEnabled(false);
            PriceSummary.getInstance().setBasePrice(0.0);
            PriceSummary.getInstance().setQuantity(0);
            CheckoutState.getInstance().setCouponCode("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the current user's profile. On status 1 it stores the full response as the cached
     * customer data that other helpers read user_profile from; any other status shows the server
     * message in an error dialog. Network errors are ignored.
     */
    public static void fetchUserProfile(final Activity activity) {

        try {
            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.getProfileUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 1) {
                                    // The whole response body is stored, so the user_profile
                                    // object read elsewhere must be a top-level key of this
                                    // response.
                                    AppPreferences.getInstance().setCustomerData(response.toString());
                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), activity, activity.getResources().getString(R.string.POPUP_ERROR), 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest);

            // This is set as soon as the request is queued, before any response arrives, so
            // anything watching EventState cannot assume the profile has been stored yet.
            EventState.getInstance().setData("getUserProfile");
        } catch (Exception e) {
            // A failure while building or queueing the request is shown to the user as an error
            // dialog rather than only logged.
            DialogHelper.getInstance().showMessageDialog(e.getMessage(), activity, activity.getResources().getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Reports an express-checkout purchase to CleverTap and AnalyticsTracker. Items come from
     * CartItems with quantities from TicketCounter, and both the gateway and purchase amounts come
     * from PriceSummary's total. It then also logs to Firebase and Facebook through
     * logExpressPurchase.
     */
    public static void trackExpressPurchase(String txnId, Activity activity) {
        try {
            HashMap<String, Object> chargeDetails = new HashMap<>();
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();

            chargeDetails.put("Transaction_ID", txnId);
            chargeDetails.put("Ticket_Purchase_Coupon_Used", CheckoutState.getInstance().getCouponCode());
            chargeDetails.put("Ticket_Purchase_Blings_Used", CheckoutState.getInstance().getUseCredits());
            chargeDetails.put("Ticket_Purchase_Method", CheckoutState.getInstance().getPaymentMethod());
            chargeDetails.put("Ticket_Purchase_Payment_Method", CheckoutState.getInstance().getPaymentMethodEnabled());
            chargeDetails.put("Ticket_Purchase_Winnings_Used", CheckoutState.getInstance().getUseMWallet());
            chargeDetails.put("Purchase By", "Express Checkout");
            chargeDetails.put("Pay_With_Blings", CheckoutState.getInstance().getTotalPrice());
            chargeDetails.put("Pay_With_Winnings", CheckoutState.getInstance().getWalletBalance());
            chargeDetails.put("Pay_With_Gateway", PriceSummary.getInstance().getTotal());
            chargeDetails.put("Ticket_Purchase_Amount", PriceSummary.getInstance().getTotal());

            boolean free = false;
            // Each CartItems entry must have tid and is_free; one missing key aborts this try
            // block, including the CleverTap and AnalyticsTracker events.
            for (int i = 0; i < CartItems.getInstance().getItemList().size(); i++) {
                JSONObject object = CartItems.getInstance().getItemList().get(i);

                HashMap<String, Object> subItem = new HashMap<>();
                subItem.put("tournamentId", object.getString("tid"));
                subItem.put("qty", TicketCounter.getInstance().getCount(object.getString("tid")));
                subItem.put("is_free", object.getInt("is_free"));

                items.add(subItem);

                if (object.getInt("is_free") == 1) {
                    free = true;
                }
            }

            chargeDetails.put("Ticket_Purchase_Free_Ticket_Contains", free);

            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push("Charged", chargeDetails, items);

            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).trackEvent("Ticket_Purchased_Express", new JSONObject(chargeDetails), ApiUrls.hostEventsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the Firebase and Facebook events are logged even if the
        // CleverTap or AnalyticsTracker reporting threw.
        logExpressPurchase(txnId, activity);
    }

    /**
     * Returns only the "hh:mm a" time of a server timestamp in the device zone. Unlike the other
     * formatters, it returns null rather than a placeholder when parsing fails.
     */
    public static String formatDateTimeShort(String apiUpdatedOn) {
        String formattedDate = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date apiTime = sdf.parse(apiUpdatedOn.replaceAll("Z$", "+0000"));

            SimpleDateFormat serverFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM");
            formatDate.setTimeZone(TimeZone.getDefault());
            serverFormat.setTimeZone(TimeZone.getDefault());

            // Only the time is returned; the date is logged alongside it
            formattedDate = serverFormat.format(apiTime);
            Log.e("OurDate", formattedDate + ", " + formatDate.format(apiTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Hands the session, preference and profile values to the SDK's static CurrencyHelper, then
     * points AppUrlConfig at the current server. The steps run in order inside one try, so a
     * failure such as a missing user_profile skips every later setter, including the URL
     * configuration.
     */
    public static void initSdkSession() {
        try {
            // An instance is created before the static setters are used; the instance itself is
            // not kept.
            new CurrencyHelper();

            CurrencyHelper.setCustomerToken(AppPreferences.getInstance().getCustomerToken());
            CurrencyHelper.setDeviceId(RentanoUtils.getDeviceId(ApplicationController.getInstance().getApplicationContext()));
            CurrencyHelper.setLanguage(AppPreferences.getInstance().getLanguage());
            CurrencyHelper.setSessionToken(AppPreferences.getInstance().getSessionToken());
            CurrencyHelper.setGameMusic(AppPreferences2.getInstance().isGameMusic());
            CurrencyHelper.setGameSound(AppPreferences2.getInstance().isGameSound());
            CurrencyHelper.setVibration(AppPreferences2.getInstance().isVibration());
            // The display name is first_name, a space, then last_name; either key missing throws
            // and stops the remaining setup.
            CurrencyHelper.setUserName(AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name") + " " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name"));
            CurrencyHelper.setAppVersion("1.7");
            CurrencyHelper.setCurrencySymbol(getCurrencySymbol());

            // The URL type is set before the base URL, copying both from ServerConfig.
            AppUrlConfig.setUrlType(ServerConfig.getInstance().getUrlType());
            AppUrlConfig.getInstance().setBaseUrl(ServerConfig.getInstance().getBaseUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the OneSignal push token and user id to the push-token save endpoint and ignores the
     * response.
     */
    public static void sendPushRegistration(Context context) {
        // This call is outside any try, so an exception from OneSignal here propagates to the
        // caller instead of being swallowed as in sendPushToken.
        OSPermissionSubscriptionState OSPermissionSubscriptionState = OneSignal.getPermissionSubscriptionState();

        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("push_token", OSPermissionSubscriptionState.getSubscriptionStatus().getPushToken());
            bodyObject.put("one_signal_id", OSPermissionSubscriptionState.getSubscriptionStatus().getUserId());

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.pushTokenSaveUrl, bodyObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);
        } catch (Exception ignore) {

        }
    }

    /**
     * Logs an express purchase as "Ticket_Purchased" to Firebase Analytics and as
     * "Ticket_Purchased_Paid" to the Facebook logger. Checkout flags come from CheckoutState and
     * the gateway total from PriceSummary.
     */
    public static void logExpressPurchase(String txnId, Activity activity) {
        try {
            Bundle purchaseDetails = new Bundle();
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();

            purchaseDetails.putString("Transaction_ID", txnId);
            purchaseDetails.putString("Purchase_Coupon_Used", CheckoutState.getInstance().getCouponCode());
            purchaseDetails.putBoolean("Ticket_Purchase_Blings_Used", CheckoutState.getInstance().getUseCredits());
            purchaseDetails.putString("Ticket_Purchase_Method", CheckoutState.getInstance().getPaymentMethod());
            purchaseDetails.putBoolean("Ticket_Purchase_Payment_Method", CheckoutState.getInstance().getPaymentMethodEnabled());
            purchaseDetails.putBoolean("Ticket_Purchase_Winnings_Used", CheckoutState.getInstance().getUseMWallet());
            purchaseDetails.putDouble("Pay_With_Blings", CheckoutState.getInstance().getTotalPrice());
            purchaseDetails.putDouble("Pay_With_Winnings", CheckoutState.getInstance().getWalletBalance());
            purchaseDetails.putDouble("Pay_With_Gateway", PriceSummary.getInstance().getTotal());
            purchaseDetails.putString("Purchase_By", "Express Checkout");
            // The amount field carries PriceSummary's quantity, stored as a double.
            purchaseDetails.putDouble("Ticket_Purchase_Amount", PriceSummary.getInstance().getQuantity());

            boolean free = false;
            // The free indicator here is computed from CartStore, not from CartItems as in
            // trackExpressPurchase.
            for (int i = 0; i < CartStore.getInstance().getItemList().size(); i++) {
                JSONObject object = CartStore.getInstance().getItemList().get(i);

                if (object.getInt("is_free") == 1) {
                    free = true;
                }
            }

            purchaseDetails.putBoolean("Ticket_Purchase_Free_Ticket_Contains", free);

            // Firebase accepts the transaction id and full flag set; the Facebook event below
            // receives only the price fields.
            FirebaseAnalytics.getInstance(activity).logEvent("Ticket_Purchased", purchaseDetails);


            Bundle priceDetails = new Bundle();

            priceDetails.putString("Purchase_Coupon_Used", CheckoutState.getInstance().getCouponCode());
            priceDetails.putString("Ticket_Purchase_Method", CheckoutState.getInstance().getPaymentMethod());
            priceDetails.putDouble("Pay_With_Blings", CheckoutState.getInstance().getTotalPrice());
            priceDetails.putDouble("Pay_With_Winnings", CheckoutState.getInstance().getWalletBalance());
            priceDetails.putDouble("Pay_With_Gateway", PriceSummary.getInstance().getTotal());
            priceDetails.putString("Purchase_By", "Express Checkout");
            priceDetails.putDouble("Ticket_Purchase_Amount", PriceSummary.getInstance().getQuantity());

            com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent("Ticket_Purchased_Paid", priceDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether mock locations are allowed for this app. It returns false on any exception,
     * including a missing setting on older releases, which throws a NullPointerException when
     * equals is called on null.
     */
    public static boolean isMockLocationEnabled(Activity activity) {
        boolean isMockLocation = false;
        try {
            //if marshmallow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                // From Android 6.0 the check is per app: it asks AppOpsManager whether the
                // mock-location op is allowed for this process's uid and the fixed package name.
                isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.rentano.android") == AppOpsManager.MODE_ALLOWED);
            } else {
                // Before Android 6.0 mock locations were a global developer setting, and any value
                // other than "0" counts as enabled.
                isMockLocation = !Settings.Secure.getString(activity.getContentResolver(), "mock_location").
                        equals("0");
            }
        } catch (Exception e) {
        }
        return isMockLocation;
    }

    /**
     * Formats a server timestamp as "dd MMM yy, hh:mm a" in the device zone, with the date before
     * the time. It returns the placeholder string if parsing fails.
     */
    public static String formatDateShortTime(String apiUpdatedOn) {
        String formattedDate = "00-00-0000 00:00";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date apiTime = sdf.parse(apiUpdatedOn.replaceAll("Z$", "+0000"));

            SimpleDateFormat serverFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yy");
            formatDate.setTimeZone(TimeZone.getDefault());
            serverFormat.setTimeZone(TimeZone.getDefault());

            formattedDate = formatDate.format(apiTime) + ", " + serverFormat.format(apiTime);
            Log.e("OurDate", formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Clears the coupon, the free-tickets-only flag and the credits. Unlike the other reset
     * helpers it has no try, so an exception from CheckoutState propagates.
     */
    public static void resetCartAmounts() {
        CheckoutState.getInstance().setCouponCode("");
        CheckoutState.getInstance().setFreeTicketsOnly(false);
        CheckoutState.getInstance().setCredits(0);

    }

    /**
     * Shows a progress dialog and asks the server to log out. On status 1 it clears the stored
     * login and session values, opens the login screen, resets cart and offer-filter state, logs
     * "User_Logout" to every analytics sink and logs out of Branch. Any other status shows the
     * server message instead.
     */
    public static void logoutUser(final Activity activity) {
        try {
            DialogHelper.getInstance().showProgressDialog("", activity);

            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.logoutUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The dialog is dismissed first so it closes on both the success
                                // and the failure branches that follow.
                                DialogHelper.getInstance().dismissProgressDialog();
                                if (response.getInt("status") == 1) {
                                    // Login status, tokens, language, score flag and sync data are
                                    // cleared before the login screen starts, so that screen sees
                                    // a logged-out state.
                                    AppPreferences.getInstance().setLoginStatus(false);
                                    AppPreferences.getInstance().setCustomerToken("");
                                    AppPreferences.getInstance().setSessionToken("");
                                    AppPreferences.getInstance().setLanguage("");
                                    AppPreferences.getInstance().setScoreAble(false);
                                    AppPreferences.getInstance().setSyncData(new JSONObject());
                                    Intent intent = new Intent(activity, ActivityLogin_Signup.class);
                                    intent.putExtra("from", "");
                                    // The login activity is started before the current one
                                    // finishes, so the task always has a screen to show.
                                    activity.startActivity(intent);
                                    activity.finish();
                                    // Cart and counter state is cleared after the navigation call;
                                    // those statements run synchronously in this listener, before
                                    // the new screen can run.
                                    resetTicketState();
                                    TicketCounter.getInstance().clearAll();
                                    activity.finish();
                                    // Offer filters are reset and then rebuilt from current data:
                                    // package names, prices and the ticket count are collected
                                    // again and refreshing is turned off.
                                    OfferFilterState.getInstance().reset();
                                    OfferFilterState.getInstance().collectPackageNames();
                                    OfferFilterState.getInstance().collectPrices();
                                    OfferFilterState.getInstance().updateTicketCount();
                                    OfferFilterState.getInstance().setRefreshing(false);

                                    com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push("User_Logout");
                                    com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent("User_Logout");
                                    FirebaseAnalytics.getInstance(activity).logEvent("User_Logout", null);

                                    AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).trackEvent("User_Logout", ApiUrls.hostEventsUrl);

                                    io.branch.referral.Branch.getInstance().logout();
                                } else {
                                    // An empty title is passed, so the dialog shows only the
                                    // server's message.
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), activity, "", 2);
                                }
                            } catch (Exception e) {

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            VolleySingleton.getInstance(activity).addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one parameterless event with the given name to CleverTap, the Facebook logger,
     * Firebase Analytics and AnalyticsTracker, in that order. An exception from one sink skips the
     * sinks after it.
     */
    public static void trackCustomEvent(String name, Activity activity) {
        try {
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push(name);
            com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent(name);
            FirebaseAnalytics.getInstance(activity).logEvent(name, null);
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).trackEvent(name, ApiUrls.hostEventsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppSignatureHash(Activity activity) {
        // Base64 of the SHA digest of the app's signing certificate; the last signature wins
        String key = null;
        try {
            Signature[] signatures = activity.getPackageManager().getPackageInfo("com.rentano.android",
                    PackageManager.GET_SIGNATURES).signatures;

            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64 flag 0 is Base64.DEFAULT, which ends the output with a newline, so the
                // returned key carries a trailing line break. "SHA" selects SHA-1 in the standard
                // providers.
                key = new String(Base64.encode(md.digest(), 0));
            }

        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        // The key is null if the package lookup or hashing fails.
        return key;
    }

    /**
     * Formats a server timestamp as "dd MMM, hh:mm a" in the device zone, without a year. It
     * returns the placeholder string if parsing fails.
     */
    public static String formatDayMonthTime(String apiUpdatedOn) {
        String formattedDate = "00-00-0000 00:00";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Date apiTime = sdf.parse(apiUpdatedOn.replaceAll("Z$", "+0000"));

            SimpleDateFormat serverFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM");
            formatDate.setTimeZone(TimeZone.getDefault());
            serverFormat.setTimeZone(TimeZone.getDefault());

            formattedDate = formatDate.format(apiTime) + ", " + serverFormat.format(apiTime);
            Log.e("OurDate", formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Turns off credits and wallet use, zeroes the total price and wallet balance, and sets the
     * cashback to the current blings value.
     */
    public static void resetPaymentState() {
        try {
            CheckoutState.getInstance().setUseCredits(false);
            CheckoutState.getInstance().setUseMWallet(false);

            CheckoutState.getInstance().setTotalPrice(0.0);
            CheckoutState.getInstance().setWalletBalance(0);
            // The cashback is read from blings after the other fields are reset, so it keeps
            // whatever blings held before this call.
            CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the event only to the Facebook logger and Firebase Analytics, unlike trackCustomEvent,
     * which also sends it to CleverTap and AnalyticsTracker.
     */
    public static void logCustomEvent(String name, Activity activity) {
        try {

            com.facebook.appevents.AppEventsLogger.newLogger(activity).logEvent(name);
            FirebaseAnalytics.getInstance(activity).logEvent(name, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records in the app's preferences that the first-time guide named by key has been shown.
     */
    public static void markFirstTime(String key, Activity activity) {
        // commit() writes to disk synchronously and blocks the calling thread until the value is
        // stored, unlike apply().
        activity.getSharedPreferences(activity.getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
    }

    /**
     * Fixed API path segment with a trailing slash, so it can be appended directly before an
     * endpoint name.
     */
    public static String getApiVersion() {
        return "v1.3/";
    }

    /**
     * Accepts 6 to 20 characters of any kind, of which at least one must be one of @#$%^&+=_. For
     * example, "abc_12" passes, "abcdef" fails for lacking a special character, and "a@1" fails
     * for being too short. A null password throws NullPointerException.
     */
    public static boolean isValidPassword(String password) {
        // The lookahead only checks that a special character appears somewhere; the following
        // .{6,20} sets the length, and matches() requires the whole string to fit.
        String PASSWORD_PATTERN = "((?=.*[@#$%^&+=_]).{6,20})";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password);

        return matcher.matches();
    }

    /**
     * Returns "State_Verified_User" or "State_Unverified_User" from user_profile.legal_state. It
     * returns an empty string if the profile or key is missing or the value is not a boolean.
     */
    public static String getLegalStateLabel() {
        String label = "";
        try {
            if (AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getBoolean("legal_state")) {
                label = "State_Verified_User";
            } else {
                label = "State_Unverified_User";
            }
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        return label;
    }

    /**
     * Returns a new JSONObject holding the entries of the stored sync data whose values are JSON
     * objects, minus the entry named except. It returns an empty object when there is no sync data
     * or nothing is left.
     */
    public static JSONObject getJsonEntriesExcept(String except) {
        JSONObject filteredObject = new JSONObject();
        try {
            Map<String, Object> trackerProps = new HashMap<>();
            JSONObject syncObject = AppPreferences.getInstance().getSyncData();
            if (syncObject.length() > 0) {
                Iterator<String> iterator = syncObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    // Only nested JSONObject values are copied; strings, numbers, arrays and JSON
                    // nulls are dropped.
                    if (syncObject.get(key) instanceof JSONObject) {
                        trackerProps.put(key, syncObject.get(key));
                    }
                }
            }

            // Removing a key that is not present does nothing, so any except value is accepted.
            trackerProps.remove(except);

            if (trackerProps.size() > 0) {
                for (Map.Entry<String, Object> entry : trackerProps.entrySet()) {
                    filteredObject.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        return filteredObject;
    }

    /**
     * Returns the current time as Date.toString text, which uses the device's default time zone
     * and a fixed English layout such as "EEE MMM dd HH:mm:ss zzz yyyy".
     */
    public static String getCurrentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime().toString();
    }

    /**
     * Builds a Cloudinary client from the app's configured cloud name and keys, with secure set so
     * generated URLs use HTTPS. buildImageUrl needs the secret for signing private URLs.
     */
    private static com.cloudinary.Cloudinary createCloudinary() {
        return new com.cloudinary.Cloudinary(com.cloudinary.utils.ObjectUtils.asMap(
                "cloud_name", ApiUrls.appName,
                "api_key", ApiUrls.cloudinaryApiKey,
                "api_secret", ApiUrls.cloudinarySecretKey,
                "secure", true));
    }
}
