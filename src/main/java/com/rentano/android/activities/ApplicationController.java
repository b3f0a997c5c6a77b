/*
 * Runs SDK setup once when the process starts and keeps a static reference to the application for
 * getInstance. Crash reporting, deep linking, Facebook, CleverTap, media upload, Firebase and
 * OneSignal push are started in sequence in onCreate.
 */
package com.rentano.android.activities;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.cloudinary.android.MediaManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.notificationhandler.NotificationOpenedHandler;
import com.rentano.android.notificationhandler.NotificationReceivedHandler;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.LocaleHelper;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class ApplicationController extends Application {

	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static ApplicationController instance;

	public static synchronized ApplicationController getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.wrap(newBase));
		// MultiDex is installed on this application after its locale-wrapped base context is
		// attached.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {

		// The CleverTap lifecycle callbacks are registered before super.onCreate.
		ActivityLifecycleCallback.register(this);

		super.onCreate();
		Fabric.with(this, new Crashlytics());
		instance = this;

		io.branch.referral.Branch.getInstance(this);
		// The Play Store referrer check may wait up to 10000 ms, that is 10 seconds.
		io.branch.referral.Branch.setPlayStoreReferrerCheckTimeout(10000L);
		io.branch.referral.Branch.getAutoInstance(this);

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		// Either CleverTap setup exception is only printed, and startup goes on without CleverTap.
		try{
			CleverTapAPI.getInstance(this);
		}catch(CleverTapMetaDataNotFoundException e){
			// Manifest is not configured for CleverTap.
			e.printStackTrace();
		}catch(CleverTapPermissionsNotSatisfied e){
			// AndroidManifest.xml does not include the required permissions.
			e.printStackTrace();
		}

		// The media manager gets a single setting, cloud_name, taken from ApiUrls.appName.
		Map config = new HashMap();
		config.put("cloud_name", ApiUrls.appName);
		MediaManager.init(this, config);

		FirebaseAnalytics.getInstance(getApplicationContext());

		// OneSignal Initialization
		OneSignal.startInit(this)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				.unsubscribeWhenNotificationsAreDisabled(true)
				.autoPromptLocation(false)
				.setNotificationReceivedHandler(new NotificationReceivedHandler())
				.setNotificationOpenedHandler(new NotificationOpenedHandler())
				.init();
				// The device is set to subscribed right after OneSignal init.
				OneSignal.setSubscription(true);

	}

}
