/*
 * A host view forwards its size changes and each draw to this helper. The helper keeps a
 * three-colour linear gradient and installs it on, or removes it from, the host's paint. The
 * gradient is rebuilt on every size change and, once the view has a size, on every colour change.
 * The first size change also marks the helper as set up and calls the setup callback. Changing
 * gradientX invalidates the view, so the next onDraw shifts the gradient along x.
 */
package com.rentano.sdk.utils;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the shimmer of a Shimmerable view: while shimmering, the view's text paint gets a
 * gradient (primary, reflection, primary) one view-width wide, moved across by gradientX.
 */
public class ShimmerViewHelper {

    /**
     * Called once the view has its size, so an animation waiting for it can start.
     */
    public interface AnimationSetupCallback {
        void onSetupAnimation(View target);
    }

    private final View view;
    private final Paint paint;
    private final Matrix gradientMatrix = new Matrix();
    private LinearGradient gradient;
    private float gradientX;
    private int primaryColor;
    private int reflectionColor = 0xFFFFFFFF;
    private boolean shimmering;
    /**
     * Set on the first onSizeChanged and never cleared. Before that, the colour setters only store
     * their value, because there is no width to build a gradient from.
     */
    private boolean setUp;
    private AnimationSetupCallback callback;

    public ShimmerViewHelper(View view, Paint paint, AttributeSet attributeSet) {
        this.view = view;
        this.paint = paint;
    }

    public boolean isSetUp() {
        return setUp;
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        view.invalidate();
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if (setUp) {
            resetGradient();
        }
    }

    public int getReflectionColor() {
        return reflectionColor;
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (setUp) {
            resetGradient();
        }
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.callback = callback;
    }

    public void onSizeChanged() {
        resetGradient();
        if (!setUp) {
            setUp = true;
            if (callback != null) {
                callback.onSetupAnimation(view);
            }
        }
    }

    /**
     * Runs before the view draws its text.
     */
    public void onDraw() {
        if (shimmering && gradient != null) {
            paint.setShader(gradient);
            // The shift is twice gradientX. In a 200 px view the band starts at -200..0, and
            // gradientX 100 moves it to 0..200, across the view.
            gradientMatrix.setTranslate(2 * gradientX, 0);
            gradient.setLocalMatrix(gradientMatrix);
        } else {
            // With the shader cleared, the text draws in the paint's own colour.
            paint.setShader(null);
        }
    }

    private void resetGradient() {
        // The gradient spans from minus the width to 0, just left of the view. Under CLAMP the
        // area to its right takes the last colour, so at gradientX 0 the text shows only the
        // primary colour.
        gradient = new LinearGradient(-view.getWidth(), 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
    }
}
