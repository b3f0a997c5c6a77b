// Stand-in for Google Play services' ConnectionResult (the Play services app that does the work can't be had):
// an error code and message handed to OnConnectionFailedListener.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    /**
     * A result made from a code alone has no message.
     */
    public String getErrorMessage() {
        return null;
    }
}
