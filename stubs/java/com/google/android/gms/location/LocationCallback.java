// Stand-in for Google Play services' LocationCallback (the Play services app can't be had).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
