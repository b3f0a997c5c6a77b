// Stand-in for Google Play services' tasks OnSuccessListener (the Play services app can't be had).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
