package com.rentano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentano.android.PlayAreaTest;
import com.rentano.android.TicketsTest;
import com.rentano.games.tooquickly.TooQuickly;
import com.rentano.games.waitnow.WaitNow;
import com.rentano.sdk.activities.CaptchaScreenActivity;
import com.rentano.sdk.activities.CountDownActivity;
import com.rentano.sdk.activities.PreScreenActivity;
import com.rentano.sdk.activities.Practice_Detail_Activity;
import com.rentano.sdk.activities.UnlockBar;
import com.rentano.sdk.utils.SessionData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Practice from the pre-screen and the captcha's error paths, through the sdk screens as the app opens them from the
 * tickets tab (a tournament played from a ticket is TicketsTest's).
 */
public class PlayTest extends PlayAreaTest {

    /** Passes the captcha as a player does: slides the key to the lock, or taps the ball of the colour asked for. */
    public static void passCaptcha(CaptchaScreenActivity captcha) {
        UnlockBar bar = captcha.findViewById(R.id.unlock);
        if (bar != null) {
            waitFor(() -> bar.leftBallView.getVisibility() == View.VISIBLE);
            long t = SystemClock.uptimeMillis();
            float y = bar.getHeight() / 2f;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.leftBallView.getRight() / 2f, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        } else {
            ball(captcha, true).performClick();
        }
    }

    /** The ball of the colour asked for, or one of another colour, once the balls are shown. */
    static View ball(CaptchaScreenActivity captcha, boolean right) {
        waitFor(() -> captcha.findViewById(R.id.button4).getVisibility() == View.VISIBLE
                && captcha.findViewById(R.id.button4).hasOnClickListeners());
        String asked = ((TextView) captcha.findViewById(R.id.question_textview_center)).getText().toString()
                .replace("'", "").trim().toLowerCase();
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            View ball = captcha.findViewById(id);
            if (ball.getTag().equals(asked) == right) return ball;
        }
        throw new AssertionError("no ball");
    }

    @Test
    public void practiceFromThePreScreenCardReturnsThePracticeScore() throws Exception {
        Child<PreScreenActivity> pre = TicketsTest.preScreen();
        View card = (View) pre.activity.findViewById(R.id.tv_title).getParent();      // the first game's card
        assertEquals("Too Quickly", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        card.findViewById(R.id.practiceGame).performClick();

        Child<Practice_Detail_Activity> detail = new Child<>(pre.controller, Practice_Detail_Activity.class);
        detail.activity.findViewById(R.id.practice_play).performClick();
        Child<CountDownActivity> countDown = new Child<>(detail.controller, CountDownActivity.class);
        new Child<>(countDown.controller, TooQuickly.class).returnResult();
        assertEquals(TooQuickly.class.getName(), server.last("gamedeatail").body.getString("package_name"));
        countDown.returnResult();
        assertEquals(3, shadowOf(detail.activity).getResultCode());
        detail.returnResult();

        // the pre-screen stays and shows the practice score
        assertFalse(pre.activity.isFinishing());
        TextView score = ShadowDialog.getLatestDialog().findViewById(R.id.popupMessageText);
        assertTrue(score.getText().toString().matches("\\d+[.,]\\d\\d"));
        // Cancel, as OK does, leaves the tournament's own games to play, not the practice game
        ShadowDialog.getLatestDialog().findViewById(R.id.popupCancle).performClick();
        waitFor(() -> SessionData.getInstance().getJsonArray().length() == 2);
        assertEquals(WaitNow.class.getName(), SessionData.getInstance().getJsonArray().getJSONObject(1).getString("package_name"));
    }

    @Test
    public void wrongBallAsksAgainAndARefusedSessionIsRetriedThroughTheRetryUrl() throws Exception {
        Child<PreScreenActivity> pre = TicketsTest.preScreen();
        Child<CaptchaScreenActivity> captcha;
        // the captcha picks its variant at random: back to the pre-screen and Start until the colour balls come up
        while ((captcha = TicketsTest.captcha(pre)).activity.findViewById(R.id.unlock) != null) {
            captcha.activity.onBackPressed();
            captcha.returnResult();
        }
        ball(captcha.activity, false).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have selected the wrong ball", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(server.last("sdk/session/"));
        ball(captcha.activity, true).performClick();                // asked again: the right ball opens the ticket's session
        // starts are recorded app-wide: this one is taken here, so it can't stand for the retry's below
        CaptchaScreenActivity first = captcha.activity;
        waitFor(() -> shadowOf(first).getNextStartedActivityForResult() != null);

        // the app goes before the games start; the ticket opened again, its open session is refused: retry
        CaptchaScreenActivity again = TicketsTest.captcha(TicketsTest.preScreen()).activity;
        passCaptcha(again);
        waitFor(() -> again.findViewById(R.id.getCaptchaLayout).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.getSession).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(again).getNextStartedActivityForResult()) != null);
        assertEquals(CountDownActivity.class.getName(), next[0].intent.getComponent().getClassName());
        assertEquals("TK.t001-quick.1", server.last("sdk/session/retry/").body.getString("ticket_id"));
    }
}
