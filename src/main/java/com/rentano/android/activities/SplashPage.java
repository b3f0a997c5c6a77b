/*
 * Runs the app's start-up gate. Each resume checks Play Services and connectivity, then posts a
 * version check whose reply leads to an optional or forced update, a maintenance or denial popup,
 * or the location step. The location step confirms location settings through googleApiClient and
 * takes the last known fix or the first live one. It posts that fix to a geo-lock endpoint, whose
 * success authenticates and loads the profile for logged-in users, or opens onboarding or login.
 * Accepted updates download through ApkDownloadTask and install only when the archive's
 * certificates match the installed app.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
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
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.notificationhandler.NotificationDispatcher;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.LocationBaseActivity;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so EventState notifications reach update(). The observer is registered in
 * onCreate and removed in onDestroy, so notifications after destruction no longer touch this
 * instance's views.
 */
public class SplashPage extends Activity implements Observer
{

    /**
     * Static, so it holds its value across instances of the activity. It is set when the user taps
     * OK in an update dialog and read by the Try Again button, by onRequestPermissionsResult and
     * by handleAppDownload, which passes this field rather than its own parameter to the task.
     */
    private static  String appUrl ;
    /**
     * Shows download progress in percent. updateProgress sets it, and the stop, error and
     * signature-failure paths reset it to 0 and tint it red.
     */
    private ProgressBar downloadProgressBar;
    private static final String logTag = LocationBaseActivity.class.getSimpleName();

    private static int splashDelay = 1500;
    /**
     * Id handed to showDialog when a download task starts.
     */
    public static final int PROGRESS_DIALOG = 0;
    /**
     * Panel shown when there is no network, when the profile request fails, or when EventState
     * reports ready. Its retry button restarts the flow at checkForUpdates.
     */
    LinearLayout noNetworkLayout;
    TextView retryNetworkButton;
    LinearLayout downloadPopupLayout;
    Activity activity;
    TextView loadingText,downloadPercentText,stopDownloadButton,manualDownloadButton;
    /**
     * Filled by the location callback or by the last known location, and read by
     * requestLocationCheck. Both stay 0.0 until a fix arrives.
     */
    double latitude;
    double longitude;
    LinearLayout locationLayout;
    FusedLocationProviderClient locationClient;
    GoogleApiClient googleApiClient;
    /**
     * Receives the updates started by requestLocationUpdates. A fix is sent to the login or guest
     * geo-lock endpoint, depending on the stored login state, and then the layout that asks for a
     * location is hidden.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Iterator<Location> iterator = result.getLocations().iterator();
            // only the first delivered location is used, then updates are stopped
            if (iterator.hasNext()) {
                Location location = iterator.next();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (AppPreferences.getInstance().isLoggedIn()){
                    requestLocationCheck(ApiUrls.geoLockedStatusLoginUrl);
                } else {
                    requestLocationCheck(ApiUrls.geoLockedStatusUrl);
                }
                locationLayout.setVisibility(View.GONE);
                locationClient.removeLocationUpdates(locationCallback);
            }
        }
    };
    /**
     * Set from version_data of a status-1 version reply. The manual download button reads its
     * download_url, so it must be set before that button is used.
     */
    JSONObject versionData;
    /**
     * Shared between the worker thread that writes the APK and the UI buttons that close it.
     * Closing it from the stop button makes the worker's next write throw, which sends the task
     * down its error path.
     */
    OutputStream apkOutputStream ;
    /**
     * Set to the same object as versionData when the user taps OK in an update dialog.
     * onRequestPermissionsResult reads its download_url when storage permission is refused.
     */
    JSONObject updateData;
    /**
     * Drives the cycling loading messages. onStop cancels it and clears the reference.
     */
    Timer loadingTimer;
    /**
     * Read by installApk after the task finishes. The stop button, a download error or a failed
     * signature check set it; the Try Again button clears it before a new attempt.
     */
    boolean downloadCancelled = false ;

    /**
     * Stops a second update dialog from opening when onResume runs checkForUpdates again. Only the
     * optional dialog's cancel button resets it.
     */
    boolean updateDialogShown = false;

    /**
     * Set when the location settings resolution returns RESULT_OK. The onResume that follows the
     * resolution then skips the version check once and clears the flag.
     */
    boolean locationSettingsAccepted = false;

