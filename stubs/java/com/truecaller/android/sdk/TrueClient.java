// Stand-in for the Truecaller Android SDK's TrueClient (not served by any registry). A sign-in stand-in: the
// Truecaller app that verifies a number can't be had, so it is never usable and a profile request answers
// unverified (onFailureProfileShared on the main looper).
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class TrueClient {

    /**
     * The Truecaller app could not be started.
     */
    private static final int ERROR_TYPE_APP_NOT_STARTED = 15;

    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.callback = callback;
    }

    /**
     * Whether the Truecaller app is there to verify the number: never here.
     */
    boolean isUsable() {
        return false;
    }

    public void getTruecallerUserProfile(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailureProfileShared(new TrueError(ERROR_TYPE_APP_NOT_STARTED));
            }
        });
    }

    /**
     * True when the result is the Truecaller app's answer; no Truecaller screen is ever started here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
