// Stand-in for Google Play services' tasks OnFailureListener (the Play services app can't be had).
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
