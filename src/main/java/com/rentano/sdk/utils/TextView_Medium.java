/*
 * Text view that loads a medium-weight font file from the app's assets and applies it in each
 * constructor. The font file is read again on every construction, and createFromAsset throws if
 * the asset is missing.
 */
package com.rentano.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextView_Medium extends AppCompatTextView {

    public TextView_Medium(Context mContext) {
        super(mContext);
        applyMediumTypeface();

    }

    public TextView_Medium(Context mContext, AttributeSet attributeset) {
        super(mContext, attributeset);
        applyMediumTypeface();
    }

    public TextView_Medium(Context mContext, AttributeSet attributeset, int i) {
        super(mContext, attributeset, i);
        applyMediumTypeface();
    }

    /**
     * Every constructor ends here, so this face replaces any typeface set through XML attributes.
     */
    private void applyMediumTypeface() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "FaktPro-Medium.otf");
        this.setTypeface(typeface);
    }
}
