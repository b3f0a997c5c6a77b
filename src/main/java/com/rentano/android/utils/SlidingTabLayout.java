/*
 * A horizontally scrolling tab bar kept in step with a ViewPager. setViewPager builds one tab per
 * adapter page and installs a page listener, which moves the strip's indicator, scrolls the bar so
 * the current tab stays in view and updates which tab is selected. A tap on a tab is mapped back
 * to a page by the tab's position in the strip. Page events are passed on to a listener set on
 * this class, because this class takes the pager's own listener slot. setDistributeEvenly must be
 * called before setViewPager, since tabs are built only there.
 */
package com.rentano.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Horizontal space kept to the left of the selected tab when scrolling to it.
     */
    private int titleOffset;

    /**
     * The client's listener; it receives every page event after the tab bar has handled it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Optional content descriptions keyed by page index and read while the tabs are built; pages
     * with no entry get none.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<String>();
    private final TabStripLayout tabStrip;
    private ViewPager viewPager;

    private int tabTextViewId;
    private boolean distributeEvenly;
    /**
     * When this is non-zero, each tab is inflated from it and its title goes into the child with
     * tabTextViewId; otherwise a default TextView tab is built.
     */
    private int tabLayoutResId;
    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24 dp converted to pixels; at density 2.0 this is 48 px.
        titleOffset =  (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new TabStripLayout(context);
        // The strip is the scroll view's single child, and fillViewport stretches it to at least
        // the view's width.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }

    /**
     * Sets the associated view pager and builds the tabs from its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so a repeated call does not stack duplicates; a null pager
        // leaves the bar empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already set on the pager. Page-change listeners belong in
            // this class's setOnPageChangeListener, which receives the forwarded events.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabs();
        }
    }
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setColorizer(tabColorizer);
    }
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }
    /**
     * Set the {@link ViewPager.OnPageChangeListener} that will receive callbacks when the user or programmatically
     * changes the current page.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }
    /**
     * Sets the colors to be used for indicating the selected tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Update the Tab Strip
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * function for populatng the tabBar
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();
        View tabView ;
        for (int i = 0; i < adapter.getCount(); i++) {
            tabView = null;
            TextView tabTextView = null;
            if (tabLayoutResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip,
                        false);
                tabTextView =  (TextView) tabView.findViewById(tabTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // The title needs a TextView: either the child found in the custom layout or the tab
            // root itself.
            if (tabTextView == null && TextView.class.isInstance(tabView)) {
                tabTextView = (TextView) tabView;
            }

            if (distributeEvenly) {
                // A width of 0 with a weight of 1 gives every tab an equal share of the strip's
                // width. The cast requires LinearLayout params, which the default tab sets.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // The adapter must return a non-null title for every page.
            tabTextView.setText(adapter.getPageTitle(i).toString());
            tabView.setOnClickListener(tabClickListener);
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Only the tab of the pager's current page starts out selected.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }
    /**
     * function handles the scrolling of the tabbar
     * @param tabIndex
     * @param positionOffset
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // For tab 2 with its left edge at 400 px, no offset and a 48 px title offset, the bar
            // scrolls to 352 px; tab 0 at rest scrolls to its left edge at 0.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // the title offset is applied everywhere except the first tab at rest
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }scrollTo(targetScrollX, 0);
        }
    }
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        // The theme's selectableItemBackground gives each default tab the standard touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        textView.setBackgroundResource(outValue.resourceId);


        // 10 dp of padding on every side; the margins set below are a raw 10 px, not dp.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        int paddingTop = (int) (10 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, paddingTop, padding, paddingTop);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These params replace the ones set above.
        layoutParams.setMargins(0, 10 , 0, 10);
        textView.setLayoutParams(layoutParams);
        // The font is loaded from assets again for each tab. The text color comes from a color
        // state list, so setSelected changes the tab's color.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "FaktPro-SemiBold.otf");
        textView.setTextColor(getResources().getColorStateList(R.color.tab_selector));
        textView.setTypeface(tf);
        return textView;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls once the bar is attached, so the current tab is in view when it first
            // appears.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }


    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);
    }
    /**
     * function for the tab click listener
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tab's index equals its page index because tabs were added in page order.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
    /**
     * function for the page listener for different  status of state change
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected can tell a selection made while idle from one reached by a
            // drag or a settle.
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
        /**
         * scrolling of tabstrip
         * @param position
         * @param positionOffset
         * @param positionOffsetPixels
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }
            tabStrip.setScrollPosition(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);

            // The bar scrolls by the fraction of the tab already passed; for position 1, an offset
            // of 0.5 and a tab width of 200 px, extraOffset is 100.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
        @Override
        public void onPageSelected(int position) {
            // While idle, no onPageScrolled calls will place the strip, so it is placed here.
            // During a drag or a settle, onPageScrolled has already done this.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }
            // Each tab's selected state is reset, so only the new page's tab stays selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }
}
