/*
 * Action-bar-style button that holds a menu item's icon or title, passes taps to a registered
 * menu-item click listener and, on long press, shows the item's title as a short toast near the
 * button. The constructor builds a fixed-width row that holds a title text view and an icon image
 * view. setMenuItem fills one of them when the item's action view is this same view. performClick
 * and performLongClick read the stored item, so the item should be set before any click; until
 * then the listener receives null.
 */
package com.rentano.sdk.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentano.sdk.R;

public class TooltipActionView extends FrameLayout {
    private MenuItem menuItem;
    private MenuItem.OnMenuItemClickListener clickListener;
    private TextView titleView;
    private ImageView iconView;

    public TooltipActionView(Context context, AttributeSet attrs) {
        // The two-argument form uses the platform action button style attribute as the default
        // style.
        this(context, attrs, android.R.attr.actionButtonStyle);
    }

    public TooltipActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setLongClickable(true);

        // The row is as wide as the action button width resource minus the padding resource; for
        // example, 56 px and 8 px give a row 48 px wide, with its height set to wrap content,
        // centred in the frame.
        int width = getResources().getDimensionPixelSize(R.dimen.action_button_width);
        int padding = getResources().getDimensionPixelSize(R.dimen.action_button_padding);

        LayoutParams params = new FrameLayout.LayoutParams(width-padding, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LinearLayout contentView = new LinearLayout(context);
        contentView.setLayoutParams(params);

        titleView = new TextView(context);
        iconView = new ImageView(context);

        // Both children copy the frame's state, such as pressed or focused, so their state-based
        // drawables react when the whole button is touched.
        titleView.setDuplicateParentStateEnabled(true);
        iconView.setDuplicateParentStateEnabled(true);

        contentView.addView(titleView);
        contentView.addView(iconView);
        addView(contentView, params);
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    @Override
    public boolean performClick() {
        // The listener runs before the default click handling, which calls any
        // View.OnClickListener and returns whether one ran.
        if (clickListener != null) {
            clickListener.onMenuItemClick(menuItem);
        }
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        // The toast appears only when an item with a non-empty title is set; the default
        // long-click handling runs in every case.
        if (menuItem != null && !TextUtils.isEmpty(menuItem.getTitle())) {
            int[] locationOnScreen = new int[2];
            Rect appRect = new Rect();

            getLocationOnScreen(locationOnScreen);
            getWindowVisibleDisplayFrame(appRect);

            Context context = getContext();
            int width = getWidth();
            int height = getHeight();
            // midy is the vertical centre of the button in screen coordinates.
            int midy = locationOnScreen[1] + height / 2;
            Resources resources = context.getResources();
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            Toast cheatSheet = Toast.makeText(context, menuItem.getTitle(), Toast.LENGTH_SHORT);
            // When that centre is above the visible frame's height, the toast is anchored at the
            // top right, offset from the right screen edge to the button's centre; for example, a
            // 1080 px screen, a button at x 900 and a width of 100 give 1080 - 900 - 50 = 130.
            // Otherwise the toast is centred at the bottom. In both cases the y offset is one
            // button height.
            if (midy < appRect.height()) {
                cheatSheet.setGravity(Gravity.TOP | Gravity.END, screenWidth - locationOnScreen[0] - width / 2, height);
            } else {
                cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
            }
            cheatSheet.show();
        }
        return super.performLongClick();
    }

    public void setMenuItem(MenuItem item) {
        // Setting the same item again does nothing. The item must not be null, because its action
        // view is read at once.
        if (menuItem != item) {
            menuItem = item;
            View actionView = menuItem.getActionView();
            // Content is applied only when this view is the item's action view. The icon takes
            // priority over the title, so an item with both shows only the icon, and content set
            // earlier is never cleared.
            if (actionView != null && actionView.equals(this)) {
                if (menuItem.getIcon() != null) iconView.setImageDrawable(menuItem.getIcon());
                else if (menuItem.getTitle() != null) titleView.setText(menuItem.getTitle());
            }
        }
    }

    public void setOnMenuItemClick(MenuItem.OnMenuItemClickListener listener) {
        clickListener = listener;
    }
}
