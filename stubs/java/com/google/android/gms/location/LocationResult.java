// Stand-in for Google Play services' LocationResult (the Play services app can't be had): the locations one
// update delivers to a LocationCallback.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(new ArrayList<Location>(locations)));
    }

    public List<Location> getLocations() {
        return locations;
    }
}
