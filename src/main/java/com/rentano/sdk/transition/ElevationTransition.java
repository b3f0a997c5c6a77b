/*
 * Transition that animates a view's elevation from its value in the start scene to its value in
 * the end scene. Both capture callbacks record the view's current elevation under one key.
 * createAnimator then builds a float animator between the two recorded values and writes each
 * frame back to the end view. It returns no animator when either side is missing or the two values
 * are equal.
 */
package com.rentano.sdk.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ElevationTransition extends Transition{

    public ElevationTransition() {
        super();
    }

    public ElevationTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Key under which the elevation is stored in each TransitionValues map.
     */
    private static final String PROPNAME_ELEVATION = "com.rentano.sdk.transition.ElevationTransition";

    @Override
    public void captureEndValues(TransitionValues t){
        storeElevation(t);
    }

    @Override
    public void captureStartValues(TransitionValues t){
        storeElevation(t);
    }

    private void storeElevation(TransitionValues t){
        // The value is boxed so that createAnimator can tell a stored value from an absent one by
        // checking for null.
        Float elevation = t.view.getElevation();
        t.values.put(PROPNAME_ELEVATION, elevation);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues start, TransitionValues end){
        // A side is null when the view exists in only one scene; in that case no animator is made.
        if(start != null && end != null){

            Float startElevation = (Float)start.values.get(PROPNAME_ELEVATION);
            Float endElevation = (Float)end.values.get(PROPNAME_ELEVATION);

            // Equal values, such as 4 and 4, return null so the framework leaves the view alone,
            // while 0 to 8 animates through the values in between.
            if(startElevation != null && endElevation != null && !(startElevation.floatValue() == endElevation.floatValue())){
                final View view = end.view;
                ValueAnimator anim = ValueAnimator.ofFloat(startElevation, endElevation);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        view.setElevation((Float)animation.getAnimatedValue());
                    }
                });

                return anim;
            }
        }

        return null;
    }
}
