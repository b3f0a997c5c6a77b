/*
 * Starts the app at SplashPage and checks where it goes: the product tour, the sign-in chooser, or
 * the main screen with its lobby and tabs. It also covers the splash checks for version, location,
 * network, session and push. Shared helpers set up the device (permissions, a location fix,
 * network state) and the stored login, and nextPopup and launch let one test start the app several
 * times and follow each new popup. Each test changes AppPreferences or the test server's state
 * before launch, then waits for the started intent or popup and asserts on it.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentano.android.activities.ActivityLogin_Signup;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.SplashPage;
import com.rentano.android.activities.StartProductTool;
import com.rentano.android.activities.UserProfileActivity;
import com.rentano.android.fragments.MoreFragment;
import com.rentano.android.fragments.TournamentFragment;
import com.rentano.android.fragments.VaultFragment;
import com.rentano.android.history.PurchaseHistoryFragment;
import com.rentano.android.utils.AppPreferences;

import com.onesignal.OneSignal;
import com.rentano.android.events.EventState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start from the launcher: SplashPage to the sign-in screens or the main screen. */
public class StartTest extends AppTest {

    /**
     * Gives every test the permissions and the location fix before the launcher runs.
     */
    @Before
    public void device() {
        deviceReady();
    }

    /** A device with the permissions granted and a location fix. */
    static void deviceReady() {
        // StartApp reuses this static helper for the same device.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Sets a position that the server accepts; firstRunLoggedOutOpensProductTour checks that
        // latitude 12.97 is what gets sent.
        locate(12.97, 77.59);
    }

