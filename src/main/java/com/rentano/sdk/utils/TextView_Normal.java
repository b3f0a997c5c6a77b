/*
 * Text view that loads a regular-weight font file from the app's assets and applies it in each
 * constructor. The font file is read again on every construction, and createFromAsset throws if
 * the asset is missing.
 */
package com.rentano.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextView_Normal extends AppCompatTextView {

    public TextView_Normal(Context mContext) {
        super(mContext);
        applyNormalTypeface();

    }

    public TextView_Normal(Context mContext, AttributeSet attributeset) {
        super(mContext, attributeset);
        applyNormalTypeface();
    }

    public TextView_Normal(Context mContext, AttributeSet attributeset, int i) {
        super(mContext, attributeset, i);
        applyNormalTypeface();
    }

    /**
     * Every constructor ends here, so this face replaces any typeface set through XML attributes.
     */
    private void applyNormalTypeface() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "FaktPro-Normal.otf");
        this.setTypeface(typeface);
    }
}
