package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.activities.ActivitySyncScore;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.gameresult.GameResult;
import com.rentano.android.gameresult.MoreResult;
import com.rentano.android.gameresult.WinnerScreen;
import com.rentano.android.history.RecentPlayedFragment;
import com.rentano.android.history.TournamentHistoryFragment;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.games.tooquickly.TooQuickly;
import com.rentano.games.waitnow.WaitNow;
import com.rentano.sdk.activities.CaptchaScreenActivity;
import com.rentano.sdk.activities.CountDownActivity;
import com.rentano.sdk.activities.PreScreenActivity;
import com.rentano.sdk.leaderboard.Activity_Leaderboard;
import com.rentano.standin.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My tickets, play a ticket, re-sync, declared results: the tickets tab of the main screen. */
public class TicketsTest extends PlayAreaTest {

    public static ActivityController<HamburgerActivity> tickets() {
        ActivityController<HamburgerActivity> main = Robolectric.buildActivity(HamburgerActivity.class).setup();
        main.get().findViewById(R.id.tickets).performClick();
        waitFor(() -> main.get().findViewById(R.id.pager_purchase) != null
                && ((ViewPager) main.get().findViewById(R.id.pager_purchase)).getAdapter() != null);
        idleABit();
        return main;
    }

    /** The view of the tickets tab's page showing a fragment of the given class. */
    static View page(ActivityController<HamburgerActivity> main, Class<? extends Fragment> type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Scrolls a list to its end, as a finger does, so that its next page is asked for. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 50);
        idleABit();
    }

    @Test
    public void ticketsTabListsUpcomingRecentAndHistoryAndPagesOnScroll() {
        ActivityController<HamburgerActivity> main = tickets();
        ViewPager pager = main.get().findViewById(R.id.pager_purchase);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout upcoming = main.get().findViewById(R.id.ticketContainer);
        assertEquals(2, upcoming.getChildCount());
        assertEquals(main.get().getString(R.string.TICKET_ID).toUpperCase() + " : TK.t001-quick.1",
                text(upcoming.getChildAt(0), R.id.purchase_text));

        pager.setCurrentItem(1);
        idleABit();
        RecyclerView recent = page(main, RecentPlayedFragment.class).findViewById(R.id.historyRecycler);
        waitForCall("tournament/recent/result/1");                  // page 0 came with the tab; its end shows at once
        assertEquals(12, recent.getAdapter().getItemCount());
        scrollToEnd(recent);
        waitForCall("tournament/recent/result/2");                  // past the last page: nothing more
        assertEquals(12, recent.getAdapter().getItemCount());

        // a missed ticket (status 1, no result) only says so
        row(recent, 4).performClick();
        assertEquals(main.get().getString(R.string.MISSED_TOURNAMENT),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlgMessage)).getText().toString());

        pager.setCurrentItem(2);
        waitForCall("tournament/purchased/history/0");
        RecyclerView history = page(main, TournamentHistoryFragment.class).findViewById(R.id.historyRecycler);
        waitForCall("tournament/purchased/history/1");
        assertEquals(12, history.getAdapter().getItemCount());
        assertEquals("RS.t003-top.10.D", row(history, 6).findViewById(R.id.purchase_text).getTag());
    }

    /**
     * The pre-screen of the tickets tab's first ticket (t001), loaded; its games at 3 rounds (fewer than the data's
     * 10, a count at which every level of both games still gets a round).
     */
    public static Child<PreScreenActivity> preScreen() {
        GameServer.get().state.put("rounds:" + TooQuickly.class.getName(), 3);
        GameServer.get().state.put("rounds:" + WaitNow.class.getName(), 3);
        ActivityController<HamburgerActivity> main = tickets();
        ((LinearLayout) main.get().findViewById(R.id.ticketContainer)).getChildAt(0).performClick();
        Child<PreScreenActivity> pre = new Child<>(main, PreScreenActivity.class);
        waitFor(() -> shown(pre.activity, com.rentano.sdk.R.id.layout_start_tournament));
        return pre;
    }

    /** Start on the pre-screen (and on the first-time overlay when it shows): the captcha. */
    public static Child<CaptchaScreenActivity> captcha(Child<PreScreenActivity> pre) {
        pre.activity.findViewById(com.rentano.sdk.R.id.layout_start_tournament).performClick();
        if (pre.activity.findViewById(com.rentano.sdk.R.id.layout_start).isShown()) {
            pre.activity.findViewById(com.rentano.sdk.R.id.layout_start).performClick();
        }
        return new Child<>(pre.controller, CaptchaScreenActivity.class);
    }

    /** Plays the ticket: captcha, countdown and both games, the player touching nothing; the result screen's intent. */
    static Intent play(Child<PreScreenActivity> pre) {
        Child<CaptchaScreenActivity> captcha = captcha(pre);
        com.rentano.sdk.PlayTest.passCaptcha(captcha.activity);
        Child<CountDownActivity> countDown = new Child<>(captcha.controller, CountDownActivity.class);
        new Child<>(countDown.controller, TooQuickly.class).returnResult();
        new Child<>(countDown.controller, WaitNow.class).returnResult();
        countDown.returnResult();
        captcha.returnResult();
        pre.returnResult();
        return waitForStart(GameResult.class);
    }

    @Test
    public void playingATicketUploadsItsEncryptedScoresAndShowsTheResult() throws Exception {
        Child<PreScreenActivity> pre = preScreen();
        assertEquals("t001-quick", pre.request.intent.getStringExtra("tournament_id"));
        assertEquals("TK.t001-quick.1", pre.request.intent.getStringExtra("ticket_id"));
        assertEquals("2 Games, 6 Rounds", text(pre.activity, com.rentano.sdk.R.id.tv_total_game));
        Intent resultIntent = play(pre);

        // the ticket's score is kept for a re-sync, then GameResult uploads it
        String session = "session-t001-quick-TK.t001-quick.1";
        assertEquals(session, AppPreferences.getInstance().getSyncData().getJSONObject("TK.t001-quick.1").getString("session_id"));
        ActivityController<GameResult> result = Robolectric.buildActivity(GameResult.class, resultIntent).setup();
        waitForCall("tournament/game/livescoresave");
        JSONObject sent = server.last("tournament/game/livescoresave").body;
        assertEquals("TK.t001-quick.1", sent.getString("ticket_id"));
        assertEquals("result", sent.getString("save_from"));
        JSONArray played = new JSONArray(decrypt(sent.getString("data"), session));     // the key the app derives
        assertEquals(2, played.length());
        assertEquals(TooQuickly.class.getName(), played.getJSONObject(0).getString("packageName"));
        assertEquals(WaitNow.class.getName(), played.getJSONObject(1).getString("packageName"));
        assertEquals("3 rounds", played.getJSONObject(1).getString("time_round"));
        assertEquals(new JSONArray(resultIntent.getStringExtra("result")).toString(), played.toString());

        // saved: the record is dropped and the result loaded: the rank of the score sent (nothing touched: last of the
        // data's 29 others), tries left, tickets to buy, leaderboard
        waitForCall("ticket/score/");
        assertFalse(AppPreferences.getInstance().getSyncData().has("TK.t001-quick.1"));
        GameResult screen = result.get();
        assertEquals("30th", text(screen, R.id.tourScoreResult));
        assertEquals("1 try left. Play again.", text(screen, R.id.practiceGame));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.moreTicketLayout).getVisibility());
        screen.findViewById(R.id.practiceGame).performClick();      // retry: the pre-screen again for this ticket
        assertEquals("TK.t001-quick.1", waitForStart(PreScreenActivity.class).getStringExtra("ticket_id"));
        screen.findViewById(R.id.viewLeaderboard).performClick();
        Activity_Leaderboard board = Robolectric.buildActivity(Activity_Leaderboard.class, waitForStart(Activity_Leaderboard.class)).setup().get();
        RecyclerView list = board.findViewById(com.rentano.sdk.R.id.leaderBoardList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("TK.t001-quick.1", server.last("sdk/leaderboard/").body.getString("ticketId"));
        assertEquals("Rank is 30th", text(board, com.rentano.sdk.R.id.leaderTitle));
        list.scrollToPosition(14);      // the end of the page asks for the next one, where the player's row is
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertEquals(1, server.last("sdk/leaderboard/more/").body.getInt("page_no"));
        list.scrollToPosition(29);      // the player's row, the last: the page after it comes empty
        waitFor(() -> calls("sdk/leaderboard/more/") == 2 && list.getAdapter().getItemCount() == 30);
        idleABit();
        TextView you = row(list, 29).findViewById(com.rentano.sdk.R.id.winnerName), other = row(list, 28).findViewById(com.rentano.sdk.R.id.winnerName);
        assertEquals("You", you.getText().toString());
        assertEquals(board.getResources().getColor(com.rentano.sdk.R.color.purplish_blue), you.getCurrentTextColor());
        assertEquals(board.getResources().getColor(com.rentano.sdk.R.color.DARK), other.getCurrentTextColor());
        screen.findViewById(R.id.moreTicketLayout).performClick();  // buy more: Book Now with one more ticket
        waitForCall("tournament/info/t001-quick");
        waitForStart(com.rentano.android.booknow.BookNow.class);
        assertEquals(10, com.rentano.android.booknow.PriceSummary.getInstance().getQuantity(), 0);
        screen.findViewById(R.id.tv_browse_similar_app).performClick();
        Intent similar = waitForStart(com.rentano.android.activities.BrowseSimilarTour.class);
        assertEquals("result", server.last("tournament/similar/").body.getString("type"));
        assertTrue(new JSONObject(similar.getStringExtra("response")).getJSONObject("data").getJSONArray("jackpot_tournaments").length() > 0);
    }

    @Test
    public void unsentScoreIsKeptResentFromTheSyncScreenAndARetryOfItRejected() throws Exception {
        Intent resultIntent = play(preScreen());
        StartTest.network(false);                                   // the connection drops as the games end
        ActivityController<GameResult> result = Robolectric.buildActivity(GameResult.class, resultIntent).setup();
        assertTrue(shown(result.get(), R.id.syncScoreLayout));
        assertEquals(null, server.last("tournament/game/livescoresave"));
        result.get().onBackPressed();
        assertFalse(result.get().isFinishing());                    // "Please Re-Sync Score"

        // Re-sync: back online, the lobby's sync bar opens the stored scores; a tap sends the record again
        StartTest.network(true);
        ActivityController<HamburgerActivity> main = LobbyTest.lobby();
        row(main.get().findViewById(R.id.tournamentLists), 0).findViewById(R.id.syncBar).performClick();
        ActivityController<ActivitySyncScore> sync = Robolectric.buildActivity(ActivitySyncScore.class,
                waitForStart(ActivitySyncScore.class)).setup();
        LinearLayout cards = sync.get().findViewById(R.id.syncLayoutHolder);
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        waitForCall("tournament/game/livescoresave");
        JSONObject sent = server.last("tournament/game/livescoresave").body;
        assertEquals("sync_screen", sent.getString("save_from"));
        assertEquals(new JSONArray(resultIntent.getStringExtra("result")).toString(),
                new JSONArray(decrypt(sent.getString("data"), "session-t001-quick-TK.t001-quick.1")).toString());
        assertEquals(0, AppPreferences.getInstance().getSyncData().length());
        ShadowDialog.getLatestDialog().findViewById(R.id.popupOk).performClick();
        assertTrue(sync.get().isFinishing());                       // no stored score left

        // the result screen's retry sends it once more, as a retry; saved already under its session, it is refused
        forgetCalls();
        result.get().findViewById(R.id.retrySync).performClick();
        waitForCall("tournament/game/livescoresave");
        assertEquals("sync_result", server.last("tournament/game/livescoresave").body.getString("save_from"));
        assertEquals("This score was already saved.", message());
        assertEquals(0, calls("ticket/score/"));
        assertEquals(View.GONE, result.get().findViewById(R.id.syncScoreLayout).getVisibility());
        assertFalse(AppPreferences.getInstance().isScoreAble());
        result.get().onBackPressed();
        assertTrue(result.get().isFinishing());                     // nothing left to re-sync: back is allowed
    }

    @Test
    public void awaitedResultShowsTheScoreAndPlaysTheNextTicket() throws Exception {
        server.state.put("ticketscore", new JSONObject().put("remaining_play", 1).put("next_ticket_play", "TK.t001-quick.2"));
        ActivityController<HamburgerActivity> main = tickets();
        ((ViewPager) main.get().findViewById(R.id.pager_purchase)).setCurrentItem(1);
        idleABit();
        RecyclerView recent = page(main, RecentPlayedFragment.class).findViewById(R.id.historyRecycler);
        row(recent, 1).performClick();                              // played, result awaited
        Intent scoreIntent = waitForStart(GameResult.class);
        assertEquals("history", scoreIntent.getStringExtra("openFor"));

        GameResult screen = Robolectric.buildActivity(GameResult.class, scoreIntent).setup().get();
        waitFor(() -> calls("ticket/score/") == 2);
        idleABit();
        assertEquals("512.50", text(screen, R.id.tv_score));
        screen.findViewById(R.id.moreTicketLayout).performClick();  // the next ticket of the tournament
        assertEquals("TK.t001-quick.2", waitForStart(PreScreenActivity.class).getStringExtra("ticket_id"));
        screen.findViewById(R.id.viewLeaderboard).performClick();   // the shown ticket's board, not the next one's
        assertEquals(scoreIntent.getStringExtra("ticket_id"), waitForStart(Activity_Leaderboard.class).getStringExtra("ticketId"));
    }

    @Test
    public void declaredResultShowsRankAndWinnersAndPagesTheRest() throws Exception {
        ActivityController<HamburgerActivity> main = tickets();
        ((ViewPager) main.get().findViewById(R.id.pager_purchase)).setCurrentItem(1);
        idleABit();
        RecyclerView recent = page(main, RecentPlayedFragment.class).findViewById(R.id.historyRecycler);
        row(recent, 0).performClick();                              // a declared result
        waitForCall("ticket/score/");
        Intent winners = waitForStart(WinnerScreen.class);
        assertEquals("RS.t001-quick.00.D", winners.getStringExtra("ticket_id"));

        ActivityController<WinnerScreen> screen = Robolectric.buildActivity(WinnerScreen.class, winners).setup();
        screen.recreate();                                          // rotated: the result is built again from the saved one
        WinnerScreen activity = screen.get();
        assertEquals(activity.getString(R.string.THIRD_RANK), text(activity, R.id.winnerPosition));
        LinearLayout top = activity.findViewById(R.id.winnerLayout);
        assertEquals(5, top.getChildCount());
        assertEquals("You", text(top.getChildAt(2), R.id.winnerName));
        TextView more = activity.findViewById(R.id.viewLeaderBoard);
        more.performClick();                                        // the other four of the first nine
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.morewinnerLayout)).getChildCount());
        more.performClick();                                        // "more results": the rest, page by page
        Intent all = waitForStart(MoreResult.class);
        assertEquals("t001-quick", all.getStringExtra("tid"));

        ActivityController<MoreResult> moreResult = Robolectric.buildActivity(MoreResult.class, all).setup();
        RecyclerView list = moreResult.get().findViewById(R.id.moreResultList);
        waitFor(() -> list.getAdapter().getItemCount() == 12);      // page 0, then page 1 as the list's end shows
        assertEquals(1, server.last(ApiUrls.allScoreUrl.trim().substring(ApiUrls.baseUrl.length())).body.getInt("page_no"));
        assertEquals("Player 10", text(row(list, 0), R.id.winnerName));

        // back first closes the result panel, then the screen
        activity.findViewById(R.id.tapForResult).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.resultView).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** In the more-results list only the player's own row is highlighted, also in rows reused while scrolling. */
    @Test
    public void moreResultsHighlightOnlyThePlayersRowWhileScrolling() throws Exception {
        server.state.put("livescore:RS.t001-quick.00.D", new JSONArray().put(new JSONObject().put("finalScore", 337)));   // 14th
        ActivityController<HamburgerActivity> main = tickets();
        ((ViewPager) main.get().findViewById(R.id.pager_purchase)).setCurrentItem(1);
        idleABit();
        row((RecyclerView) page(main, RecentPlayedFragment.class).findViewById(R.id.historyRecycler), 0).performClick();
        WinnerScreen winners = Robolectric.buildActivity(WinnerScreen.class, waitForStart(WinnerScreen.class)).setup().get();
        winners.findViewById(R.id.viewLeaderBoard).performClick();
        winners.findViewById(R.id.viewLeaderBoard).performClick();
        MoreResult more = Robolectric.buildActivity(MoreResult.class, waitForStart(MoreResult.class)).setup().get();
        RecyclerView list = more.findViewById(R.id.moreResultList);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        int accent = more.getResources().getColor(R.color.APP_COLOR), rowHeight = list.getChildAt(0).getHeight();
        for (int step = 0; step < 24; step++) {                     // a finger's scroll to the end and back, a row at a time
            list.scrollBy(0, step < 12 ? rowHeight : -rowHeight);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.winnerName);
                assertEquals(name.getText().toString(), name.getText().toString().equals("You"), name.getCurrentTextColor() == accent);
            }
        }
    }
}
