/*
 * ScrollView that tells one registered listener whenever its scroll position changes, without
 * passing the offsets; setCallbacks replaces any earlier listener and null stops notifications.
 */
package com.rentano.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        public void onScrolled();
    }

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollRange() {
        // Returns the framework's range unchanged.
        int range = super.computeVerticalScrollRange();

        return range;
    }


    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // The null check lets the view scroll normally before any listener is set.
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }

    public void setCallbacks(ScrollListener listener) {
        scrollListener = listener;
    }
}
