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
 * check passes, and a successful result for request code 1515 retries that. Otherwise they stay
 * null, and the lifecycle hooks skip them.
 */
public abstract class LocationBaseActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.common.api.ResultCallback<LocationSettingsResult>,
        com.google.android.gms.location.LocationListener {
    private static final String logTag = LocationBaseActivity.class.getSimpleName();

    private GoogleApiClient googleApiClient;

    private LocationRequest locationRequest;

    private LocationSettingsRequest settingsRequest;

    /**
     * Returns true only for a result of 0. For any other result it either shows the dialog or
     * finishes the activity; both paths log and return false.
     */
    private boolean checkPlayServices() {
        com.google.android.gms.common.GoogleApiAvailability googleLocation = com.google.android.gms.common.GoogleApiAvailability.getInstance();

        int result = googleLocation.isGooglePlayServicesAvailable(this);

        boolean status = false;

        // A result of 0 means Google Play services is available.
        if (result != 0) {
            // Show a dialog if the error can be resolved, otherwise close the activity.
            if (googleLocation.isUserResolvableError(result)) {
                googleLocation.getErrorDialog(this, result, 1515).show();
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
        // Request code 1 is only logged. Request code 1515 retries the Play services setup. Other
        // codes get nothing beyond super.
        switch (requestCode) {
            case 1515:
                if (resultCode == Activity.RESULT_OK && googleApiClient == null) {
                    setUpLocation();
                }
                break;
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

        setUpLocation();
    }

    private void setUpLocation() {
        if (checkPlayServices()) {

            // This activity is passed as both listener types it implements, so subclasses inherit
            // those methods as its callbacks.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi((com.google.android.gms.common.api.Api) com.google.android.gms.location.LocationServices.API)
                    .build();

            // Create and configure the LocationRequest object
            locationRequest = new LocationRequest();
            locationRequest.setInterval(120000L);
            locationRequest.setFastestInterval(30000L);
            locationRequest.setSmallestDisplacement(10f);
            locationRequest.setPriority(100);

            LocationSettingsRequest.Builder settingsRequestBuilder = new LocationSettingsRequest.Builder();

            // Create a LocationSettingsRequest object using settingsbuilder object.
            settingsRequestBuilder.addLocationRequest(locationRequest);
            settingsRequestBuilder.setAlwaysShow(true);
            settingsRequest = settingsRequestBuilder.build();
        } else {
            Log.e(logTag, "Google Play Service not compatible");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checking the connection.
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Checking the connection.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
