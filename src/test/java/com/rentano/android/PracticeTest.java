/*
 * Drives one practice round from start to finish. It opens the lobby through LobbyTest, taps the
 * practice banner, picks the first game of the practice list, and walks a chain of screens, each
 * started by the one before: detail, countdown, then the game. Results are handed back from the
 * innermost screen outward. It then checks the result screen: the encrypted score upload matches
 * the result extra, the one-entry chart and the average agree, play-again goes straight to a
 * countdown, and Done closes the screen.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.PracticeGameResultActivity;
import com.rentano.android.activities.PractiseTournament;
import com.rentano.games.tooquickly.TooQuickly;
import com.rentano.sdk.activities.CountDownActivity;
import com.rentano.sdk.activities.Practice_Detail_Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Practice: from the lobby's practice banner to a practice score saved and charted. */
public class PracticeTest extends PlayAreaTest {

    @Test
    public void practiceGameIsPlayedItsScoreSavedAndTheLastScoresCharted() throws Exception {
        // The rounds hook goes into the server's state before any screen is built.
        server.state.put("rounds:" + TooQuickly.class.getName(), 3);      // fewer than the data's 10; every level still gets one
        // Row 0 of the loaded lobby list holds the banner pager.
        ActivityController<HamburgerActivity> main = LobbyTest.lobby();
        RecyclerView lobby = main.get().findViewById(R.id.tournamentLists);
        ViewPager banners = row(lobby, 0).findViewById(R.id.bannerView);
        // "Practice makes perfect" (type 3, practise_games)
        banner(banners, "Practice makes perfect").performClick();
        // Waiting for this call before building PractiseTournament makes sure the banner's tap has
        // already asked for the game list.
        waitForCall("tournament/game/list");
        ActivityController<PractiseTournament> arena = Robolectric.buildActivity(PractiseTournament.class,
                waitForStart(PractiseTournament.class)).setup();
        RecyclerView games = arena.get().findViewById(R.id.practiceGameRecycleView);
        // The adapter is set only once the list answer has been handled, so the count is read
        // after it appears.
        waitFor(() -> games.getAdapter() != null);
        assertEquals(4, games.getAdapter().getItemCount());
        row(games, 0).performClick();                               // Too Quickly

        // Each screen is built from the controller of the screen that opened it: arena, then
        // detail, then countdown, then game.
        Child<Practice_Detail_Activity> detail = new Child<>(arena, Practice_Detail_Activity.class);
        detail.activity.findViewById(com.rentano.sdk.R.id.practice_play).performClick();
        Child<CountDownActivity> countDown = new Child<>(detail.controller, CountDownActivity.class);
        // Results go back innermost first (game, countdown, detail), the order in which each
        // finished screen reaches its opener.
        new Child<>(countDown.controller, TooQuickly.class).returnResult();
        countDown.returnResult();
        detail.returnResult();

        Intent resultIntent = waitForStart(PracticeGameResultActivity.class);
        assertEquals(TooQuickly.class.getName(), resultIntent.getStringExtra("gameName"));
        ActivityController<PracticeGameResultActivity> result = Robolectric.buildActivity(PracticeGameResultActivity.class, resultIntent).setup();
        waitForCall("tournament/game/scoresave_enc");
        // encrypted with the game list's session_key
        JSONArray sent = new JSONArray(decrypt(server.last("tournament/game/scoresave_enc").body.getString("data"), "practice-session-key"));
        // Both sides are parsed and re-serialised as JSON arrays, so only the content is compared,
        // not the spacing.
        assertEquals(new JSONArray(resultIntent.getStringExtra("result")).toString(), sent.toString());
        waitForCall("practicegame/score/");
        PracticeGameResultActivity screen = result.get();
        LinearLayout chart = screen.findViewById(R.id.lastGameScoreCotainer);
        // With a single saved score the chart has one entry, and the mean of one score N is N. So
        // the result, the chart entry and the average must show the same text.
        waitFor(() -> chart.getChildCount() == 1);
        assertEquals(text(screen, R.id.practiceResult),
                text(chart.getChildAt(0), R.id.scoreText));
        assertEquals(text(screen, R.id.practiceResult),
                text(screen, R.id.averageScore));

        screen.findViewById(R.id.playAgain).performClick();         // again: straight to the countdown
        Child<CountDownActivity> again = new Child<>(result, CountDownActivity.class);
        assertEquals("practice", again.request.intent.getStringExtra("type"));
        assertEquals(TooQuickly.class.getName(), again.request.intent.getStringExtra("practice_game"));
        // The countdown is torn down and the result screen resumed, so Done is tapped on the
        // screen in front.
        again.controller.pause().stop().destroy();
        result.resume();
        screen.findViewById(R.id.practiceGameDone).performClick();
        assertTrue(screen.isFinishing());
    }
}
