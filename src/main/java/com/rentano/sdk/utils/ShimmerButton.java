/*
 * Button whose text can shimmer, handing all shimmer state and drawing to a ShimmerViewHelper
 * built on its text paint. The helper's primary colour follows the button's current text colour:
 * it is set in the constructor and again on every setTextColor. onDraw and onSizeChanged pass
 * through to the helper. The Shimmerable methods let ShimmerAnimator switch shimmering on and off,
 * register a setup callback and check readiness, and the gradientX getter and setter form the
 * property that the animator drives.
 */
package com.rentano.sdk.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class ShimmerButton extends Button implements Shimmerable {

    private ShimmerViewHelper helper;

    public ShimmerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors build the helper from this button's text paint and XML attributes,
        // then set its primary colour from the current text colour.
        helper = new ShimmerViewHelper(this, getPaint(), attrs);
        final int textColor = getCurrentTextColor();
        helper.setPrimaryColor(textColor);
    }

    public ShimmerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        helper = new ShimmerViewHelper(this, getPaint(), attrs);
        final int textColor = getCurrentTextColor();
        helper.setPrimaryColor(textColor);
    }

    @Override
    public boolean isReady() {
        return helper.isSetUp();
    }

    public float getGradientX() {
        return helper.getGradientX();
    }

    public int getPrimaryColor() {
        return helper.getPrimaryColor();
    }

    public int getReflectionColor() {
        return helper.getReflectionColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The helper runs before the base class draws the text.
        if (helper != null)
            helper.onDraw();
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The size change is passed to the helper after the base class has applied it.
        if (helper != null)
            helper.onSizeChanged();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback) {
        helper.setAnimationSetupCallback(callback);
    }

    /**
     * ShimmerAnimator animates this setter by the property name gradientX, so the method name must
     * stay the same.
     */
    public void setGradientX(float gradientX) {
        helper.setGradientX(gradientX);
    }

    public void setPrimaryColor(int primaryColor) {
        helper.setPrimaryColor(primaryColor);
    }

    public void setReflectionColor(int reflectionColor) {
        helper.setReflectionColor(reflectionColor);
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        helper.setShimmering(isShimmering);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // TextView's constructor can call setTextColor before helper is assigned, hence the null
        // check; after each change the primary colour is read again from the resulting text
        // colour.
        if (helper != null) {
            helper.setPrimaryColor(getCurrentTextColor());
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        if (helper != null) {
            helper.setPrimaryColor(getCurrentTextColor());
        }
    }
}
