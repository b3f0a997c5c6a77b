package com.rentano.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentano.standin.GameServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the app starts as TestApp, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class AppTest {

    protected GameServer server;

    @Before
    public void startServer() {
        server = GameServer.get();
        server.reset();
    }

    /** Runs the main looper (and the time it posts) until the condition holds; network replies arrive meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server has answered a request to the path (relative to the API base). */
    protected void waitForCall(String path) {
        waitFor(() -> server.last(path) != null);
        idleABit();
    }

    /** Lets replies already on their way reach the main looper. */
    protected static void idleABit() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started (or null). */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    protected static Intent waitForStart(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = nextStarted()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** How many requests the server has had to the path. */
    protected int calls(String path) {
        return (int) server.calls().stream().filter(c -> c.path.equals(path)).count();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The message of the popup shown last (DialogHelper's and the screens' message popups), or null. */
    protected static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.popupMessageText)).getText().toString();
    }

    /** The row at a position of a list, scrolled into view once the list has it. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A screen started for a result by the parent (or one of its fragments), started as Android does. */
    public static class Child<T extends Activity> {
        public final ActivityController<?> parent;
        public final ShadowActivity.IntentForResult request;
        public final ActivityController<T> controller;
        public final T activity;

        public Child(ActivityController<?> parent, Class<T> type) {
            // the starts are recorded app-wide: earlier plain starts of other screens are passed over
            ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
            waitFor(() -> {
                while ((next[0] = shadowOf(parent.get()).getNextStartedActivityForResult()) != null) {
                    if (next[0].intent.getComponent().getClassName().equals(type.getName())) return true;
                }
                return false;
            });
            this.parent = parent;
            this.request = next[0];
            parent.pause();
            this.controller = Robolectric.buildActivity(type, next[0].intent).setup();
            this.activity = controller.get();
        }

        /** Waits until the screen finishes, then hands its result to the parent, which comes back to the front. */
        public void returnResult() {
            long end = System.currentTimeMillis() + 60000;              // a game ends by its own timers
            while (!activity.isFinishing() && System.currentTimeMillis() < end) idleABit();
            if (!activity.isFinishing()) throw new AssertionError("timed out waiting");
            ShadowActivity child = shadowOf(activity);
            shadowOf(parent.get()).receiveResult(request.intent, child.getResultCode(), child.getResultIntent());
            parent.resume();
            controller.pause().stop().destroy();
        }
    }
}
