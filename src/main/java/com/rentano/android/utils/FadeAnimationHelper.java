package com.rentano.android.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

/**
 * It is used for creating fade animations
 */
public class FadeAnimationHelper {

    /**
     * Here instance variable to get its object
     */
    public static FadeAnimationHelper instance = null;

    /**
     * Method to get instance of the class
     *
     * @return the shared instance
     */

    public static FadeAnimationHelper getInstance() {

        // Creates the shared instance on first use. Every later call returns that same object.
        if (instance == null)
            instance = new FadeAnimationHelper();
        return instance;
    }

    /**
     * Creates FadeInAnimation
     *
     * @return an animation set fading from transparent to opaque
     */
    public Animation createFadeInAnimation() {

        // Fades from fully transparent to opaque over 1000 ms, slowing down toward the end.
        Animation aFadeInAnimation = new AlphaAnimation(0.0f,1.0f);
        aFadeInAnimation.setInterpolator(new DecelerateInterpolator());
        aFadeInAnimation.setDuration(1000);
        // false lets each child keep its own interpolator, so the decelerate curve set above
        // applies.
        AnimationSet aAnimationSet = new AnimationSet(false);
        aAnimationSet.addAnimation(aFadeInAnimation);
        return aAnimationSet;
    }
}
