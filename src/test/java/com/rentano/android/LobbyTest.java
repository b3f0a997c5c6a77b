package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rentano.android.activities.FilterActivity;
import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.utils.AppPreferences;

import org.json.JSONObject;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Lobby and filter: the lobby tab of the main screen against the stand-in's lobby (t001-t008). */
public class LobbyTest extends PlayAreaTest {

    static ActivityController<HamburgerActivity> lobby() {
        ActivityController<HamburgerActivity> main = Robolectric.buildActivity(HamburgerActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.tournamentLists);
        waitFor(() -> list.getAdapter() != null);
        idleABit();
        return main;
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lobbyListsTournamentsByTypeWithBannersBlingsAndCounter() throws Exception {
        AppPreferences.getInstance().saveSectionValue("Lobby", "");    // first run
        ActivityController<HamburgerActivity> main = lobby();
        HamburgerActivity activity = main.get();
        // the first-run coach mark over the first tournament; a tap anywhere dismisses it for good
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(guide instanceof GuideView);
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(guide.getParent());
        assertEquals("Lobby", AppPreferences.getInstance().getSectionValue("LOBBY"));

        RecyclerView list = activity.findViewById(R.id.tournamentLists);
        assertEquals(9, list.getAdapter().getItemCount());      // the banner row, then t001..t008

        View t001 = row(list, 1);
        assertEquals("Quick Hands Cup", text(t001, R.id.badge));
        assertEquals("\u20b910", text(t001, R.id.tournamnetTicketText));
        assertEquals(activity.getString(R.string.BUY_MORE), text(t001, R.id.detail_text));   // 1 of 3 bought
        assertTrue(shown(t001, R.id.newTournament));
        assertTrue(shown(row(list, 2), R.id.endingSoonLayout));     // t002 ends within threshold_time
        assertTrue(shown(row(list, 3), R.id.limitedSeats));         // t003: 5 left, threshold 10
        assertTrue(shown(row(list, 4), R.id.product_image));        // t004 product
        assertTrue(shown(row(list, 6), R.id.bllingsIcon));          // t006 blings, playable
        waitFor(() -> server.calls().stream().anyMatch(c -> c.path.startsWith("images/tournaments/")));   // row images from the stand-in
        View t008 = row(list, 8);
        assertEquals(activity.getString(R.string.SOLD_OUT), text(t008, R.id.detail_text));
        assertEquals("200", text(t008, R.id.tournamnetTicketText));

        // toolbar: vault blings (floored) and the unused-ticket counter
        int credits = (int) Math.floor(server.answer("GET vault/").getJSONObject("data").getDouble("credits"));
        assertEquals(String.valueOf(credits), text(activity, R.id.blingsData));
        assertEquals(server.answer("GET unuseticket/").getJSONObject("counter").getString("notification_count"),
                text(activity, R.id.notificationCounter));

        // a row opens the tournament detail
        row(list, 1).performClick();
        Intent detail = waitForStart(GameDetailActivity.class);
        assertEquals("t001-quick", new JSONObject(detail.getStringExtra("gameDetail")).getString("tid"));
        assertEquals("lobby", detail.getStringExtra("openFor"));

        // the first banner (type 1) opens its tournament
        ViewPager banners = row(list, 0).findViewById(R.id.bannerView);
        assertEquals(4, banners.getAdapter().getCount());
        banner(banners, "Sunday Jackpot").performClick();
        detail = waitForStart(GameDetailActivity.class);
        assertEquals("t005-jackpot", new JSONObject(detail.getStringExtra("gameDetail")).getString("tid"));

        // back on the lobby, it is rebuilt: the new banner pager shows its pages again; so do my tickets' on a revisit
        RecyclerView.Adapter<?> before = list.getAdapter();
        main.pause().resume();
        waitFor(() -> list.getAdapter() != before);
        banner(row(list, 0).findViewById(R.id.bannerView), "Sunday Jackpot");
        for (int tab : new int[]{R.id.tickets, R.id.home, R.id.tickets}) {
            activity.findViewById(tab).performClick();
            idleABit();
        }
        waitFor(() -> activity.findViewById(R.id.pager_purchase) != null
                && ((ViewPager) activity.findViewById(R.id.pager_purchase)).getChildCount() > 0);
    }

    @Test
    public void filterByTypePriceAndGameRebuildsTheLobbyFromTheFilteredData() {
        ActivityController<HamburgerActivity> main = lobby();
        main.get().findViewById(R.id.clearFilterButton).performClick();
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, waitForStart(FilterActivity.class)).setup();
        FilterActivity screen = filter.get();

        LinearLayout fees = screen.findViewById(R.id.feeContainer);
        assertEquals(3, fees.getChildCount());                      // the lobby's price slots
        assertEquals("\u20b90 - 20", text(fees.getChildAt(0), R.id.filterPrice));
        ((CheckBox) fees.getChildAt(0).findViewById(R.id.feeCheckbox)).performClick();   // t001 (10), t003 (20), t006 (0)
        SeekBar players = screen.findViewById(R.id.playerFilter);
        assertEquals(100, players.getMax());                        // the most tickets of a tournament
        players.setProgress(60);
        shadowOf(players).getOnSeekBarChangeListener().onStopTrackingTouch(players);   // ... of those, t003 (50 players)
        assertEquals("1 - 60", text(screen, R.id.player_Min_Max));
        LinearLayout games = screen.findViewById(R.id.skillFilterContainer);
        View memoryGrid = games.findViewWithTag("com.rentano.games.memorygridV1.MemoryGridV1");
        ((CheckBox) memoryGrid).performClick();                     // t003 has Memory Grid
        screen.findViewById(R.id.applyFilter).performClick();
        assertTrue(screen.isFinishing());

        int lobbyCalls = calls("tournament/lobby/");
        main.pause().resume();                                      // back on the lobby
        idleABit();
        RecyclerView list = main.get().findViewById(R.id.tournamentLists);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Top Ten Rush", text(row(list, 1), R.id.badge));
        assertEquals(lobbyCalls, calls("tournament/lobby/"));                 // built without a new request
        assertTrue(shown(main.get(), R.id.filterButtonWithBadge));           // price, players, skills
        assertEquals("3", text(main.get(), R.id.filterCounter));

        // jackpots only: the switch replaces the earlier keys' result
        main.get().findViewById(R.id.filterButtonWithBadge).performClick();
        filter = Robolectric.buildActivity(FilterActivity.class, waitForStart(FilterActivity.class)).setup();
        ((SwitchCompat) filter.get().findViewById(R.id.onlyJackpotFilter)).performClick();
        assertTrue(((CheckBox) ((LinearLayout) filter.get().findViewById(R.id.feeContainer)).getChildAt(0)
                .findViewById(R.id.feeCheckbox)).isChecked());      // the earlier choice is shown again
        filter.get().findViewById(R.id.applyFilter).performClick();
        main.pause().resume();
        idleABit();
        // price 0-20, up to 60 players, Memory Grid and jackpots leave nothing: the empty-lobby message with its filter button
        assertTrue(shown(main.get(), R.id.noTournamentList));

        // Reset: the plain filter button again
        main.get().findViewById(R.id.filterButtonNoTournament).performClick();
        filter = Robolectric.buildActivity(FilterActivity.class, waitForStart(FilterActivity.class)).setup();
        filter.get().findViewById(R.id.right_side_text).performClick();
        filter.get().findViewById(R.id.left_side_img).performClick();
        main.pause().resume();
        idleABit();
        assertTrue(shown(main.get(), R.id.clearFilterButton) && !shown(main.get(), R.id.filterButtonWithBadge));
    }
}
