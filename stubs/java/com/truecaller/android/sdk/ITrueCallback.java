// Stand-in for the Truecaller Android SDK's ITrueCallback (not served by any registry).
package com.truecaller.android.sdk;

public interface ITrueCallback {

    void onSuccesProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);
}
