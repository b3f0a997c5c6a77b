/*
 * Runs a repeating shimmer on a view by animating its gradientX property across the view's width,
 * either left to right or in reverse. startShimmer builds and starts one ObjectAnimator, at once
 * when the view reports it is ready, or later through the view's setup callback. The animator
 * field holds the running state; its end listener clears the view's shimmer flag, requests a
 * redraw and drops the animator. By default the animation repeats without end, each pass takes
 * 2500 ms and there is no start delay.
 */
package com.rentano.sdk.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

public class ShimmerAnimator {

    private Animator.AnimatorListener listener;
    private ObjectAnimator animator;

    private int repeatCount = ValueAnimator.INFINITE;
    private long duration = 2500;
    private long startDelay = 0;

    // 0 scans left to right, 1 scans right to left
    private int direction = 0;

    /**
     * Return whether the shimmer animation is running
     */
    public boolean isAnimating() {
        // Returns false before the first start and again once the end listener has cleared the
        // field.
        return animator != null && animator.isRunning();
    }

    /**
     * Start the shimmer animation if it is not already animating and when the view is sized
     */
    public <V extends View & Shimmerable> void startShimmer(V view) {
        // A call made while the shimmer is running does nothing, so repeated calls do not stack
        // animators.
        if (isAnimating()) {
            // Already animating
            return;
        }
        final V v = view;
        final Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                v.setShimmering(true);

                float start = 0;
                // The range uses the width at the time the runnable runs; for example, a 300 px
                // view animates gradientX from 0 to 300, or from 300 to 0 when direction is 1.
                float end = v.getWidth();

                if (direction == 1) {
                    start = v.getWidth();
                    end = 0;
                }

                // ObjectAnimator finds the setter setGradientX(float) by name, so the view must
                // expose it.
                animator = ObjectAnimator.ofFloat(v, "gradientX",
                        start, end);

                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);

                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setShimmering(false);

                        // postInvalidateOnAnimation exists only from Jelly Bean on; older versions
                        // use postInvalidate instead.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            v.postInvalidate();
                        } else {
                            v.postInvalidateOnAnimation();
                        }

                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                });



                // The optional external listener is added after the internal one.
                if (listener != null) {
                    animator.addListener(listener);
                }

                animator.start();
            }

        };

        // A view that is not ready postpones the start until it calls the callback registered
        // here.
        if (!v.isReady()) {
            v.setAnimationSetupCallback(new ShimmerViewHelper.AnimationSetupCallback() {
                @Override
                public void onSetupAnimation(View v) {
                    startRunnable.run();
                }
            });
        } else {
            startRunnable.run();
        }
    }

}
