package com.rentano.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

/**
 * Abstract base. onCreate builds the client and the location requests only when the Play services
 * check passes. Otherwise they stay null, and the lifecycle hooks skip them.
 */
public abstract class LocationBaseActivity extends Activity implements
        GoogleApiClient.b_2,
        GoogleApiClient.c,
        com.google.android.gms.common.api.h<LocationSettingsResult>,
        com.google.android.gms.location.e {
    private static final String logTag = LocationBaseActivity.class.getSimpleName();

    private GoogleApiClient googleApiClient;

    private LocationRequest locationRequest;

    private LocationSettingsRequest settingsRequest;

    /**
     * Returns true only for a result of 0. For any other result it either shows the dialog or
     * finishes the activity; both paths log and return false.
     */
    private boolean checkPlayServices() {
        com.google.android.gms.common.b_2 googleLocation = com.google.android.gms.common.b_2.a();

        int result = googleLocation.a(this);

        boolean status = false;

        // A result of 0 means Google Play services is available.
        if (result != 0) {
            // Show a dialog if the error can be resolved, otherwise close the activity.
            if (googleLocation.a(result)) {
                googleLocation.a(this, result, 1515).show();
            } else {
                Log.e(logTag, "This device is not supported.");
                finish();
            }

            Log.e(logTag, "No valid Google Play Services APK found");

        } else {
            status = true;
        }
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, and only by logging. Other codes get nothing beyond
        // super.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("Hello", "*********************");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (checkPlayServices()) {

            // This activity is passed as both listener types it implements, so subclasses inherit
            // those methods as its callbacks.
            googleApiClient = new GoogleApiClient.a_2(this)
                    .a((GoogleApiClient.b_2) this)
                    .a((GoogleApiClient.c) this)
                    .a((com.google.android.gms.common.api.a_2) com.google.android.gms.location.f.a)
                    .b();

            // Create and configure the LocationRequest object
            locationRequest = new LocationRequest();
            locationRequest.a(120000L);
            locationRequest.c(30000L);
            locationRequest.a(10f);
            locationRequest.a(100);

            LocationSettingsRequest.a_2 settingsRequestBuilder = new LocationSettingsRequest.a_2();

            // Create a LocationSettingsRequest object using settingsbuilder object.
            settingsRequestBuilder.a(locationRequest);
            settingsRequestBuilder.a(true);
            settingsRequest = settingsRequestBuilder.a();
        } else {
            Log.e(logTag, "Google Play Service not compatible");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checking the connection.
        if (googleApiClient != null && !googleApiClient.h()) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Checking the connection.
        if (googleApiClient != null && googleApiClient.h()) {
            googleApiClient.disconnect();
        }
    }
}
