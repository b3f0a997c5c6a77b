// Stand-in for Google Play services' PendingResult (the Play services app can't be had): a result handed to
// its callback later, on the main looper.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
