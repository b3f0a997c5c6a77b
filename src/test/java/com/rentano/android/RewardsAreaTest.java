package com.rentano.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.utils.AppPreferences;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the vault and reward-screen tests: a signed-in player with the stand-in's profile (currency ₹, mobile
 * 9876543210), the first-run guides of the lobby and menu already seen; screens are reached from the main
 * screen's vault cards and menu rows.
 */
abstract class RewardsAreaTest extends AppTest {

    @Before
    public void signedIn() {
        AppPreferences.getInstance().setLoginStatus(true);
        AppPreferences.getInstance().setCustomerToken("customer-token");
        AppPreferences.getInstance().setCustomerData(server.answer("GET users/getprofile/").toString());
        AppPreferences.getInstance().saveSectionValue("Lobby", "Lobby");
        AppPreferences.getInstance().saveSectionValue("Profile", "Profile");
    }

    /** The main screen showing its vault tab. */
    static HamburgerActivity vault() {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.wallet).performClick();
        idleABit();
        return main;
    }

    /** Taps a card of the vault tab and starts the screen it opens. */
    static <T extends Activity> T fromVault(int card, Class<T> type) {
        vault().findViewById(card).performClick();
        return start(type);
    }

    /** Taps the row of the main screen's menu ("More" tab) with the given title and starts the screen it opens. */
    static <T extends Activity> T fromMenu(String title, Class<T> type) {
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class).setup().get();
        main.findViewById(R.id.more).performClick();
        idleABit();
        RecyclerView menu = main.findViewById(R.id.hamburger);
        for (int position = 1; ; position++) {
            View row = row(menu, position);
            if (title.equals(row.getTag())) {
                row.findViewById(R.id.layout_item).performClick();
                return start(type);
            }
        }
    }

    /** Waits until the app starts a screen of the given type and starts it with that intent. */
    static <T extends Activity> T start(Class<T> type) {
        return start(type, waitForStart(type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row at a position of a list, once the list has it laid out. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
