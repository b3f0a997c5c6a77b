/*
 * Robolectric tests that launch each mini-game activity with the same four extras, drive it with a
 * per-game Player until it finishes, and then check the result intent and its gameJson. start
 * builds and sets up the activity. play then loops: it advances the main looper by 100 ms of
 * looper time, lets the player act if the game is still running, and sleeps 5 ms of real time so
 * the game's own threads move on, all under a 60 s real-time deadline. Afterwards it checks the
 * result contract every game shares. Some tests then recompute the game's score from the per-round
 * values and compare it with the stored one.
 */
package com.rentano.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentano.games.birdwatchingtwo.BirdWatchingTwo;
import com.rentano.games.highandlowtwo.HighAndLowTwo;
import com.rentano.games.impossibleletter.ImpossibleLetter;
import com.rentano.games.lightingreaction.LightingReaction;
import com.rentano.games.memorygridV1.MemoryGridV1;
import com.rentano.games.memoryimprovement.MemoryImprovement;
import com.rentano.games.shadesV1.ShadesV1;
import com.rentano.games.squarematchingtwo.SquareMatchingTwo;
import com.rentano.games.strooptestoneround.StroopTestOneRound;
import com.rentano.games.strooptesttworound.StroopTestTwoRound;
import com.rentano.games.tooquickly.TooQuickly;
import com.rentano.games.waitnow.WaitNow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays each mini-game from its start, as CountDownActivity starts it, to its result. The games
 * time rounds with their own threads in real time and animate on the main looper, so the player
 * loop idles the looper in small steps and looks at the screen after each one.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /** One look at the screen and, if the game waits for it, one move. */
    interface Player<A extends Activity> {
        /**
         * Called again after every looper step whether or not anything changed, so an
         * implementation must act only when the screen waits for a move.
         */
        void step(A game) throws Exception;
    }

    /**
     * The meaning of timeRound depends on the game: most tests pass their round count, while
     * ImpossibleLetter takes it as seconds per round.
     */
    private static <A extends Activity> A start(Class<A> game, int timeRound) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), game)
                .putExtra("SessionToken", "session-1")
                .putExtra("time_round", timeRound)
                .putExtra("thumbnail_small", "thumb.png")
                .putExtra("game_name", "Game");
        // setup() runs the activity through create, start, resume and visible, so the game has
        // already begun when this returns.
        return Robolectric.buildActivity(game, intent).setup().get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due in that span without
        // waiting in real time, so it does not advance the game's own threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the player until the game finishes, then checks the result contract: code 1, "result"
     * and a gameJson with one entry per round. Returns the gameJson.
     */
    private static <A extends Activity> JSONObject play(A game, String resultName, int rounds, Player<A> player)
            throws Exception {
        // The deadline is in real time because the game threads run in real time; a game that
        // never finishes fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!game.isFinishing()) {
            assertTrue("game did not finish", System.currentTimeMillis() < deadline);
            // Idling first lets posted UI updates reach the views before the player looks at them.
            idle(100);
            // The idle may itself have finished the game, so the player is not asked to move on a
            // finishing activity.
            if (!game.isFinishing()) {
                player.step(game);
            }
            // This real sleep is what lets the game's timer threads make progress between looper
            // steps.
            Thread.sleep(5);
        }
        // Code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1).
        assertEquals(1, shadowOf(game).getResultCode());
        Intent data = shadowOf(game).getResultIntent();
        assertEquals(resultName, data.getStringExtra("result"));
        JSONObject json = new JSONObject(data.getStringExtra("gameJson"));
        assertEquals("session-1", json.getString("sessionId"));
        assertTrue(json.has("gameName"));
        assertEquals(game.getClass().getName(), json.getString("packageName"));
        assertEquals("thumb.png", json.getString("thumbnail_small"));
        // This reflects the rounds played, not the extra: ImpossibleLetter is started with 30 and
        // must report "10 rounds".
        assertEquals(rounds + " rounds", json.getString("time_round"));
        // Both times are stored as strings of longs, so they are parsed before being compared.
        assertTrue(Long.parseLong(json.getString("start_time")) <= Long.parseLong(json.getString("end_time")));
        JSONArray result = json.getJSONArray("gameResult");
        assertEquals(rounds, result.length());
        for (int i = 0; i < rounds; i++) {
            // round_no is 1-based and in order, so entry i must carry i + 1.
            assertEquals(i + 1, result.getJSONObject(i).getInt("round_no"));
        }
        double finalScore = Double.parseDouble(json.getString("finalScore"));
        // Rejects a NaN or infinite score, such as one from a division by zero, and shows the raw
        // string on failure.
        assertFalse(json.getString("finalScore"), Double.isNaN(finalScore) || Double.isInfinite(finalScore));
        return json;
    }

    /**
     * The index is 0-based, while the round_no stored in that entry is index + 1.
     */
    private static JSONObject round(JSONObject json, int index) throws Exception {
        return json.getJSONArray("gameResult").getJSONObject(index);
    }

    private static double seconds(JSONObject round, String key) throws Exception {
        // Parses any numeric string field, such as result or reaction_time, as a double.
        return Double.parseDouble(round.getString(key));
    }

    /** Clicks the first child of the grid whose tag is the given one. */
    private static void clickGridTag(Activity game, String tag) {
        ViewGroup grid = (ViewGroup) game.findViewById(R.id.gridview);
        // No grid means the current screen does not show one yet; nothing is clicked and play
        // tries again on its next step.
        if (grid == null) {
            return;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Tags are compared with equals, so a non-string tag never matches; only the first
            // match is clicked, so each call makes at most one move.
            if (tag.equals(grid.getChildAt(i).getTag())) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Clicks every tile tagged "1" (the tiles that were lit) inside the grid's cells. */
    private static void clickLitTiles(Activity game) {
        ViewGroup grid = (ViewGroup) game.findViewById(R.id.gridview);
        if (grid == null) {
            return;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid cell is expected to be a ViewGroup whose first child is the tile.
            View tile = ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            // Tiles without a click listener are skipped, so a lit tile is clicked only once the
            // game has made it clickable.
            if ("1".equals(tile.getTag()) && tile.hasOnClickListeners()) {
                tile.performClick();
            }
        }
    }

    /** Clicks the option tagged "1" (the right answer) among the children of the given rows. */
    private static void clickRightOption(Activity game, int... rowIds) {
        // Rows are searched in the given order, and the return after the first hit keeps this to
        // one click per call.
        for (int rowId : rowIds) {
            ViewGroup row = (ViewGroup) game.findViewById(rowId);
            for (int i = 0; i < row.getChildCount(); i++) {
                if ("1".equals(row.getChildAt(i).getTag())) {
                    row.getChildAt(i).performClick();
                    return;
                }
            }
        }
    }

    private static void touch(View view, int action, float y) {
        // The down time and event time are both now, x is fixed at 10 and meta state is 0; recycle
        // returns the event to its pool after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the number box to the top (higher) or the bottom (lower) and lets go. */
    private static void drag(Activity game, boolean higher) {
        View box = game.findViewById(R.id.numberViewRelativeLayout);
        touch(box, MotionEvent.ACTION_DOWN, 0);
        // A y of 5000 ends the drag far below the press point at 0, while 0 leaves it at the top.
        touch(box, MotionEvent.ACTION_MOVE, higher ? 0 : 5000);
        touch(box, MotionEvent.ACTION_UP, higher ? 0 : 5000);
    }

    /** Value of the number box text: a number or an equation such as "3 - 5 + 1". */
    private static int valueOf(String text) {
        // Tokens alternate number, operator, number; any operator other than "+" is taken as
        // minus, and a trailing operator without a number is ignored.
        String[] parts = text.trim().split(" ");
        int value = Integer.parseInt(parts[0]);
        for (int i = 1; i + 1 < parts.length; i += 2) {
            // For "3 - 5 + 1": 3, then 3 - 5 = -2, then -2 + 1 = -1.
            value += (parts[i].equals("+") ? 1 : -1) * Integer.parseInt(parts[i + 1]);
        }
        return value;
    }

    /**
     * Plays HighAndLowTwo: the value on the box is compared with the one before it. The answer per
     * round comes from the given list (true: right), or the round is left to time out (null).
     */
    private static Player<HighAndLowTwo> highLowPlayer(final Boolean... answers) {
        // Arrays let the anonymous player keep changing state across steps. state[2] counts the
        // number changes after the first number.
        final int[] state = new int[3]; // shown value, previous value, answered rounds
        final String[] shown = new String[1];
        return new Player<HighAndLowTwo>() {
            @Override
            public void step(HighAndLowTwo game) {
                String text = ((TextView) game.findViewById(R.id.numberView)).getText().toString();
                // A changed text marks a new value. The first text is only recorded; each later
                // change moves the current value to previous and counts one more round.
                if (shown[0] == null || !text.equals(shown[0])) {
                    if (shown[0] != null) {
                        state[2]++;
                    }
                    state[1] = state[0];
                    state[0] = valueOf(text);
                    shown[0] = text;
                    return;
                }
                // the first number is only shown; the rounds are the values after it
                int roundIndex = state[2] - 1;
                if (roundIndex >= 0 && roundIndex < answers.length && answers[roundIndex] != null) {
                    // Equal values count as not higher, so a right answer drags lower. The same
                    // drag repeats on each step until the text changes.
                    boolean higher = state[0] > state[1];
                    // true drags the way the value actually moved and false the other way; a null
                    // answer leaves the round untouched to time out.
                    drag(game, answers[roundIndex] ? higher : !higher);
                }
            }
        };
    }

    @Test
    public void shadesV1PlaysToTheEndWithItsLevels() throws Exception {
        JSONObject json = play(start(ShadesV1.class, 3), "Shades", 3, new Player<ShadesV1>() {
            @Override
            public void step(ShadesV1 game) {
                // Each step clicks the first grid tile tagged "1".
                clickGridTag(game, "1");
            }
        });
        // the level labels are kept as messages of the Shades record; one round per level here
        for (int i = 0; i < 3; i++) {
            // Level is stored as a string, one level per round here: "1", "2", "3".
            assertEquals(String.valueOf(i + 1), round(json, i).getString("level"));
        }
    }

    @Test
    public void impossibleLetterPlaysItsTenRounds() throws Exception {
        // time_round is the seconds per round here; the round count is the game's own
        JSONObject json = play(start(ImpossibleLetter.class, 30), "impossible letter", 10, new Player<ImpossibleLetter>() {
            @Override
            public void step(ImpossibleLetter game) {
                // Each step clicks the first grid tile tagged "odd".
                clickGridTag(game, "odd");
            }
        });
        assertEquals("Find Me", json.getString("gameName"));
        // Index 9 is the tenth and last round.
        assertEquals("correct_touch", round(json, 9).getString("action"));
    }

    @Test
    public void lightingReactionScoresTheStopPoint() throws Exception {
        LightingReaction game = start(LightingReaction.class, 2);
        JSONObject json = play(game, "Lighting Reaction", 2, new Player<LightingReaction>() {
            @Override
            public void step(LightingReaction game) throws Exception {
                // hold the pad until the number has counted down a little, then let go
                View pad = game.findViewById(R.id.touchView);
                // The number's text is what tells when the count has moved on after the press.
                TextView number = (TextView) game.findViewById(R.id.numberView);
                String shown = number.getText().toString();
                touch(pad, MotionEvent.ACTION_DOWN, 0);
                // Alternates 5 ms of real sleep with 5 ms of looper time, so both the game's
                // threads and its UI advance; it gives up after 400 tries and lets go anyway.
                for (int i = 0; i < 400 && number.getText().toString().equals(shown); i++) {
                    Thread.sleep(5);
                    idle(5);
                }
                touch(pad, MotionEvent.ACTION_UP, 0);
            }
        });
        // the game's threads, its countdown too, end with it
        long end = System.currentTimeMillis() + 5000;
        // Looks through the stack frames of all live threads for classes nested in
        // LightingReaction (names with "$"), polling every 50 ms for up to 5 s.
        while (Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().startsWith(LightingReaction.class.getName() + "$"))) {
            assertTrue("a game thread still runs", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        double total = 0;
        for (int i = 0; i < 2; i++) {
            int stop = round(json, i).getInt("stop_point");
            // stop 50 gives 50, stop -20 gives 20 + 300 = 320, and stop -400 (below -300) gives
            // 1800.
            int points = stop >= -10 ? Math.abs(stop) : stop >= -300 ? Math.abs(stop) + 300 : 1800;
            assertEquals(points, seconds(round(json, i), "result"), 0);
            // Every stop point must lie below the round's start point.
            assertTrue(stop < round(json, i).getInt("start_point"));
            total += points;
        }
        // 6000 per round over the total, less 6000 per round over 2000 per round
        assertEquals(12000 / total - 3, Double.parseDouble(json.getString("finalScore")), 1e-5);
    }

    @Test
    public void memoryGridV1PlaysAllFourLevels() throws Exception {
        // four rounds give each of the four levels one round, so every level average exists
        JSONObject json = play(start(MemoryGridV1.class, 4), "Memory Grid", 4, new Player<MemoryGridV1>() {
            @Override
            public void step(MemoryGridV1 game) {
                // Each step clicks every lit tile that currently takes clicks.
                clickLitTiles(game);
            }
        });
        assertEquals("4", round(json, 3).getString("level"));
        // The fourth round's level is "4" with 7 cells.
        assertEquals(7, round(json, 3).getInt("cells_count"));
    }

    @Test
    public void squareMatchingTwoPlaysToTheEnd() throws Exception {
        JSONObject json = play(start(SquareMatchingTwo.class, 2), "Square Matching Two", 2, new Player<SquareMatchingTwo>() {
            @Override
            public void step(SquareMatchingTwo game) {
                // Each step clicks every lit tile that currently takes clicks.
                clickLitTiles(game);
            }
        });
        // The second round must have been scored as a correct touch.
        assertEquals("correct_touch", round(json, 1).getString("action"));
    }

    /** Opens the first closed pair of tiles that show the same symbol. */
    private static final Player<MemoryImprovement> PAIR_PLAYER = new Player<MemoryImprovement>() {
        @Override
        public void step(MemoryImprovement game) {
            // A tag reads "state#...#symbol". An untagged child becomes "null" and is skipped as
            // not closed.
            ViewGroup grid = (ViewGroup) game.findViewById(R.id.gridview);
            Map<String, View> firstOfSymbol = new HashMap<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                String[] tag = String.valueOf(grid.getChildAt(i).getTag()).split("#");
                if (!tag[0].equals("closed")) {
                    continue;
                }
                // put returns the tile already stored for this symbol, so the second closed tile
                // with a seen symbol completes a pair. Only one pair is opened per step.
                View first = firstOfSymbol.put(tag[2], grid.getChildAt(i));
                if (first != null) {
                    // ACTION_UP alone is what opens a tile in this game.
                    touch(first, MotionEvent.ACTION_UP, 0);
                    touch(grid.getChildAt(i), MotionEvent.ACTION_UP, 0);
                    return;
                }
            }
        }
    };

    @Test
    public void stroopTestOneRoundPlaysToTheEnd() throws Exception {
        JSONObject json = play(start(StroopTestOneRound.class, 2), "Stroop Test One Round", 2, new Player<StroopTestOneRound>() {
            @Override
            public void step(StroopTestOneRound game) {
                // Searches the top row, then the bottom row, for the option tagged "1".
                clickRightOption(game, R.id.top_options_linear_layout, R.id.bottom_options_linear_layout);
            }
        });
        assertEquals("Right", round(json, 1).getString("status"));
    }

    @Test
    public void stroopTestTwoRoundPlaysToTheEnd() throws Exception {
        JSONObject json = play(start(StroopTestTwoRound.class, 2), "Stroop Test Two Round", 2, new Player<StroopTestTwoRound>() {
            @Override
            public void step(StroopTestTwoRound game) {
                // Searches the four rows in order and clicks the first option tagged "1".
                clickRightOption(game, R.id.row_1_options_linear_layout, R.id.row_2_options_linear_layout,
                        R.id.row_3_options_linear_layout, R.id.row_4_options_linear_layout);
            }
        });
        assertEquals("Right", round(json, 1).getString("status"));
    }

    /**
     * Taps, on the level shown, the tile whose tag (its colour) is the answer panel's, once the
     * panel shows a colour.
     */
    private static void tapMatchingTile(Activity game, int[] levels, int[] answers, int[][] tiles, int waitColor) {
        for (int level = 0; level < levels.length; level++) {
            // Only the first visible level in the list is acted on; hidden levels are skipped.
            if (game.findViewById(levels[level]).getVisibility() != View.VISIBLE) {
                continue;
            }
            Object answer = game.findViewById(answers[level]).getTag();
            // Tags are colour resource ids, compared boxed. A missing tag or the waiting colour
            // means the panel has no answer yet, so nothing is tapped.
            if (answer == null || answer.equals(waitColor)) {
                return;
            }
            for (int tileId : tiles[level]) {
                View tile = game.findViewById(tileId);
                if (answer.equals(tile.getTag())) {
                    // 200 ms of looper time pass before the tap; WaitNow asserts reaction_time
                    // against that lower bound.
                    idle(200);
                    // A single ACTION_DOWN is the tap here. If no tile matches, the loop moves on
                    // to the next level in the list.
                    touch(tile, MotionEvent.ACTION_DOWN, 0);
                    return;
                }
            }
        }
    }

    @Test
    public void tooQuicklyPlaysAllThreeLevels() throws Exception {
        // The tile counts grow by level: one tile at level one, three at level two, five at level
        // three.
        final int[] levels = {R.id.level_one_included_layout, R.id.level_two_included_layout, R.id.level_three_included_layout};
        final int[] answers = {R.id.answer_background_level_one, R.id.answer_background_level_two, R.id.answer_background_level_three};
        final int[][] tiles = {
                {R.id.option_1_background_level_one},
                {R.id.option_1_background_level_two, R.id.option_2_background_level_two, R.id.option_3_background_level_two},
                {R.id.option_1_background_level_three, R.id.option_2_background_level_three, R.id.option_3_background_level_three,
                        R.id.option_4_background_level_three, R.id.option_5_background_level_three}};
        JSONObject json = play(start(TooQuickly.class, 3), "Too Quickly", 3, new Player<TooQuickly>() {
            @Override
            public void step(TooQuickly game) {
                // too_quickly_answer_bg is the panel colour that means there is nothing to match
                // yet.
                tapMatchingTile(game, levels, answers, tiles, R.color.too_quickly_answer_bg);
            }
        });
        for (int i = 0; i < 3; i++) {
            assertEquals("correct_touch", round(json, i).getString("action"));
            // Here level is an int equal to the 1-based round number.
            assertEquals(i + 1, round(json, i).getInt("level"));
        }
    }

    @Test
    public void tooQuicklyWithTwoRoundsEnds() throws Exception {
        // two rounds give levels one and two one round each and level three none
        final int[] levels = {R.id.level_one_included_layout, R.id.level_two_included_layout};
        final int[] answers = {R.id.answer_background_level_one, R.id.answer_background_level_two};
        final int[][] tiles = {
                {R.id.option_1_background_level_one},
                {R.id.option_1_background_level_two, R.id.option_2_background_level_two, R.id.option_3_background_level_two}};
        // Same helper as the three-level test, with only the first two levels listed.
        JSONObject json = play(start(TooQuickly.class, 2), "Too Quickly", 2, new Player<TooQuickly>() {
            @Override
            public void step(TooQuickly game) {
                tapMatchingTile(game, levels, answers, tiles, R.color.too_quickly_answer_bg);
            }
        });
        assertEquals(2, round(json, 1).getInt("level"));
    }

    @Test
    public void waitNowPlaysAllThreeLevels() throws Exception {
        // Level one is handled separately in the step, so the lists start at level two.
        final int[] levels = {R.id.level_two_included_layout, R.id.level_three_included_layout};
        final int[] answers = {R.id.answer_background_level_two, R.id.answer_background_level_three};
        final int[][] tiles = {
                {R.id.question_background_left_level_two, R.id.question_background_center_level_two,
                        R.id.question_background_right_level_two},
                {R.id.question_background_top_left_level_three, R.id.question_background_top_center_level_three,
                        R.id.question_background_top_right_level_three, R.id.question_background_bottom_left_level_three,
                        R.id.question_background_bottom_center_level_three, R.id.question_background_bottom_right_level_three}};
        JSONObject json = play(start(WaitNow.class, 3), "Wait now", 3, new Player<WaitNow>() {
            @Override
            public void step(WaitNow game) {
                // level one has a single tile, to tap once the panel says so
                TextView prompt = (TextView) game.findViewById(R.id.wait_for_color_and_next_round_begins_tv_level_one);
                View tile = game.findViewById(R.id.question_background_level_one);
                // Level one's single tile is tapped only while that level shows and its prompt
                // reads "Tap Now!!!".
                if (game.findViewById(R.id.level_one_included_layout).getVisibility() == View.VISIBLE
                        && "Tap Now!!!".equals(prompt.getText().toString())) {
                    idle(200);
                    touch(tile, MotionEvent.ACTION_DOWN, 0);
                }
                // Runs after the level-one check on every step and acts only if level two or three
                // is showing.
                tapMatchingTile(game, levels, answers, tiles, R.color.wait_now_answer_bg);
            }
        });
        for (int i = 0; i < 3; i++) {
            assertEquals("correct_touch", round(json, i).getString("action"));
            // Follows from the 200 ms of looper time each tap waits before touching.
            assertTrue(seconds(round(json, i), "reaction_time") >= 0.2);
        }
    }

    // ---- scoring and branch rules ----

    @Test
    public void birdWatchingTwoScoresARightTapAboveAWrongOne() throws Exception {
        JSONObject json = play(start(BirdWatchingTwo.class, 2), "Bird Watching Two", 2, new Player<BirdWatchingTwo>() {
            @Override
            public void step(BirdWatchingTwo game) {
                // round one: a tile of the largest colour group; round two: a tile of another colour
                String roundNumber = ((TextView) game.findViewById(R.id.number)).getText().toString();
                // The number view shows the round number: round 1 clicks a tile tagged "1", later
                // rounds a tile tagged "0".
                clickGridTag(game, roundNumber.equals("1") ? "1" : "0");
            }
        });
        JSONObject right = round(json, 0), wrong = round(json, 1);
        // 4 x 4 right: 45 x (15 s - reaction) x 1; 5 x 5 wrong: (15 s - reaction) x 1.5
        assertEquals(45 * (15 - seconds(right, "reaction_time")), seconds(right, "result"), 1e-6);
        assertEquals(1.5 * (15 - seconds(wrong, "reaction_time")), seconds(wrong, "result"), 1e-6);
        assertEquals("correct_touch", right.getString("action"));
        assertEquals("wrong_touch", wrong.getString("action"));
        // The wrong round is the 5 x 5 board, stored as level "2".
        assertEquals("2", wrong.getString("level"));
        assertTrue(seconds(right, "result") > seconds(wrong, "result"));
    }

    @Test
    public void highAndLowTwoScoresRightThenWrongThenTimeout() throws Exception {
        // Round one is answered right, round two wrong, and round three is left to time out.
        JSONObject json = play(start(HighAndLowTwo.class, 3), "High And Low Two", 3, highLowPlayer(true, false, null));
        JSONObject right = round(json, 0), wrong = round(json, 1), none = round(json, 2);
        // right: 15 s + 5 s - reaction; wrong: 5 s - reaction; no touch: 0 with a reaction of 5 s
        assertEquals("Right", right.getString("status"));
        // A right answer at 1.5 s scores 20 - 1.5 = 18.5; a wrong one at 1.5 s scores 5 - 1.5 =
        // 3.5.
        assertEquals(20 - seconds(right, "reaction_time"), seconds(right, "result"), 1e-6);
        assertEquals(5 - seconds(wrong, "reaction_time"), seconds(wrong, "result"), 1e-6);
        assertEquals("wrong_touch", wrong.getString("action"));
        assertEquals("no_touch", none.getString("action"));
        assertEquals(0, seconds(none, "result"), 0);
        assertEquals(5, seconds(none, "reaction_time"), 0);
        double total = seconds(right, "result") + seconds(wrong, "result");
        // The divisor is 0.2 times the round count, 0.6 for 3 rounds; the timed-out round adds 0,
        // so a total of 22 gives about 36.67.
        assertEquals(total / (0.2 * 3), Double.parseDouble(json.getString("finalScore")), 1e-5);
    }

    @Test
    public void memoryImprovementClosesAMismatchedPairAgain() throws Exception {
        MemoryImprovement game = start(MemoryImprovement.class, 1);
        // Lets the grid fill before its children are read.
        idle(100);
        ViewGroup grid = (ViewGroup) game.findViewById(R.id.gridview);
        View first = grid.getChildAt(0);
        View other = null;
        // Takes the first later tile whose whole tag string differs from the first tile's. The
        // loop has no bound, so such a tile must exist.
        for (int i = 1; other == null; i++) {
            if (!String.valueOf(grid.getChildAt(i).getTag()).equals(String.valueOf(first.getTag()))) {
                other = grid.getChildAt(i);
            }
        }
        touch(first, MotionEvent.ACTION_UP, 0);
        touch(other, MotionEvent.ACTION_UP, 0);
        // both symbols show for half a second, then both tiles close again
        assertTrue(String.valueOf(first.getTag()).startsWith("open#"));
        // An open tile shows its symbol, which is the third '#' field of its tag.
        assertEquals(String.valueOf(other.getTag()).split("#")[2], ((TextView) other).getText().toString());
        // Advances looper time past the half second after which a mismatched pair closes.
        idle(500);
        assertTrue(String.valueOf(first.getTag()).startsWith("closed#"));
        assertEquals("", ((TextView) first).getText().toString());
        assertEquals("", ((TextView) other).getText().toString());
        // the game goes on to its end from there
        JSONObject json = play(game, "Memory Improvement", 1, PAIR_PLAYER);
        assertEquals("Remember Me", json.getString("gameName"));
        // A single-round game stores level "3" for that round.
        assertEquals("3", round(json, 0).getString("level"));
    }
}
