/*
 * Contract that ShimmerAnimator needs from a view: switch shimmering on or off, accept a setup
 * callback and report whether it is ready.
 */
package com.rentano.sdk.utils;

public interface Shimmerable {

    public void setShimmering(boolean isShimmering);

    public void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback);

    public boolean isReady();
}
