// Stand-in for Google Play services' GooglePlayServicesRepairableException (the Play services app can't be had).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
