/*
 * Shows an image view, blinks it with a fast fade that repeats in reverse, and hides it again once
 * the animation ends.
 */
package com.rentano.games.comman;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AnimationHelper {
    public static void flashVisible(final ImageView view) {
        view.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        // Five repeats in reverse mode make six 50 ms passes, alternating fade-in and fade-out, so
        // the last pass ends fully transparent.
        anim.setRepeatCount(5);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE at the end returns the view to its hidden state, so the next call
                // starts from the same place.
                view.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }
}