    /** The device's location fix. */
    static void locate(double latitude, double longitude) {
        // Enables the GPS provider and feeds it a fix, so the app's location request gets an
        // answer. A later call replaces the fix, as positionOutsideAreaOrNoneIsRefused does.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    /** The popup shown after the given one (or after none). */
    static Dialog nextPopup(Dialog before) {
        // Compares by identity, so a repeated launch that shows a new dialog with the same title
        // still counts. When before is null, any dialog counts.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setup() runs the full create, start and resume, and the controller is returned so callers
     * can get the activity.
     */
    static ActivityController<SplashPage> launch() {
        return Robolectric.buildActivity(SplashPage.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /**
     * Writes a signed-in state straight into preferences, with no request.
     */
    static void logIn() {
        AppPreferences.getInstance().setLoginStatus(true);
        AppPreferences.getInstance().setCustomerToken("customer-1");
        AppPreferences.getInstance().setSessionToken("session-token-1");
        AppPreferences.getInstance().setLanguage("en_IN");
        // Without this the first-run product tour would open instead of the main screen, as
        // firstRunLoggedOutOpensProductTour shows.
        AppPreferences.getInstance().setUserFirstFlow(false);
    }

    /**
     * Sets the mobile network's state, and when off there is no active network at all, so the
     * app's connectivity check sees none.
     */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(on ? mobile : null);
    }

    /**
     * A fresh install is logged out and on its first run, so the splash checks the version and
     * location and then starts the product tour.
     */
    @Test
    public void firstRunLoggedOutOpensProductTour() {
        launch();
        waitForStart(StartProductTool.class);
        // The version check sends platform "1", and the location check sends the fix from
        // deviceReady.
        assertEquals("1", server.last("masterdata/checkversion/").body.optString("platform"));
        assertEquals(12.97, server.last("geolockedstatus/").body.optDouble("lat"), 0.001);
    }

    @Test
    public void laterRunLoggedOutOpensSignInChooser() {
        // Only the first-run flag differs from the previous test, and it makes the splash skip the
        // tour.
        AppPreferences.getInstance().setUserFirstFlow(false);
        launch();
        // A normal start opens the chooser with an empty "from", unlike the expired-session case.
        assertEquals("", waitForStart(ActivityLogin_Signup.class).getStringExtra("from"));
    }

    @Test
    public void loggedInOpensMainScreenWithLobby() {
        logIn();
        launch();
        Intent main = waitForStart(HamburgerActivity.class);
        // The stored session token is sent in the x-mh-session-token header, and the server's
        // answer replaces it: "session-token-1" becomes "session-token-2".
        assertEquals("session-token-1", server.last("auth/session/").headers.get("x-mh-session-token"));
        assertEquals("session-token-2", AppPreferences.getInstance().getSessionToken());
        HamburgerActivity activity = Robolectric.buildActivity(HamburgerActivity.class, main).setup().get();
        waitForCall("tournament/lobby/");
        RecyclerView lobby = activity.findViewById(R.id.tournamentLists);
        waitFor(() -> lobby.getAdapter() != null);
        // The lobby adapter appears only after tournament/lobby answers, so the test waits for it
        // and then expects at least eight rows.
        assertTrue(lobby.getAdapter().getItemCount() >= 8);
    }

    @Test
    public void tabButtonsSwitchTabs() {
        logIn();
        // Stores the server's profile answer as customer data, so the main screen can open
        // directly without going through the splash.
        AppPreferences.getInstance().setCustomerData(server.answer("GET users/getprofile/").toString());
        HamburgerActivity activity = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        assertTrue(shown(activity) instanceof TournamentFragment);
        int[] tabs = {R.id.tickets, R.id.wallet, R.id.more};
        Class<?>[] fragments = {PurchaseHistoryFragment.class, VaultFragment.class, MoreFragment.class};
        // tabs[i] must open fragments[i]; the two arrays are matched by index.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idleABit();
            assertTrue(fragments[i].isInstance(shown(activity)));
            // The tapped tab button is also marked selected.
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }
    }

    static Fragment shown(HamburgerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void withoutNetworkShowsPanelAndRetryGoesOn() {
        // The network is off before launch, so the panel is already visible when setup returns.
        network(false);
        SplashPage splash = launch().get();
        View panel = splash.findViewById(R.id.nonetworkLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        network(true);
        splash.findViewById(R.id.retryNetworkCall).performClick();
        // Retry hides the panel at once, and the start then goes on to the tour because the
        // network is back.
        assertEquals(View.GONE, panel.getVisibility());
        waitForStart(StartProductTool.class);
    }

    /** The server's version settings: a newer version offers an update, a forced one without Cancel; maintenance. */
    @Test
    public void newerVersionShowsUpdatePopup() {
        // Each state change is followed by a new launch, and nextPopup waits for a popup different
        // from the last one.
        server.state.put("app_version", "1.8");
        launch();
        Dialog popup = nextPopup(null);
        assertEquals("Update Available", ((TextView) popup.findViewById(R.id.popupTittle)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popupCancel).getVisibility());
        // With force_download the title is "Update available", in a different case from the
        // optional update, and Cancel is GONE.
        server.state.put("force_download", "1");
        launch();
        popup = nextPopup(popup);
        assertEquals("Update available", ((TextView) popup.findViewById(R.id.popupTittle)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.popupCancel).getVisibility());
        // The maintenance text set on the server appears as the dialog message.
        server.state.put("maintenance", "Back at 6 pm.");
        launch();
        popup = nextPopup(popup);
        assertEquals("Under Maintenance", text(popup.getWindow().getDecorView(), R.id.dlgTitle));
        assertEquals("Back at 6 pm.", text(popup.getWindow().getDecorView(), R.id.dlgMessage));
    }

    /** The server checks the position sent: outside its area "Access Denied", none (0,0) "Location not Found". */
    @Test
    public void positionOutsideAreaOrNoneIsRefused() {
        // A fix far outside the server's area is refused with "Access Denied".
        locate(51.51, -0.13);
        launch();
        Dialog popup = nextPopup(null);
        assertEquals("Access Denied", text(popup.getWindow().getDecorView(), R.id.dlgTitle));
        // The point (0,0) is treated as no location, which the app shows in a different popup.
        locate(0, 0);
        launch();
        popup = nextPopup(popup);
        assertEquals("Location not Found", text(popup.getWindow().getDecorView(), R.id.popupTittle));
        // Both launches asked the server, and no launch went on to another screen.
        assertEquals(2, calls("geolockedstatus/"));
        assertNull(nextStarted());
    }

    @Test
    public void expiredSessionSendsToSignInChooser() {
        logIn();
        // The server never issued this token, so the session check answers 401.
        AppPreferences.getInstance().setSessionToken("session-token-9");     // a token the server never issued
        launch();
        Intent chooser = waitForStart(ActivityLogin_Signup.class);
        // The chooser is told why it opened through "from", with the value spelled exactly as the
        // app uses it.
        assertEquals("unaurthorize", chooser.getStringExtra("from"));
        // the chooser clears the session and shows the server's message
        Robolectric.buildActivity(ActivityLogin_Signup.class, chooser).setup();
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertEquals("", AppPreferences.getInstance().getCustomerToken());
        // The dialog shows the raw HTTP status text.
        assertEquals("HTTP 401", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dlgMessage));
    }

    @Test
    @Config(application = TestApp.Unreachable.class, instrumentedPackages = TestApp.Unreachable.SANDBOX)
    public void unreachableServerShowsNoNetworkPanel() {
        SplashPage splash = launch().get();
        View panel = splash.findViewById(R.id.nonetworkLayout);
        // Unlike the offline case, the panel appears only after the failed call, so the test waits
        // for it.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        EventState.getInstance().setReady(false);
    }

    @Test
    public void tappedPushOpensItsScreenAfterStart() throws Exception {
        logIn();
        // Tapping a push with type "profile" reopens the app at the splash.
        OneSignal.deliverOpened(new JSONObject().put("type", "profile"));
        Intent splash = waitForStart(SplashPage.class);
        Robolectric.buildActivity(SplashPage.class, splash).setup();
        Intent main = waitForStart(HamburgerActivity.class);
        Robolectric.buildActivity(HamburgerActivity.class, main).setup();
        // The profile screen opens only after both the splash and the main screen have started.
        waitForStart(UserProfileActivity.class);
    }
}
