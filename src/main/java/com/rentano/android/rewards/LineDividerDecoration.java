/*
 * Draws the line_divider drawable beneath every visible child of a RecyclerView, across the list's
 * padded width. It draws in onDrawOver, after the children, so each line sits on top of item
 * content.
 */
package com.rentano.android.rewards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rentano.android.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable is shared by all rows; its bounds are reset before each draw.
     */
    private Drawable divider;

    public LineDividerDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Left and right edges come from the list's padding, so every line has the same width
        // whatever the child's width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // getItemOffsets is not overridden, so no space is reserved and the line overlaps
            // whatever lies below. Example: bottom 200, margin 8, intrinsic height 2 gives a line
            // from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
