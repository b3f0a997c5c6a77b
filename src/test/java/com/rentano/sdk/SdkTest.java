package com.rentano.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rentano.sdk.activities.CurrencyHelper;
import com.rentano.sdk.utils.AppUrlConfig;
import com.rentano.standin.GameServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the sdk's tests: the sdk set up as the app's RentanoUtils.initSdkSession hands it over, with the
 * app's base URL pointing at the stand-in server. Screens started for a result are started here from the
 * intent the screen made, and their result handed back, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTest {

    protected GameServer server;

    @Before
    public void setUpSdk() {
        server = GameServer.get();
        server.reset();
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
    }

    /** Runs the main looper (and the time it posts) until the condition holds; network replies arrive meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen the parent started for a result, as the parent asked for it. */
    protected static class Child<T extends Activity> {
        final ActivityController<?> parent;
        final ShadowActivity.IntentForResult request;
        public final ActivityController<T> controller;
        public final T activity;

        Child(ActivityController<?> parent, ShadowActivity.IntentForResult request, ActivityController<T> controller) {
            this.parent = parent;
            this.request = request;
            this.controller = controller;
            this.activity = controller.get();
        }

        /** Waits until the screen finishes, then hands its result to the parent, which comes back to the front. */
        public void returnResult() {
            waitFor(activity::isFinishing);
            ShadowActivity child = shadowOf(activity);
            shadowOf(parent.get()).receiveResult(request.intent, child.getResultCode(), child.getResultIntent());
            parent.resume();
            controller.pause().stop().destroy();
        }
    }

    /** Waits until the parent starts a screen for a result. */
    protected static ShadowActivity.IntentForResult nextForResult(ActivityController<?> parent) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (request[0] = shadowOf(parent.get()).getNextStartedActivityForResult()) != null);
        return request[0];
    }

    /** Waits until the parent starts a screen of the given class for a result, and starts it. */
    protected static <T extends Activity> Child<T> started(ActivityController<?> parent, Class<T> type) {
        ShadowActivity.IntentForResult request = nextForResult(parent);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        parent.pause();
        return new Child<>(parent, request, Robolectric.buildActivity(type, request.intent).setup());
    }
}
