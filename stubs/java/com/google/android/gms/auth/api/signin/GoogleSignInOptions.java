// Stand-in for Google Play services' GoogleSignInOptions (the Play services app can't be had): keeps the
// requested id token client id, email and scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, new ArrayList<Scope>());

    public static final class Builder {

        private String serverClientId;
        private boolean email;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            email = options.email;
            scopes = new ArrayList<Scope>(options.scopes);
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, email, new ArrayList<Scope>(scopes));
        }
    }

    private final String serverClientId;
    private final boolean email;
    private final List<Scope> scopes;

    private GoogleSignInOptions(String serverClientId, boolean email, List<Scope> scopes) {
        this.serverClientId = serverClientId;
        this.email = email;
        this.scopes = Collections.unmodifiableList(scopes);
    }
}
