// Stand-in for Google Play services' LocationSettingsStates (the Play services app can't be had): the callers
// only take it from the result.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
