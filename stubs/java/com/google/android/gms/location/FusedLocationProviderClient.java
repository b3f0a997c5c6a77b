// Stand-in for Google Play services' FusedLocationProviderClient (the Play services app that fuses locations
// can't be had): hands on to android.location.LocationManager's GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, List<android.location.LocationListener>> updates =
            new HashMap<LocationCallback, List<android.location.LocationListener>>();

    public FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The providers serving a priority, among those the device has.
     */
    private List<String> providersFor(int priority) {
        List<String> wanted = new ArrayList<String>();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        wanted.add(LocationManager.NETWORK_PROVIDER);
        wanted.retainAll(locationManager().getAllProviders());
        return wanted;
    }

    /**
     * The newest last-known location of the GPS and network providers; null when there is none. Fails with
     * the SecurityException when no location permission is granted.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = locationManager();
        Location newest = null;
        try {
            for (String provider : providersFor(LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }

    /**
     * Registers the callback with the providers of the request's priority. Updates arrive on looper, or on the
     * main looper when it is null. A callback registered again replaces its earlier registration.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationManager manager = locationManager();
        List<android.location.LocationListener> listeners = new ArrayList<android.location.LocationListener>();
        updates.put(callback, listeners);
        try {
            for (String provider : providersFor(request.getPriority())) {
                android.location.LocationListener listener = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }
                };
                manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        listener, looper != null ? looper : Looper.getMainLooper());
                listeners.add(listener);
            }
        } catch (SecurityException e) {
            removeLocationUpdates(callback);
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<android.location.LocationListener> listeners = updates.remove(callback);
        if (listeners != null) {
            for (android.location.LocationListener listener : listeners) {
                locationManager().removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
