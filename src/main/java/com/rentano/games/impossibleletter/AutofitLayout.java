/*
 * A FrameLayout that wraps each added child in an AutofitHelper. The helper gets the sizeToFit,
 * minTextSize and precision values read from the AutofitTextView styleable when the layout is
 * inflated. Every child must be a TextView, since addView casts without checking.
 */
package com.rentano.games.impossibleletter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentano.games.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout {

    /**
     * Keys are held weakly, so entries do not by themselves keep removed child views alive.
     */
    private WeakHashMap<View, AutofitHelper> helpers;

    // Flag to enable or disable autofit
    private boolean sizeToFit;
    private float minTextSize;
    private float precision;

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helpers = new WeakHashMap<>();

        readAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        helpers = new WeakHashMap<>();

        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        boolean sizeToFit = true;
        // -1 marks a value as unset; addView passes only positive values to the helper and
        // otherwise leaves the helper's own defaults.
        int minTextSize = -1;
        float precision = -1;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyleAttr, 0);
            sizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            // Read as whole pixels, which is why addView applies it with COMPLEX_UNIT_PX.
            minTextSize = a.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, -1);
            precision = a.getFloat(R.styleable.AutofitTextView_precision, -1);
            a.recycle();
        }

        this.sizeToFit = sizeToFit;
        this.minTextSize = minTextSize;
        this.precision = precision;
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, index, params);

        // Throws ClassCastException for any child that is not a TextView.
        TextView child = (TextView) view;

        // Create and save a new AutofitHelper for this View
        AutofitHelper helper = AutofitHelper.create(child).setEnabled(sizeToFit);
        if (precision > 0) {
            helper.setPrecision(precision);
        }
        if (minTextSize > 0) {
            helper.setMinTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        helpers.put(child, helper);
    }
}
