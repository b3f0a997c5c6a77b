package com.rentano.sdk;

import android.app.Application;

import com.cloudinary.android.MediaManager;
import com.cloudinary.utils.ObjectUtils;
import com.rentano.android.AppTest;
import com.rentano.sdk.activities.CurrencyHelper;
import com.rentano.sdk.utils.AppUrlConfig;
import com.rentano.standin.GameServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the sdk's tests: the sdk set up as the app's RentanoUtils.initSdkSession hands it over, with the
 * app's base URL pointing at the stand-in server (the plain Application: the app itself is not started).
 */
@Config(application = Application.class)
public abstract class SdkTest extends AppTest {

    @Before
    public void setUpSdk() {
        CurrencyHelper.setCustomerToken("customer-token");
        CurrencyHelper.setDeviceId("device-1");
        CurrencyHelper.setLanguage("en");
        CurrencyHelper.setSessionToken("session-token");
        CurrencyHelper.setGameMusic(true);
        CurrencyHelper.setGameSound(true);
        CurrencyHelper.setVibration(false);
        CurrencyHelper.setUserName("Asha Rao");
        CurrencyHelper.setAppVersion("1.7");
        CurrencyHelper.setCurrencySymbol("\u20b9");
        AppUrlConfig.setUrlType("DEV_URL");
        AppUrlConfig.getInstance().setBaseUrl(GameServer.url());
        MediaManager.init(RuntimeEnvironment.getApplication(), ObjectUtils.asMap("cloud_name", "rentano"));  // as ApplicationController does
    }
}
