/*
 * A builder collects the view, duration, step and listener, and start() schedules a runnable on
 * the main thread that adds one step each time it runs. Each run updates the view's fraction and
 * reports the time left. It reposts itself while time remains and calls onCountdownComplete once
 * the time left reaches 0. Calling start() again cancels the pending step and begins from zero.
 */
package com.rentano.sdk.countdown;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts a duration down in fixed steps, reporting the time left on every step (the last step
 * reports 0) and filling its LinearTimerView as time passes.
 */
public class CountdownTimer {

    public interface Listener {
        void onTick(long millisLeft);

        void onCountdownComplete();
    }

    private final LinearTimerView timerView;
    private final long duration;
    private final long interval;
    private final Listener listener;
    /**
     * Bound to the main looper, so steps and listener calls run on the UI thread whichever thread
     * calls start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long elapsed;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            elapsed += interval;
            // Clamped so that an interval which does not divide the duration still ends at 0: 2500
            // ms in 1000 ms steps reports 1500, 500 and then 0.
            long left = Math.max(0, duration - elapsed);
            timerView.setProgress((float) elapsed / duration);
            listener.onTick(left);
            if (left > 0) {
                handler.postDelayed(this, interval);
            } else {
                listener.onCountdownComplete();
            }
        }
    };

    private CountdownTimer(Builder builder) {
        timerView = builder.timerView;
        duration = builder.duration;
        interval = builder.interval;
        listener = builder.listener;
    }

    /**
     * (Re)starts from the full duration.
     */
    public void start() {
        // Removing a pending step first stops a restart from running two chains that both advance
        // elapsed.
        handler.removeCallbacks(step);
        elapsed = 0;
        timerView.setProgress(0);
        handler.postDelayed(step, interval);
    }

    public static class Builder {
        private LinearTimerView timerView;
        private long duration;
        /**
         * Steps default to one second when setCountdown is never called.
         */
        private long interval = 1000;
        private Listener listener;

        public Builder setTimerView(LinearTimerView timerView) {
            this.timerView = timerView;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * type 3 counts down (the only kind used); interval is the step in ms.
         */
        public Builder setCountdown(int type, long interval) {
            // type is not stored; only the interval changes the timer.
            this.interval = interval;
            return this;
        }

        public CountdownTimer build() {
            return new CountdownTimer(this);
        }
    }
}
