/*
 * Drives the onboarding step that gets location and phone-state permissions, checks the device
 * location settings, reads a location and sends it to the server for a geographic check. Tapping
 * the allow button walks through fine-location permission, then phone-state permission, then the
 * settings check. Once settings are satisfied, fetchLastLocation uses the last known fix or falls
 * back to live updates through locationCallback. Either path stores latitude and longitude and
 * calls verifyLocation. Its response sends the user onward, shows a blocked or not-found popup, or
 * shows an error. The not-found popup can lead to fetchUserProfile, which routes the user by
 * profile status.
 */
package com.rentano.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;
import com.rentano.android.events.EventState;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessLocationActivity extends Activity implements View.OnClickListener {
    Button allowAccessButton;
    private LinearLayout noNetworkLayout;
    LinearLayout permissionLayout;
    Activity activity;
    /**
     * Last coordinates read by either location path; verifyLocation sends whatever these hold at
     * the time of the call.
     */
    double latitude;
    double longitude;
    /**
     * Connected in onCreate and disconnected in onDestroy; used only by the settings check.
     */
    GoogleApiClient googleApiClient;
    FusedLocationProviderClient locationClient;
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // only the first reported location is used, then updates are stopped
            for (Location location : locationResult.getLocations()) {
                // Stores the fix, starts verification and hides the waiting layout, then removes
                // this callback, so later deliveries stop once the removal takes effect.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                verifyLocation();
                permissionLayout.setVisibility(View.GONE);
                locationClient.removeLocationUpdates(locationCallback);
                break;
            }
        }
    };

    /**
     * Appends the display name of the system's first locale language to the phone-language URL and
     * sends it. Both callbacks are empty and any exception is swallowed, so the call has no effect
     * on this screen.
     */
    private void fetchLocalizedData() {
        try {
            ApiJsonRequest jsonObjectRequest = new ApiJsonRequest(ApiUrls.phoneLanguageUrl + ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getDisplayLanguage(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ex) {
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        // Live updates every 1000 ms. They are used only when there is no last known location or
        // reading it failed, and locationCallback removes itself after the first fix.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval((long) 1000);
        locationRequest.setPriority(100);
        locationClient.requestLocationUpdates(locationRequest, this.locationCallback, null);
    }

    /**
     * Asks Play services whether the device settings meet a request with a 30 s interval and a 5 s
     * fastest interval. SUCCESS goes straight to reading the location. RESOLUTION_REQUIRED opens
     * the system prompt with request code 100, which onActivityResult handles. Any other status
     * code falls through the switch, and nothing further happens.
     */
    private void checkLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        locationRequest.setInterval(30000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        fetchLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Any progress dialog is dismissed before the system prompt covers the
                            // screen.
                            DialogHelper.getInstance().dismissProgressDialog();
                            status.startResolutionForResult(AccessLocationActivity.this, 100);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    public void fetchLastLocation() {
        // Either fine or coarse permission is enough.
        // With neither granted, this returns without doing anything.
        if (ActivityCompat.checkSelfPermission(AccessLocationActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(AccessLocationActivity.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // A non-null last known location is used directly. A null one, or a failed lookup,
            // falls back to live updates, and a failure also shows a toast.
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        verifyLocation();
                        permissionLayout.setVisibility(View.GONE);
                    } else {
                        requestLocationUpdates();
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(AccessLocationActivity.this, "Failure ", Toast.LENGTH_LONG).show();
                    requestLocationUpdates();
                }
            });
        }
    }

    /**
     * Sends the same event name to CleverTap, Facebook, Firebase (with no parameters) and
     * AnalyticsTracker, in that order. One try covers all four, so an exception in one skips the
     * ones after it and is only printed.
     */
    public void trackEvent(String event) {
        try {
            //CLevertap
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(activity).event.push(event);
            //Facebook
            AppEventsLogger.newLogger(activity).logEvent(event);
            //Firebase
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = null;
            firebaseAnalytics.logEvent(event, bundle);
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity, ApiUrls.organicLabel);
            tracker.trackEvent(event, ApiUrls.playerEventsUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows an image dialog that ends the screen. The calling activity's window is made not
     * touchable while the dialog shows. The close button finishes that activity instead of
     * dismissing the dialog.
     */
    public void showImagePopup(String message, final Activity activityName, String tittle, int imageName, String btn) {
        LayoutInflater li = LayoutInflater.from(activityName);
        View promptsView = li.inflate(R.layout.layout_for_image_popup, null);
        final Dialog errorMsgDialog = new Dialog(activityName);
        errorMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorMsgDialog.setContentView(promptsView);
        errorMsgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        activityName.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TextView messageText = (TextView) errorMsgDialog.findViewById(R.id.dlgMessage);
        messageText.setText(message);

        TextView title = (TextView) promptsView.findViewById(R.id.dlgTitle);
        title.setText(tittle);
        ImageView img = (ImageView) promptsView.findViewById(R.id.dlgIcon);
        img.setImageResource(imageName);

        TextView button = (TextView) promptsView.findViewById(R.id.dlgButtonText);
        button.setText(btn);

        LinearLayout btnClose = (LinearLayout) promptsView.findViewById(R.id.dlgButton);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityName.finish();
            }
        });
        // Consuming the back key release keeps the dialog open even though it is cancelable; all
        // other key events pass through.
        errorMsgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                } else {
                    Log.e("dialog false", "************************");
                    return false; // pass on to be processed as normal
                }
                return true;
            }
        });
        errorMsgDialog.setCancelable(true);
        errorMsgDialog.setCanceledOnTouchOutside(false);
        errorMsgDialog.show();

    }

    /**
     * Type 1 re-requests fine location (request code 2) and type 2 re-requests phone state
     * (request code 3). Any other type only dismisses the dialog.
     */
    public void showPopup(String message, Context context, String title, final int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_message_layout, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView popupMessageText = (TextView) dialog.findViewById(R.id.popupMessageText);
        popupMessageText.setText(message);
        popupMessageText.setTextColor(context.getResources().getColor(R.color.black));
        TextView popupTittle = (TextView) view.findViewById(R.id.popupTittle);
        popupTittle.setText(title);
        popupTittle.setTextColor(Color.parseColor("#ff8585"));
        TextView popupOk = (TextView) dialog.findViewById(R.id.popupOk);
        popupOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, then the system permission request for the chosen
                // type runs. Codes 2 and 3 match the cases in onRequestPermissionsResult.
                if (type == 1)
                    ActivityCompat.requestPermissions(AccessLocationActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2);
                else if (type == 2)
                    ActivityCompat.requestPermissions(AccessLocationActivity.this, new String[]{"android.permission.READ_PHONE_STATE"}, 3);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                } else {
                    Log.e("dialog false", "************************");
                    return false; // pass on to be processed as normal
                }
                return true;
            }
        });
        dialog.setCancelable(true);
        // Unlike the image popup, this one is dismissed by an outside touch without any permission
        // request.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Offers two choices after the server reports status 3. Cancel stores the response's
     * session_token and calls fetchUserProfile a second later. OK dismisses the dialog and
     * finishes the activity. If result lacks session_token, the JSONException is printed and the
     * profile is still fetched.
     */
    public void showLocationNotFoundPopup(String message, String positive, String negative, JSONObject result) {
        Log.e("showLogoutPopup", "********************");
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_message_layout_one, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView popupMessageText = (TextView) dialog.findViewById(R.id.popupMessageText);
        TextView popupTittle = (TextView) dialog.findViewById(R.id.popupTittle);
        popupTittle.setText("Location not Found");
        popupMessageText.setText(message);
        TextView popupOk = (TextView) dialog.findViewById(R.id.popupOk);
        popupOk.setText(positive);

        TextView popupCancel = (TextView) dialog.findViewById(R.id.popupCancel);
        popupCancel.setText(negative);
        popupCancel.setVisibility(View.VISIBLE);

        popupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    AppPreferences.getInstance().setSessionToken(result.getString("session_token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The timer runs fetchUserProfile once after 1000 ms on the timer's own thread,
                // then cancels itself so that thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        fetchUserProfile();
                    }
                }, 1000);

            }
        });

        popupOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true", "************************");
                } else {
                    Log.e("dialog false", "************************");
                    return false; // pass on to be processed as normal
                }
                return true;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Asks for phone state only on API 23 and above, and only if it is not yet granted. Below 23,
     * or when it is already granted, nothing happens here. The flow then continues only through
     * another tap on the button.
     */
    public void requestPhonePermission() {
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 3);
            }
        }
    }


    /**
     * Posts lat, log and is_fake (from RentanoUtils.isMockLocationEnabled) to the geo-lock URL.
     * EventState is set and the push token is sent right after the request is queued, without
     * waiting for the response.
     */
    public void verifyLocation() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", latitude);
            jsonObject.put("log", longitude);
            jsonObject.put("is_fake", RentanoUtils.isMockLocationEnabled(this));
            ApiJsonRequest jsonObjectRequest = new ApiJsonRequest(ApiUrls.geoLockedStatusUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Status 1 lets the user in: first-flow users go to StartProductTool,
                        // others to ActivityLogin_Signup with an empty from extra, and this
                        // activity finishes either way. Status 2 shows the blocked image popup.
                        // Status 3 shows the not-found popup. Any other status goes to
                        // showMessageDialogAndFinish with the server message.
                        if (result.getInt("status") == 1) {
                            if (AppPreferences.getInstance().isUserFirstFlow()) {
                                Intent i = new Intent(activity, StartProductTool.class);
                                startActivity(i);
                                activity.finish();
                            } else {
                                Intent i = new Intent(activity, ActivityLogin_Signup.class);
                                i.putExtra("from", "");
                                startActivity(i);
                                activity.finish();
                            }
                        } else if (result.getInt("status") == 2) {
                            showImagePopup(result.getString("message"), AccessLocationActivity.this, "Access Denied", R.drawable.locationblocked, "Close");
                            trackEvent("LOCATION_RESTRICTED");
                        } else if (result.getInt("status") == 3) {
                            showLocationNotFoundPopup(result.getString("message"), "OK", "CANCEL", result);
                            trackEvent("LOCATION_NOT_FOUND");
                        } else {
                            DialogHelper.getInstance().showMessageDialogAndFinish(result.getString("message"), AccessLocationActivity.this, AccessLocationActivity.this.getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // setOnClickListener also makes the view clickable again. This undoes
                    // setClickable(false) from onClick, so another tap can retry.
                    allowAccessButton.setOnClickListener(AccessLocationActivity.this);
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
            EventState.getInstance().setData("verifyLocation");
            RentanoUtils.sendPushToken(this, ApiUrls.pushTokenSaveOnboardUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the profile and routes the user by its status. It is reached only from the cancel
     * choice of the location-not-found popup.
     */
    public void fetchUserProfile() {
        try {
            ApiJsonRequest jsonObjectRequest = new ApiJsonRequest(ApiUrls.getProfileUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        if (result.getInt("status") == 1) {
                            // The language is cut at its first underscore, so en_US gives en,
                            // before resources are prefetched. The full response is then stored as
                            // customer data.
                            RentanoUtils.prefetchResources(AppPreferences.getInstance().getLanguage().split("_")[0], AccessLocationActivity.this);
                            AppPreferences.getInstance().setCustomerData(result.toString());
                            Intent i = new Intent(activity, HamburgerActivity.class);
                            startActivity(i);
                            activity.finish();
                        } else if (result.getInt("status") == 2) {
                            Intent i = new Intent(activity, UserSignupFlow.class);
                            i.putExtra("defaultFragment", "onlyBuild");
                            startActivity(i);
                            activity.finish();
                        } else {
                            DialogHelper.getInstance().showMessageDialog(result.getString("message"), AccessLocationActivity.this, AccessLocationActivity.this.getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure fades in the no-network layout and re-registers the button
                    // listener, which also makes the button clickable for a retry.
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
                    allowAccessButton.setOnClickListener(AccessLocationActivity.this);
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
            EventState.getInstance().setData("fetchUserProfile");
        } catch (Exception ex) {
            // Only exceptions thrown while building or queuing the request reach here; the
            // exception message becomes the dialog text.
            DialogHelper.getInstance().showMessageDialog(ex.getMessage(), this, this.getResources().getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Handles the settings prompt started with request code 100. On RESULT_OK the waiting layout
     * is shown and the location is read after a 1000 ms delay. On cancel only a log line is
     * written; onResume makes the button clickable again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        permissionLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchLastLocation();
                            }
                        }, 1000L);
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e("Settings", "Result Cancel");
                        break;
                }
                break;

        }
    }

    /**
     * Each tap advances one step: fine location first, then phone state, then the settings check.
     * When the platform says a rationale is due, a rationale popup appears in place of the system
     * request. Request codes 2 and 3 match onRequestPermissionsResult.
     */
    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                showPopup(getString(R.string.ALLOW_LOCATION_PERMISSION), AccessLocationActivity.this, "Permission", 1);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2);
            }
        } else if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_PHONE_STATE")) {
                showPopup(getString(R.string.ALLOW_PHONE_READ_STATE), AccessLocationActivity.this, "Permission", 2);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, 3);
            }
        } else {
            // Further taps are ignored until onResume or a network error handler makes the button
            // clickable again.
            allowAccessButton.setClickable(false);
            checkLocationSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_location);
        overridePendingTransition(R.anim.trans_left_in, R.anim.stay);
        this.noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayout);
        permissionLayout = (LinearLayout) findViewById(R.id.permissionlocationLayout);
        RentanoUtils.setStatusBarColor(this, android.R.color.transparent);
        activity = AccessLocationActivity.this;
        allowAccessButton = (Button) findViewById(R.id.bt_allow_access);
        allowAccessButton.setOnClickListener(this);
        // Connected here because checkLocationSettings passes this client to the settings API
        // later.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        RentanoUtils.setStatusBarColor(this, R.color.purplish_blue);
        // Runs once each time the activity is created, independent of any permission state.
        fetchLocalizedData();
    }

    /**
     * Case 2 (fine location) records the grant and moves on to phone state. Case 3 (phone state)
     * starts the settings check and saves that phone-state access is allowed. A denial in either
     * case only shows a toast, and the user must tap the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    trackEvent("PERMISSION_LOCATION_ALLOWED");
                    requestPhonePermission();
                } else {
                    Toast.makeText(this, "Dismiss permission ", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationSettings();
                    AppPreferences.getInstance().setImiAllowed(true);
                    trackEvent("PERMISSION_PHONE_ESTATE_ALLOWED");
                } else {
                    Toast.makeText(this, "Dismiss permission ", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button after onClick disabled it, for example on return from the settings
        // prompt.
        allowAccessButton.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Stops any pending updates so that locationCallback cannot run after the activity is
        // gone, then disconnects the client connected in onCreate.
        locationClient.removeLocationUpdates(locationCallback);
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
