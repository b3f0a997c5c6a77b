// Stand-in for Google Play services' GoogleSignIn (the Play services app that signs users in can't be had): the
// sign-in result fails, as on a device without Play services.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /**
     * GoogleSignInStatusCodes.SIGN_IN_FAILED.
     */
    private static final int SIGN_IN_FAILED = 12500;

    private GoogleSignIn() {
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, "Google Play services is not available")));
    }
}
