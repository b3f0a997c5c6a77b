package com.rentano.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.SplashPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): starts the app from its launcher, SplashPage, in Robolectric against the
 * stand-in server, on a device with a location fix and the permissions granted, follows every screen
 * the app opens by itself and prints each one; on the main screen it prints the lobby and goes through
 * the tab buttons. loggedOut starts a first run, loggedIn a signed-in user.
 * Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Before
    public void device() {
        StartTest.deviceReady();
    }

    @Test
    public void loggedOut() {
        System.out.println("== start, logged out (first run)");
        follow(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void loggedIn() {
        StartTest.logIn();
        System.out.println("== start, logged in");
        follow(new Intent(Intent.ACTION_MAIN));
    }

    /** Opens SplashPage, then each screen the app starts, until it starts none or reaches the main screen. */
    private static void follow(Intent intent) {
        Class<? extends Activity> type = SplashPage.class;
        while (type != null) {
            System.out.println("screen: " + type.getSimpleName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof HamburgerActivity) {
                showMainScreen((HamburgerActivity) activity);
                return;
            }
            intent = nextScreen();
            type = null;
            if (intent != null) {
                try {
                    type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        System.out.println("(no further screen)");
    }

    /** The next screen the app starts within 15 seconds, or null. */
    private static Intent nextScreen() {
        final Intent[] next = new Intent[1];
        try {
            waitFor(() -> {
                for (Intent i; (i = nextStarted()) != null; ) {
                    if (i.getComponent() != null) {
                        next[0] = i;
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError timedOut) {
            return null;
        }
        return next[0];
    }

    private static void showMainScreen(HamburgerActivity activity) {
        final RecyclerView lobby = activity.findViewById(R.id.tournamentLists);
        waitFor(() -> lobby.getAdapter() != null);
        System.out.println("  lobby tab: " + lobby.getAdapter().getItemCount() + " rows");
        int[] tabs = {R.id.tickets, R.id.cart, R.id.wallet, R.id.more, R.id.home};
        for (int tab : tabs) {
            activity.findViewById(tab).performClick();
            idleABit();
            System.out.println("  tab " + activity.getResources().getResourceEntryName(tab) + ": "
                    + activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        }
    }
}
