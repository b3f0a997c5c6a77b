/*
 * Animation that resizes a view's width, moving from its width at construction time to a target
 * width. On each frame it sets the layout width and requests a new layout.
 */
package com.razorpay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ViewWidthAnimation extends Animation {
    private int startWidth;
    private int targetWidth;
    private View view;

    @Override // android.view.animation.Animation
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear in interpolatedTime. Example: going from 100 to 300, a time of 0.5 gives 100 +
        // (int)(200 * 0.5) = 200.
        int width = this.startWidth + ((int) ((this.targetWidth - this.startWidth) * interpolatedTime));
        this.view.getLayoutParams().width = width;
        this.view.requestLayout();
    }

    @Override // android.view.animation.Animation
    public final boolean willChangeBounds() {
        return true;
    }

    @Override // android.view.animation.Animation
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    ViewWidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // The start width is read when the animation is built, so a view that is not yet laid out
        // starts from 0.
        this.startWidth = view.getWidth();
    }
}