    /**
     * This and hasLocationPermission are checked together. If either is missing, the flow goes to
     * AccessLocationActivity instead of the settings check.
     */
    private boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks that the archive is this app's package and carries the same signing certificates.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        // Archives that cannot be parsed, that have no signatures, or that name another package
        // are rejected before any certificates are compared.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The certificates are compared as sets, so their order does not matter but every one
            // must match. For example, an archive signed with {A} against an installed {A, B}
            // returns false.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts a location request
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        // Asks for a fix every second. The callback handles what arrives and stops the updates
        // after its first fix.
        LocationRequest req = LocationRequest.create();
        req.setInterval(1000L);
        req.setPriority(100);
        locationClient.requestLocationUpdates(req, locationCallback, null);
    }

    /**
     * Checks whether we have turned on the settings required to get locations
     */
    private void checkLocationSettings() {
        // This request is used only to ask which device settings are needed; no locations are
        // fetched with it.
        LocationRequest req = LocationRequest.create();
        req.setPriority(100);
        req.setInterval(30 * 1000);
        req.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(req);
        builder.setAlwaysShow(true);
        // Uses googleApiClient, which is built and connected in onCreate. The answer arrives later
        // through the callback below.
        PendingResult<LocationSettingsResult> locationResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                builder.build());


        locationResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {

                Status status = result.getStatus();
                result.getLocationSettingsStates();
                // SUCCESS goes straight to fetchLastLocation. RESOLUTION_REQUIRED shows the system
                // dialog, whose answer comes back in onActivityResult under request code 100.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location requests here.
                        fetchLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(SplashPage.this, 100);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    // No further step starts from this case, so the splash stays up with its
                    // loading text.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Method for checking app's version update required or not
     */
    public void checkForUpdates(){
        try{
            // The version request carries the platform code "1", the app signature hash and the
            // device id.
            final JSONObject avj = new JSONObject();
            avj.put("platform", "1");
            avj.put("app_key", RentanoUtils.getAppSignatureHash(this));
            avj.put("imei", RentanoUtils.getDeviceId(this));
            // Reply handling by status: 1 compares versions, 2 shows a maintenance popup whose
            // button finishes the activity, 3 or 4 shows an access-denied dialog that finishes,
            // and any other status shows an error dialog.
            ApiJsonRequest appVersionApiJsonRequest = new ApiJsonRequest(ApiUrls.checkVersionUrl, avj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject resp) {
                    try{
                        VolleyLog.v("Response:%n %s", resp.toString(4));
                        if (resp.getInt("status") == 1) {
                            final JSONObject versionData = resp.getJSONObject("version_data");
                            SplashPage.this.versionData = versionData;
                            // The installed version is taken from the literal "1.7" parsed as a
                            // float. If parsing failed, code would stay 0, so any positive server
                            // version would count as newer.
                            float code= 0 ;
                            try{
                                code = Float.valueOf("1.7");

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try{
                                // force_download and app_version arrive as strings. A non-numeric
                                // value throws NumberFormatException, which the JSONException
                                // handler below does not catch, so the outer catch logs it and the
                                // flow stops there.
                                int isForced = Integer.valueOf(versionData.getString("force_download"));
                                float newVersion = Float.valueOf(versionData.getString("app_version"));
                                // Example: app_version "1.8" gives 1.7 < 1.8, so an update dialog
                                // opens. "1.7" or lower falls through to the network and location
                                // step.
                                if(code < newVersion ){
                                    // 0 opens the optional dialog and 1 the forced one. Any other
                                    // value with a newer version opens no dialog and does not move
                                    // on.
                                    if (isForced == 0) {
                                        //Update is not compulsory
                                        final View DialogView ;
                                        // A non-null whatsnew_url picks the layout with a WebView;
                                        // otherwise the plain popup layout is used.
                                        if (!versionData.isNull("whatsnew_url"))
                                            DialogView = LayoutInflater.from(activity).inflate(R.layout.app_update_popup_webview, null) ;
                                        else
                                            DialogView = LayoutInflater.from(activity).inflate(R.layout.app_update_popup, null) ;
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(DialogView);
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        // The WebView loads baseUrl plus the relative
                                        // whatsnew_url. The dialog window is resized to 95% of the
                                        // screen width and 90% of its height; on a 1080x1920
                                        // screen that is 1026x1728.
                                        if (!versionData.isNull("whatsnew_url")) {
                                            WebView webView = (WebView) dialog.findViewById(R.id.whatsnew);
                                            webView.getSettings().setJavaScriptEnabled(true);  // enable javascript
                                            webView.loadUrl(ApiUrls.baseUrl+versionData.getString("whatsnew_url"));
                                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                                            layoutParams.copyFrom(dialog.getWindow().getAttributes());
                                            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
                                            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
                                            layoutParams.width = width;
                                            layoutParams.height = height;
                                            dialog.getWindow().setAttributes(layoutParams);
                                        }
                                        TextView message = (TextView) dialog.findViewById(R.id.popupMessageText);
                                        message.setText("A new version of the app is available. Please download the latest version to avail new features.");

                                        TextView title = (TextView) DialogView.findViewById(R.id.popupTittle);
                                        title.setText("Update Available");
                                        title.setTextColor(Color.parseColor("#16d358"));

                                        TextView ok = (TextView) dialog.findViewById(R.id.popupOk);
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // OK reveals the download panel, records the
                                                // server's app_url in the shared fields, and starts
                                                // the download or the permission flow.
                                                dialog.dismiss();
                                                try{
                                                    downloadPopupLayout.setVisibility(View.VISIBLE);
                                                    updateData = versionData;
                                                    appUrl = updateData.getString("app_url");
                                                    handleAppDownload(appUrl);
                                                }catch (Exception e){

                                                }

                                            }
                                        });
                                        TextView cancel = (TextView) dialog.findViewById(R.id.popupCancel);
                                        cancel.setVisibility(View.VISIBLE);
                                        ((TextView) dialog.findViewById(R.id.seperator1)).setVisibility(View.VISIBLE);
                                        // Cancel continues exactly like the no-update branch: it
                                        // checks permissions, then location settings. It also
                                        // clears updateDialogShown so a later resume can show the
                                        // dialog again.
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                if (!hasLocationPermission() || !hasPhoneStatePermission())
                                                {
                                                    Intent intent = new Intent(SplashPage.this, AccessLocationActivity.class);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.trans_left_in, R.anim.stay);
                                                    finish();
                                                } else
                                                {
                                                    checkLocationSettings();

                                                }
                                                updateDialogShown = false;
                                            }
                                        });

                                        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

                                            @Override
                                            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                                                // Returning true when the back key is released keeps
                                                // back from cancelling the dialog, even though it is
                                                // marked cancelable. Other keys are passed on.
                                                if (keyCode == KeyEvent.KEYCODE_BACK
                                                        && event.getAction() == KeyEvent.ACTION_UP) {
                                                    Log.e("dialog true","************************");
                                                    return true;

                                                }
                                                Log.e("dialog false","************************");
                                                return false;
                                            }
                                        }) ;
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(false);
                                        // If another update dialog is already up, this one is
                                        // built but never shown.
                                        if(!updateDialogShown){
                                            dialog.show();
                                            updateDialogShown = true;
                                        }

                                    }else if(isForced == 1) {
                                        final View DialogView ;
                                        // The condition is written the other way round from the
                                        // optional branch, but the result is the same: the WebView
                                        // layout is used when whatsnew_url is present.
                                        if (versionData.isNull("whatsnew_url"))
                                            DialogView = LayoutInflater.from(activity).inflate(R.layout.app_update_popup, null) ;
                                        else
                                            DialogView = LayoutInflater.from(activity).inflate(R.layout.app_update_popup_webview, null) ;
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(DialogView);
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        if (!versionData.isNull("whatsnew_url")) {
                                            WebView webView = (WebView) dialog.findViewById(R.id.whatsnew);
                                            webView.getSettings().setJavaScriptEnabled(true);  // enable javascript
                                            webView.loadUrl(ApiUrls.baseUrl+versionData.getString("whatsnew_url"));
                                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                                            layoutParams.copyFrom(dialog.getWindow().getAttributes());
                                            int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
                                            int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
                                            layoutParams.width = width;
                                            layoutParams.height = height;
                                            dialog.getWindow().setAttributes(layoutParams);
                                        }

                                        TextView message = (TextView) dialog.findViewById(R.id.popupMessageText);
                                        message.setText("A new version of the app is available. Please download the latest version to avail new features.");

                                        TextView title =(TextView)DialogView.findViewById(R.id.popupTittle);
                                        title.setText("Update available");
                                        title.setTextColor(Color.parseColor("#16d358"));

                                        TextView ok =(TextView)dialog.findViewById(R.id.popupOk);
                                        ok.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                try{
                                                    downloadPopupLayout.setVisibility(View.VISIBLE);
                                                    updateData = versionData;
                                                    appUrl = updateData.getString("app_url");
                                                    handleAppDownload(appUrl);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

                                            @Override
                                            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK
                                                        && event.getAction() == KeyEvent.ACTION_UP) {
                                                    Log.e("dialog true","************************");
                                                    return true;

                                                }
                                                Log.e("dialog false","************************");
                                                return false;
                                            }
                                        }) ;
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(false);
                                        if(!updateDialogShown){
                                            dialog.show();
                                            updateDialogShown = true;
                                        }
                                    }

                                } else {
                                    if (!(ConnectivityChecker.isNetworkAvailable(SplashPage.this))) {
                                        noNetworkLayout.setVisibility(View.VISIBLE);
                                    } else
                                    {
                                        if (hasLocationPermission() && hasPhoneStatePermission())
                                        {
                                            checkLocationSettings();
                                        } else
                                        {
                                            Intent intent = new Intent(SplashPage.this, AccessLocationActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.trans_left_in, R.anim.stay);
                                            finish();
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                // A missing field in version_data skips the update logic. It goes
                                // straight to the guest geo-lock check with whatever coordinates
                                // are stored, which are 0.0 if no fix has arrived yet.
                                requestLocationCheck(ApiUrls.geoLockedStatusUrl);
                                e.printStackTrace();
                            }


                        } else if (resp.getInt("status") == 2) {
                            final String message = resp.getString("message");
                            // The popup's Close button finishes the activity, so maintenance stops
                            // the app at the splash.
                            showImagePopup(message,SplashPage.this,"Under Maintenance",R.drawable.settings,"Close");
                        } else if (resp.getInt("status") == 3 || resp.getInt("status") == 4) {
                            DialogHelper.getInstance().showMessageDialogAndFinish(resp.getString("message"), SplashPage.this, "Access Denied", 2);
                        } else {
                            DialogHelper.getInstance().showMessageDialog(resp.getString("message"), SplashPage.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {

                }
            });
            // Each network step records its name in EventState after enqueueing. The names used
            // here are checkUpdates, checkLocation, authenticateUser and getUserProfile.
            VolleySingleton.getInstance(this).addToRequestQueue(appVersionApiJsonRequest);
            EventState.getInstance().setData("checkUpdates");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The url argument selects the geo-lock endpoint: the login variant for stored sessions, the
     * guest one otherwise.
     */
    public void requestLocationCheck(final String url){
        try{
            final JSONObject locationJsonObject= new JSONObject();
            locationJsonObject.put("lat",latitude);
            // Longitude is sent under the key "log". is_fake carries the result of the
            // mock-location check, so the server can judge spoofed positions.
            locationJsonObject.put("log",longitude);
            locationJsonObject.put("is_fake", RentanoUtils.isMockLocationEnabled(SplashPage.this));
            ApiJsonRequest locationRequest = new ApiJsonRequest(url, locationJsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // Status 1 lets the user in. Logged-in users go on to session
                        // authentication; others go to StartProductTool on their first flow, or to
                        // ActivityLogin_Signup with an empty from extra.
                        if (response.getInt("status") == 1) {
                            if (AppPreferences.getInstance().isLoggedIn()){
                                authenticateUser();
                            } else {
                                if (AppPreferences.getInstance().isUserFirstFlow()){
                                    Intent intent = new Intent(activity, StartProductTool.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                    activity.finish();
                                } else {
                                    Intent intent = new Intent(activity, ActivityLogin_Signup.class);
                                    intent.putExtra("from","");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                    activity.finish();
                                }
                            }
                        }else if (response.getInt("status") == 2){
                            // Status 2 means the location is blocked. The popup's Close button
                            // finishes the activity.
                            showImagePopup(response.getString("message"),SplashPage.this,"Access Denied",R.drawable.locationblocked,"Close");
                        }else if (response.getInt("status") == 3){
                            // The whole reply is passed on so the popup's cancel button can take
                            // session_token from it.
                            showLocationNotFoundPopup(response.getString("message"),"OK","CANCEL",response);
                        }else {
                            // Any other status shows an error dialog that finishes the activity.
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"),SplashPage.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {

                }
            }          );
            VolleySingleton.getInstance(this).addToRequestQueue(locationRequest);
            EventState.getInstance().setData("checkLocation");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a blocking popup. The activity parameter shadows the field, and the button finishes
     * that activity rather than dismissing the dialog. Because back is consumed, Close is the way
     * out.
     */
    public void showImagePopup(String message,final Activity activity,String title,int icon,String buttonName){


        final View DialogView = LayoutInflater.from(activity).inflate(R.layout.layout_for_image_popup, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Sets FLAG_NOT_TOUCHABLE on the host window so the splash underneath ignores touches. The
        // dialog has its own window and still receives them. The flag is not cleared anywhere in
        // this class.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        TextView dlgMessage = (TextView) dialog.findViewById(R.id.dlgMessage);
        dlgMessage.setText(message);

        TextView posButton = (TextView) DialogView.findViewById(R.id.dlgTitle);
        posButton.setText(title);

        ImageView closeImage =(ImageView) DialogView.findViewById(R.id.dlgIcon);
        closeImage.setImageResource(icon);
        TextView buttonTitle = (TextView) DialogView.findViewById(R.id.dlgButtonText);
        buttonTitle.setText(buttonName);

        LinearLayout dismis = (LinearLayout) DialogView.findViewById(R.id.dlgButton);

        dismis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true","************************");
                    return true;
                }
                Log.e("dialog false","************************");
                return false;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Explains the storage permission. With permissionCode 1, OK asks again for
     * WRITE_EXTERNAL_STORAGE under request code 2, which onRequestPermissionsResult handles; other
     * codes just close.
     */
    public void showMessagePopup(String message, Context context,String title, final int permissionCode )
    {


        View DialogView = LayoutInflater.from(context).inflate(R.layout.popup_message_layout, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView dissmiss = (TextView) dialog.findViewById(R.id.popupMessageText);
        dissmiss.setText(message);
        dissmiss.setTextColor(context.getResources().getColor(R.color.black));
        TextView posButton = (TextView) DialogView.findViewById(R.id.popupTittle);
        posButton.setText(title);
        posButton.setTextColor(Color.parseColor("#ff8585"));
        TextView dismis = (TextView) dialog.findViewById(R.id.popupOk);
        dismis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if(permissionCode==1)
                    ActivityCompat.requestPermissions(SplashPage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

            }
        });

        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true","************************");
                    return true;
                }
                Log.e("dialog false","************************");
                return false;
            }
        }) ;
        dialog.setCancelable(true);
        // Unlike the other popups, this one closes on an outside touch. The back key is still
        // consumed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Offers a choice when the server cannot place the user. OK finishes the activity. The button
     * labelled with cancelText instead stores the reply's session_token and loads the profile a
     * second later.
     */
    public void showLocationNotFoundPopup(String message, String okText, String cancelText, final JSONObject body){
        Log.e("showLogoutPopup","********************");
        View DialogView = LayoutInflater.from(activity).inflate(R.layout.popup_message_layout_one, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView text = (TextView) dialog.findViewById(R.id.popupMessageText);
        TextView title = (TextView) dialog.findViewById(R.id.popupTittle);
        title.setText("Location not Found");
        text.setText(message);
        TextView posButton = (TextView) dialog.findViewById(R.id.popupOk);
        posButton.setText(okText);
        TextView cancel = (TextView) dialog.findViewById(R.id.popupCancel);
        cancel.setText(cancelText);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // If session_token is missing, the JSONException is logged and the profile
                    // fetch still runs with whatever token is already stored.
                    AppPreferences.getInstance().setSessionToken(body.getString("session_token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // fetchUserProfile runs on a new Timer thread after 1000 ms, not on the UI thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        fetchUserProfile();

                    }
                },1000);
            }
        });

        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true","************************");
                    return true;
                }
                Log.e("dialog false","************************");
                return false;
            }
        }) ;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends a request with no body to the session URL, which relies on credentials already kept by
     * AppPreferences and the network layer.
     */
    public void authenticateUser(){
        try{
            ApiJsonRequest authenticateRequest = new ApiJsonRequest(ApiUrls.sessionUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // Status 1 logs Login_Auto to both analytics loggers, stores the new
                        // session token, and loads the profile after one second.
                        if (response.getInt("status") == 1){
                            FirebaseAnalytics.getInstance(SplashPage.this).logEvent("Login_Auto", null);
                            com.facebook.appevents.AppEventsLogger.newLogger(SplashPage.this).logEvent("Login_Auto");
                            AppPreferences.getInstance().setSessionToken(response.getString("session_token"));
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    fetchUserProfile();

                                }
                            }, 1000);
                        } else if(response.getInt("status") == 2) {
                            // Status 2 means the account is blocked; the popup's button finishes
                            // the activity. Any other status shows an error dialog that also
                            // finishes it.
                            showImagePopup(response.getString("message"), SplashPage.this, "Account Blocked", R.drawable.blocked, "Close");
                        } else {
                            DialogHelper.getInstance().showMessageDialogAndFinish(response.getString("message"), SplashPage.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {

                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(authenticateRequest);
            EventState.getInstance().setData("authenticateUser");
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Chooses how to obtain the update. With storage permission the APK downloads in the app. With
     * a rationale due, the explanation popup appears. After the first request has been used, the
     * URL opens in a browser. On the first attempt, both storage permissions are requested.
     */
    public void handleAppDownload(final String appUrl){
        try{
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    showMessagePopup(getString(R.string.ALLOW_STORAGE_PERMISSION), this, "Permission",1);

                } else if (!AppPreferences.getInstance().isFirstStoragePermission())
                {

                    try {
                        Intent appDownloadIntent = new Intent(Intent.ACTION_VIEW);
                        appDownloadIntent.setData(Uri.parse(appUrl));
                        startActivity(appDownloadIntent);
                        finish();
                    }catch (Exception e){

                    }
                }
                else {
                    // Request code 2 is answered in onRequestPermissionsResult. The preference is
                    // cleared right after asking, so a later denial without rationale goes to the
                    // browser path.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    AppPreferences.getInstance().setFirstStoragePermission(false);

                }

            }
            else
            {
                // Passes the static appUrl rather than the parameter; the OK handlers set both to
                // the same app_url before calling here.
                new ApkDownloadTask().execute(new String[]{SplashPage.appUrl});

            }
        }catch (Exception e){

        }

    }

    /**
     * Fetches the user profile and opens the home screen.
     */
    public void fetchUserProfile() {
        try {
            ApiJsonRequest getProfileApiJsonRequest = new ApiJsonRequest(ApiUrls.getProfileUrl,null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{

                        if (response.getInt("status") == 1){
                            // Prefetches resources for the language prefix before the underscore;
                            // for example, "en_US" gives "en".
                            RentanoUtils.prefetchResources(AppPreferences.getInstance().getLanguage().split("_")[0],SplashPage.this);
                            // The whole profile reply is stored as the customer data for later
                            // screens.
                            AppPreferences.getInstance().setCustomerData(response.toString());
                            Context context =  LocaleHelper.setLocale(SplashPage.this, "en");
                            Resources resources = context.getResources();
                            Intent intent = new Intent(activity, HamburgerActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing HamburgerActivity in
                            // the task and removes the activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
                            activity.finish();
                        } else if (response.getInt("status") == 2){
                            Intent intent = new Intent(activity, UserSignupFlow.class);
                            intent.putExtra("defaultFragment", "onlyBuild");
                            startActivity(intent);
                            activity.finish();
                        }else {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), SplashPage.this, getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    // A failed profile request shows the no-network panel; its retry button starts
                    // the flow again from the version check.
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(getProfileApiJsonRequest);
            EventState.getInstance().setData("getUserProfile");
        }catch (Exception e){
            // Exceptions while building the request show their message in an error dialog.
            DialogHelper.getInstance().showMessageDialog(e.getMessage(), this, getResources().getString(R.string.POPUP_ERROR), 2);
        }


    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    public boolean checkPlayServices() {
        // Both failure branches return false, so onResume does not go on to the version check. An
        // unsupported device also finishes the activity.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // The repair dialog uses request code 1515, which onActivityResult does not
                // handle.
                googleAPI.getErrorDialog(this, result,
                        1515).show();
            } else {
                Log.e(logTag, "This device is not supported.");
                finish();
            }
            Log.e(logTag, "No valid Google Play Services APK found");
            return false;
        }
        return true;
    }
    /**
     * Obtains the last known location and checks it with the server; falls back to location updates.
     */
    public void fetchLastLocation() {
        // Either fine or coarse permission is enough. With neither granted, nothing happens and
        // the splash keeps waiting.
        if ((ActivityCompat.checkSelfPermission(SplashPage.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(SplashPage.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A cached fix is checked with the server at once. With no cached fix, or if
                    // the lookup fails, live updates are started and the callback takes the first
                    // one.
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        if (AppPreferences.getInstance().isLoggedIn()){
                            requestLocationCheck(ApiUrls.geoLockedStatusLoginUrl);
                        } else {
                            requestLocationCheck(ApiUrls.geoLockedStatusUrl);
                        }
                        locationLayout.setVisibility(View.GONE);

                    } else {
                        requestLocationUpdates();
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    requestLocationUpdates();
                }
            });
        }
    }

    public void startLoadingTextTimer(){
        try{
            // Runs immediately and then every 2000 ms on a Timer thread, posting each text change
            // to the UI thread because views must be changed there.
            loadingTimer = new Timer();
            loadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Wraps at 6, the length of loadingMessages; the index runs 0 to 5,
                            // then starts again at 0. Changing the array size needs this number
                            // changed too.
                            if (loadingIndex == 6 ){
                                loadingIndex = 0;
                            }
                            loadingText.setText(loadingMessages[loadingIndex]);
                            loadingIndex++;
                        }
                    });
                }
            },0,2000);

        }catch (Exception e){

        }
    }


    /**
     * The texts cycled by startLoadingTextTimer.
     */
    String [] loadingMessages = {
            "Fetching Location...",
            "Authenticating User...",
            "Building Games...",
            "Customizing Tournaments...",
            "Securing Vault...",
            "Counting Backwards From Infinity..."

    };

    /**
     * Changed only inside the runOnUiThread block, so all its reads and writes happen on the UI
     * thread.
     */
    int loadingIndex = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Check the request code matches the one we've sent
        switch (requestCode) {
            // 100 is the request code used by checkLocationSettings for the settings resolution.
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user agreed to make required location settings changes.
                        locationSettingsAccepted = true;
                        Handler handler = new Handler();
                        // After one second, the location prompt layout is shown and a fix is
                        // requested.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                locationLayout.setVisibility(View.VISIBLE);
                                fetchLastLocation();
                            }
                        }, 1000);
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Log.e("Settings", "Result Cancel");
                        break;
                    default:
                        break;
                }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_page);
        Branch.getAutoInstance(this);
        // Sends the push token from the splash while the isImiAllowed preference is false. In this
        // class, only a granted storage permission sets it to true.
        if(!AppPreferences.getInstance().isImiAllowed()){
            RentanoUtils.sendPushToken(this,ApiUrls.pushTokenSaveSplashUrl);
        }
        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayout);
        retryNetworkButton = (TextView) findViewById(R.id.retryNetworkCall);

        locationClient = LocationServices.getFusedLocationProviderClient(SplashPage.this);
        locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
        loadingText = (TextView) findViewById(R.id.loadingText);
        downloadPopupLayout = (LinearLayout) findViewById(R.id.downloadPopup);
        downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        downloadPercentText = (TextView)findViewById(R.id.downloadPersent);
        stopDownloadButton = (TextView) findViewById(R.id.stopDownload);
        manualDownloadButton = (TextView)findViewById(R.id.manualDownload);
        // Registers for EventState notifications before activity is assigned; update() uses
        // activity inside its UI-thread block.
        EventState.getInstance().addObserver(this);
        activity = this;
       startLoadingTextTimer();

        // Retry reruns the version check and fades the no-network panel out without first checking
        // connectivity again.
        retryNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    checkForUpdates();
                    noNetworkLayout.setVisibility(View.GONE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(activity));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // A notification that launched the app arrives as a JSON string extra. Malformed JSON is
        // logged and the splash continues normally.
        if (getIntent().hasExtra("notificationData")){
            try {
                JSONObject notificationObject = new JSONObject(getIntent().getStringExtra("notificationData"));
                NotificationDispatcher.getInstance().handleNotification(notificationObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Hands download_url to a browser, finishes the splash, then closes the output stream of
        // any download in progress.
        manualDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = versionData.getString("download_url");
                    Intent appDownloadIntent = new Intent(Intent.ACTION_VIEW);
                    appDownloadIntent.setData(Uri.parse(url));
                    startActivity(appDownloadIntent);
                    finish();
                    apkOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The button's text decides the action. "Stop", in any case, closes the stream, marks the
        // download cancelled and resets the bar to red. Any other text starts a fresh task and
        // restores the app colour.
        stopDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(stopDownloadButton.getText().toString().toLowerCase().equals("stop")){
                    try{
                        apkOutputStream.close();
                        new ApkDownloadTask().cancel(true);
                        downloadCancelled = true ;
                        downloadPercentText.setText("0%");
                        stopDownloadButton.setText("Try Again");
                        downloadProgressBar.setProgress(0);
                        downloadProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    stopDownloadButton.setText("Stop");
                    new ApkDownloadTask().execute(new String[]{appUrl});
                    downloadCancelled = false ;
                    downloadProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.APP_COLOR), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        // The client is connected here because checkLocationSettings needs it, and disconnected in
        // onDestroy.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
        // The advertising id is fetched off the UI thread; the empty String array satisfies the
        // cast in doInBackground.
        new AdvertisingIdTask().execute(new String[0]);
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Raw AsyncTask. The id lookup runs in doInBackground and the tracking call in onPostExecute
     * on the UI thread.
     */
    private class AdvertisingIdTask extends AsyncTask {

        protected String fetchAdvertisingId(String... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // When limited ad tracking is on, a fixed message string is returned in place of
                // an id and passed on to the tracker as is.
                if (adInfo.isLimitAdTrackingEnabled())
                {
                    return "did not found GAID... sorry";
                }

            }  catch (IOException e) {
                // Unrecoverable error connecting to Google Play services (e.g.,
                // the old version of the service doesn't support getting AdvertisingId).
                e.printStackTrace();

            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            // Any caught exception leaves adInfo null, so null is passed to the tracker.
            if (adInfo == null) {
                return null;
            }
            return adInfo.getId();
        }

        protected void trackAdvertisingId(String id) {

            // Sets the id on the tracker for organicLabel, then sends an event to playerEventsUrl
            // through the same tracker.
            AnalyticsTracker.getTracker(activity,ApiUrls.organicLabel).setAdvertisingId(id);
            AnalyticsTracker.getTracker(activity, ApiUrls.organicLabel).trackEvent(ApiUrls.playerEventsUrl);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because execute was given a String[], which arrives here as the
            // varargs array itself.
            String adId = fetchAdvertisingId((String[])params);
            return adId;
        }

        @Override
        protected void onPostExecute(Object adId) {
            trackAdvertisingId((String)adId);
        }
    }

    /**
     * Downloads the update to AppUpdate.apk in external storage and reports percent progress. On
     * completion it verifies the archive and opens the installer; the stop button and errors end
     * it through the shared stream and downloadCancelled.
     */
    class ApkDownloadTask extends AsyncTask
    {
        protected String downloadApk(String... params)
        {

            HttpURLConnection c = null;
            InputStream is = null;
            try
            {

                URL url = new URL(params[0]);
                String path = Environment.getExternalStorageDirectory().toString()+"/AppUpdate.apk";
                File file = new File(path);
                // A file left by an earlier attempt is deleted so each download starts from an
                // empty file.
                if (file.exists()){
                    file.delete();
                }
                // Kept in the shared field so the stop and manual download buttons can close it
                // from the UI thread.
                apkOutputStream = new FileOutputStream(path);

                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                is = c.getInputStream();
                // getContentLength returns -1 when the server sends no length. In that case no
                // progress is published, but the file is still written.
                int filelength = c.getContentLength();

                long total = 0;
                byte data[] = new byte[1024];
                int count=0;
                while ((count = is.read(data)) > 0)
                {
                    // Cancellation is checked once per 1024-byte chunk.
                    if(isCancelled())
                        break;
                    total += count;
                    if (filelength > 0) {
                        // total is a long, so total * 100 cannot overflow for large files. For
                        // example, 512000 of 1024000 bytes gives 50.
                        int percentprogress = (int) (total * 100 / filelength);
                        // Sent as a String[] so the cast in onProgressUpdate succeeds.
                        publishProgress(new String[]{""+ percentprogress});
                    }

                    apkOutputStream.write(data, 0, count);

                }
                apkOutputStream.close();
                is.close();

            }
            catch(Exception e)
            {
                Log.e("Error: ", e.getMessage());
                try {
                    // This runs on the worker thread. It closes the stream and marks the download
                    // cancelled, so installApk skips the install. The visible reset to Try Again
                    // is posted to the UI thread.
                    apkOutputStream.close();
                    new ApkDownloadTask().cancel(true);
                    downloadCancelled = true ;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            downloadPercentText.setText("0%");
                            stopDownloadButton.setText("Try Again");
                            downloadProgressBar.setProgress(0);
                            downloadProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);

                        }
                    });
                }catch (IOException e1){
                    e1.printStackTrace();
                }


            }
            finally
            {
                // The input stream and the connection are released on every path, including after
                // an error.
                try {
                    if (is != null) is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                if (c != null) c.disconnect();
            }
            // The result is null, so installApk's argument carries nothing; the file path is
            // rebuilt there.
            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. A cancelled or failed download does nothing
         * here.
         */
        protected void installApk(String APK_DOWNLOAD_URL)
        {
            if (!downloadCancelled){

                String apkFilePath = Environment.getExternalStorageDirectory().toString()+"/AppUpdate.apk";
                File apkFile=new File(apkFilePath);

                // An archive from another package or with different certificates is deleted, and
                // the panel returns to Try Again instead of opening the installer.
                if (!isSignedAsThisApp(apkFile)) {
                    apkFile.delete();
                    downloadCancelled = true ;
                    downloadPercentText.setText("0%");
                    stopDownloadButton.setText("Try Again");
                    downloadProgressBar.setProgress(0);
                    downloadProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the file with the package-archive MIME type so the system installer
                // handles it.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The splash closes once the installer has been launched.
                finish();
            }
        }

        protected void updateProgress(String ... strings)
        {
            {
                // The value is a percent string from downloadApk, such as "50", which is parsed
                // back to an int here.
                downloadProgressBar.setProgress(Integer.parseInt(strings[0]));
                downloadPercentText.setText(strings[0]+"%");
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return downloadApk((String[]) params);
        }

        @Override
        protected void onCancelled() {
            // Resets the percent text to 0%. The publishProgress call happens after cancellation
            // has been requested.
            super.onCancelled();
            publishProgress(new String[]{"1"});
            downloadPercentText.setText("0%");
        }

        @Override
        protected void onCancelled(Object o) {
            // Routes to super.onCancelled(result). The AsyncTask base version of that method calls
            // onCancelled(), so it ends in the override above.
            onCancelledWithResult((String) o);
        }

        protected void onCancelledWithResult(String result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Object o) {
            // AsyncTask calls this only when the task was not cancelled; the argument is always
            // the null from downloadApk.
            installApk((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(PROGRESS_DIALOG);

        }



        @Override
        protected void onProgressUpdate(Object[] values) {
            // The values are the String[] given to publishProgress in downloadApk.
            updateProgress((String[]) values);
        }
    }

   @Override
    protected void onStart() {
        super.onStart();

        // Starts the Branch session with the current intent's data URI. This call and the next
        // register two listeners that only log the result or the error.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
           @Override
           public void onInitFinished(JSONObject referringParams, BranchError error) {
               if (error == null) {
                   // params are the deep linked params associated with the link that the user clicked
                   Log.i("BRANCH SDK", referringParams.toString());
               } else {
                   Log.i("BRANCH SDK", error.getMessage());
               }
           }
       }, this.getIntent().getData(), this);

           Branch.getInstance().initSession(new Branch.BranchUniversalReferralInitListener() {
               @Override
               public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                   if (error == null) {
                       Log.i("BRANCH SDK", "Get branch object.");
                   } else {
                       Log.i("BRANCH SDK", error.getMessage());
                   }
               }
           }, this.getIntent().getData(), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the message cycling when the splash is no longer visible. Nothing in this class
        // starts the timer again after this.
        if (loadingTimer != null){
            loadingTimer.cancel();
            loadingTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventState and disconnects the location client before the activity is
        // torn down.
        EventState.getInstance().deleteObserver(this);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            // Code 2 answers both storage requests. WRITE_EXTERNAL_STORAGE is first in both
            // permission arrays, so grantResults[0] is its result.
            case 2:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted: the download starts with the stored appUrl and the
                    // isImiAllowed preference is set.
                    new ApkDownloadTask().execute(new String[]{appUrl});
                    AppPreferences.getInstance().setImiAllowed(true);
                }else {
                    try {
                        // Permission refused: download_url from updateData opens in a browser and
                        // the splash finishes.
                        String url = updateData.getString("download_url");
                        Intent appDownloadIntent = new Intent(Intent.ACTION_VIEW);
                        appDownloadIntent.setData(Uri.parse(url));
                        startActivity(appDownloadIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Skips the check once after a settings resolution, because onActivityResult already
        // started the location step. Otherwise Play Services must be usable before the network and
        // version checks run.
        if (locationSettingsAccepted) {
            locationSettingsAccepted = false;
        } else if (checkPlayServices()) {
            if (ConnectivityChecker.isNetworkAvailable(this)){
                checkForUpdates();
            } else{
                noNetworkLayout.setVisibility(View.VISIBLE);
                // Without network the panel appears at once, and the step is still recorded in
                // EventState.
                EventState.getInstance().setData("checkUpdates");
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // When EventState is ready, the no-network panel fades in. The change is posted to the UI
        // thread because notifications may come from elsewhere.
        if (observable instanceof EventState && EventState.getInstance().isReady()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
                }
            });
        }

        // The enabled flag is cleared before finishing, so each enable finishes the activity once.
        if (EventState.getInstance().isEnabled()) {
            EventState.getInstance().setEnabled(false);
            finish();
        }
    }
}
