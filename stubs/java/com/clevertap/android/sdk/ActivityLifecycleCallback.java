// Stand-in for CleverTap 3.x's ActivityLifecycleCallback (the SDK is not served by any registry): registers
// lifecycle callbacks that log each activity CleverTap would see resumed.
package com.clevertap.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public final class ActivityLifecycleCallback {

    private ActivityLifecycleCallback() {
    }

    public static void register(Application application) {
        // This stub only logs resumes and leaves the other callbacks empty, while CleverTap's own
        // callbacks pass created, resumed and paused activities to CleverTapAPI.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("CleverTap", "activity resumed " + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
