/*
 * Runs a worker thread that ticks every 70 ms to blink an image view once and then tell the
 * activity it is done. Each tick is posted to the UI thread: tick 1 starts the fade animation, and
 * tick 6, about 420 ms in, stops the worker and calls onBlinkComplete. The running flag is shared
 * by the worker, the UI thread and callers of stop and setRunning. Because start does not reset
 * it, a run after stop needs setRunning(true) first.
 */
package com.rentano.games.comman;

import android.app.Activity;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class BlinkTimer {
    private static BlinkTimer instance = null;
    private int blinkCount = 0;
    private boolean running = true;
    Thread blinkThread;
    BlinkCallback listener;

    private BlinkTimer() {
    }

    public static BlinkTimer getInstance() {
        if (instance == null) {
            instance = new BlinkTimer();
        }
        return instance;
    }

    public void setBlinkCount(int blinkCount) {
        this.blinkCount = blinkCount;
    }

    public void start(final Activity activity, final ImageView imageView) {
        // The activity must implement BlinkCallback, or this cast throws ClassCastException.
        listener = (BlinkCallback) activity;
        blinkCount = 0;
        blinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running == true) {
                    try {
                        // An interrupt from stop ends the sleep early, but the loop still counts
                        // and posts that tick before it sees that running is false.
                        Thread.sleep(70);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    blinkCount = blinkCount + 1;
                    // The UI thread reads this tick's own value, even if blinkCount has moved on.
                    final int tick = blinkCount;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tick == 1) {
                                flashView(imageView);
                            }
                            else if(tick == 6) {
                                // Checking running again keeps onBlinkComplete from firing if the
                                // blink was stopped from outside in the meantime.
                                if (running) {
                                    stop();
                                    listener.onBlinkComplete();
                                }
                            }
                        }
                    });
                    Log.d("BLINK TIME", "=" + blinkCount);
                }
            }
        });
        blinkThread.start();
    }

    public void flashView(final ImageView imageView){
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);
        imageView.startAnimation(anim);
    }

    public void setRunning(boolean running){
        this.running = running;
    }

    public void stop() {
        running = false;
        if(blinkThread != null) {
            blinkThread.interrupt();
        }
    }
}
