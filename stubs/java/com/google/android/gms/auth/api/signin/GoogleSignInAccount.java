// Stand-in for Google Play services' GoogleSignInAccount (the Play services app can't be had). No account is
// ever signed in here (GoogleSignIn fails), so none is made.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    private GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
