/*
 * Calls onHide after the list has scrolled more than 25 pixels down while shown, and onShow after
 * more than 25 up while hidden.
 */
package com.rentano.android.utils;

import android.support.v7.widget.RecyclerView;

public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {


    /*..Whether the view is currently shown..*/
    boolean visible = true;

    /*..Scroll distance gathered in the current direction since the last change..*/
    int scrollDistance = 0;

    public abstract void onHide();
    public abstract void onShow();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The threshold is checked before this callback's dy is added, so the toggle fires one
        // callback later: dy 10, 10, 10 reaches 30, and the hide happens on the fourth call.
        if (visible && (scrollDistance > 25f)) {
            onHide();
            scrollDistance = 0;
            visible = false;
        } else if (!visible && (scrollDistance < -25f)) {
            onShow();
            scrollDistance = 0;
            visible = true;
        }
        // Only movement toward a toggle is added; scrolling the other way neither counts nor
        // resets the total.
        if ((visible && (dy > 0)) || (!visible && (dy < 0))) {
            scrollDistance += dy;
        }
    }
}
