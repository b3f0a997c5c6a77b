/*
 * A custom layout inflates its four child views and takes every touch inside it, turning a
 * horizontal drag into a translation of the ball view. A drag starts only when the press lands at
 * or left of the ball's right edge while the ball is visible. The ball then follows the finger,
 * clamped between its start and the lock's left edge. Releasing at that end calls the registered
 * listener; any other release or gesture end puts the ball back.
 */
package com.rentano.sdk.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rentano.sdk.R;
import com.rentano.sdk.utils.ShimmerButton;

/**
 * Slide-to-play bar of the captcha: the ball on the left is dragged along the bar to the lock on
 * the right; letting go there unlocks, letting go earlier puts the ball back.
 */
public class UnlockBar extends RelativeLayout {

    public interface OnUnlockListener {
        void onUnlock();
    }

    public ShimmerButton progressView;
    public View barView;
    public View leftBallView;
    public View lockIconView;
    private OnUnlockListener listener;
    private boolean dragging;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.unlock_bar, this, true);
        progressView = (ShimmerButton) findViewById(R.id.unlock_progress);
        barView = findViewById(R.id.unlock_bar);
        leftBallView = findViewById(R.id.unlock_ball);
        lockIconView = findViewById(R.id.unlock_lock);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the ball back at the start of the bar.
     */
    public void reset() {
        leftBallView.setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claiming every touch keeps the child views from consuming it, so each gesture reaches
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is the largest translation the ball may take. With the ball's left at 10 px and the
        // lock's left at 310 px, end is 300, and a release counts only at translation 300.
        float end = lockIconView.getLeft() - leftBallView.getLeft();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = leftBallView.getVisibility() == VISIBLE && event.getX() <= leftBallView.getRight();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                // Centres the ball under the finger. At x 200, with ball left 10 and width 60, the
                // translation is 200 - 10 - 30 = 160, kept within 0..end.
                leftBallView.setTranslationX(Math.max(0, Math.min(end, event.getX() - leftBallView.getLeft() - leftBallView.getWidth() / 2f)));
                return true;
            case MotionEvent.ACTION_UP:
                // With no listener registered, even a full drag snaps back.
                if (leftBallView.getTranslationX() >= end && listener != null) {
                    listener.onUnlock();
                } else {
                    reset();
                }
                return true;
            default:
                // Cancel and any other action also reset, so an interrupted drag does not leave
                // the ball midway.
                reset();
                return true;
        }
    }
}
