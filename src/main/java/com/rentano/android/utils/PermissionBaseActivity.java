/*
 * Abstract activity base that turns runtime permission results into a callback for subclasses.
 * onRequestPermissionsResult maps request codes 1144 to 1153 to a denial message and sends each to
 * handlePermissionResult; when every requested permission was granted the subclass's
 * onPermissionGranted runs with that code, otherwise the denial path runs through
 * showPermissionSnackbar, which on Android M or later finds the content root and passes everything
 * to logPermissionWarning. Every result, handled or not, also goes to the superclass.
 */
package com.rentano.android.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

public abstract class PermissionBaseActivity extends AppCompatActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String logTag = PermissionBaseActivity.class.getSimpleName();

    /**
     * Permission groups by category; the denial messages for codes 1144 to 1152 follow the same
     * category order, calendar first and storage last.
     */
    private static String[] calendarPermissions = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};

    private static String[] cameraPermissions = {
            Manifest.permission.CAMERA};

    private static String[] contactPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS};

    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private static String[] microphonePermissions = {
            Manifest.permission.RECORD_AUDIO};

    private static String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS};

    private static String[] sensorPermissions = {
            Manifest.permission.BODY_SENSORS};

    private static String[] smsPermissions = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS};

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void logPermissionWarning(final int permissionCode, String[] ps, View v, final String deniedMesage) {
        if (!isMarshmallowOrLater()) {
            Log.i(logTag, "***** Device is not Android M or greater, so no permission warning.");
            return;
        }
    }

    private void showPermissionSnackbar(int requestCode, String[] permissions, String snackbarMessage) {
        // Same version test as isMarshmallowOrLater; android.R.id.content is the frame that holds
        // the activity's layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            logPermissionWarning(requestCode, permissions, rootView, snackbarMessage);
        }
    }

    /**
     * A partial grant counts as a denial: onPermissionGranted fires only when allGranted is true
     * for the whole array.
     */
    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, String resultMessage) {
        if (allGranted(grantResults)) {
            this.onPermissionGranted(requestCode);
        } else {
            showPermissionSnackbar(requestCode, permissions, resultMessage);
        }
    }

    /**
     * Subclasses receive the original request code, for example 1145 after the camera permission
     * is granted.
     */
    protected abstract void onPermissionGranted(int requestCode);

    /**
     * Runtime permissions exist from API 23, Android M; earlier versions grant them at install
     * time.
     */
    public boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Starts false so an empty array, which the platform delivers when the request is cancelled,
     * counts as not granted. Example: {GRANTED, GRANTED} gives true; {GRANTED, DENIED} stops at
     * the second entry and gives false.
     */
    private boolean allGranted(int[] grantResults) {
        boolean result = false;
        if (grantResults.length >= 1) {
            result = true;
            for (int grantStatus : grantResults) {
                if (grantStatus != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes outside 1144 to 1153 skip the local handling and reach only the superclass call
        // below.
        switch (requestCode) {

            case 1144:
                handlePermissionResult(requestCode, permissions, grantResults, "Calender access permission is denied by you, As now you won't be able to access and update calender.");
                break;

            case 1145:
                handlePermissionResult(requestCode, permissions, grantResults, "Camera access permission is denied by you, As now you won't be able to access camera and click images.");
                break;

            case 1146:
                handlePermissionResult(requestCode, permissions, grantResults, "Contact update and access permission is denied by you, As now you won't be able to access or update contact details.");
                break;

            case 1147:
                handlePermissionResult(requestCode, permissions, grantResults, "Location access permission is denied by you, As now you won't be able to access fine and course locations.");
                break;

            case 1148:
                handlePermissionResult(requestCode, permissions, grantResults, "Microphone access permission is denied by you, As now you won't be able to access microphone");
                break;

            case 1149:
                handlePermissionResult(requestCode, permissions, grantResults, "Phone state permission is denied by you, As now you won't be able to read, update or access phone state.");
                break;

            case 1150:
                handlePermissionResult(requestCode, permissions, grantResults, "Sensors access permission is denied by you, As now you won't be able to access Sensors.");
                break;

            case 1151:
                handlePermissionResult(requestCode, permissions, grantResults, "SMS read and update permission is denied by you, As now you won't be able to access or update SMS.");
                break;

            case 1152:
                handlePermissionResult(requestCode, permissions, grantResults, "External Storage access permission is denied by you, As now you won't be able to access Storage.");
                break;

            // 1153 uses a general message rather than one naming a category.
            case 1153:
                handlePermissionResult(requestCode, permissions, grantResults, "Permissions are denied.");
                break;
        }
        // Called after the switch for every code, so the superclass's own handling of the result
        // still runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
