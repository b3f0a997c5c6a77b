// Stand-in for Google Play services' auth Auth (the Play services app that signs users in can't be had): the
// sign-in API name and the sign-in intent.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    /**
     * The intent asks for the sign-in screen; no screen of this stand-in answers it, and the result is read
     * with GoogleSignIn.getSignedInAccountFromIntent, which fails as on a device without Play services.
     */
    public static final com.google.android.gms.auth.api.signin.GoogleSignInApi GoogleSignInApi =
            new com.google.android.gms.auth.api.signin.GoogleSignInApi() {
                @Override
                public Intent getSignInIntent(GoogleApiClient client) {
                    return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                            .setPackage(client.getContext().getPackageName());
                }
            };

    private Auth() {
    }
}
