/*
 * Draws selection feedback for a strip of tab title children: a colored bar under the selected
 * child and a full-width bottom border line. A caller reports scroll progress through
 * setScrollPosition. onDraw then slides the bar and blends its color between the selected tab and
 * the next one by that fraction. Colors come from a custom TabColorizer when one is set, otherwise
 * from a built-in list cycled by position.
 */
package com.rentano.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tab strip that draws the selection indicator and the bottom border.
 */
class TabStripLayout extends LinearLayout {

    private final int bottomBorderHeight;
    private final Paint bottomBorderPaint;
    private final IndicatorColors defaultColors;
    private final int indicatorHeight;
    private final Paint indicatorPaint;

    private SlidingTabLayout.TabColorizer colorizer;
    /**
     * Index of the child under the bar. Whenever there are children, it must satisfy 0 <= index <
     * child count, because getChildAt returns null outside that range.
     */
    private int selectedPosition;
    /**
     * Fraction of the way toward the next tab; any value above 0 moves the bar toward child
     * selectedPosition + 1.
     */
    private float positionOffset;

    TabStripLayout(Context context) {
        this(context, null);
    }

    TabStripLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw when it has no background unless this flag is cleared, so
        // without this line neither the bar nor the border would be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int colorForeground = outValue.data;
        // The border color is the theme's foreground color with alpha 38 of 255, about 15%
        // opacity.
        final int defaultBorderColor = withAlpha(colorForeground, (byte) 38);

        defaultColors = new IndicatorColors();
        defaultColors.setColors(0xFF33B5E5);

        bottomBorderHeight = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBorderColor);

        // 3 dp converted to pixels; at density 2.0 the bar is 6 px tall.
        indicatorHeight = (int) (3 * density);
        indicatorPaint = new Paint();
    }

    /**
     * @return return the {@code color} with alpha set to {@code alpha}.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Example with ratio 0.25: red channels of 200 and 100 give 200 * 0.25 + 100 * 0.75 = 125.
        // Alpha is dropped, so the result is always opaque.
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        colorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Clears any custom colorizer so these colors take effect. At least one color is needed,
     * because getIndicatorColor takes the position modulo the array length.
     */
    void setIndicatorColors(int... colors) {
        colorizer = null;
        defaultColors.setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer : defaultColors;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Skipped for the last tab, which has no next child to move toward.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The arguments are ordered so that offset 0 keeps the current color and
                    // offset 1 gives the next tab's color.
                    color = blendColors(nextColor, color, positionOffset);
                }
                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation: with left 0, the next tab's left at 200 and offset 0.25,
                // the bar starts at 50 px.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);
    }

    private static class IndicatorColors implements SlidingTabLayout.TabColorizer {

        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position: with two colors, position 3 uses colors[1]; an empty
            // array makes the modulo throw ArithmeticException.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

    }

}
